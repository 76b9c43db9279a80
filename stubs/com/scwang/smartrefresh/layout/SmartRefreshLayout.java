/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): a layout around one scrolling
 * content view. Pulling the content down past the header's height at its top starts a refresh;
 * pulling it up past the footer's height at its end starts a load-more (when enabled, while there
 * is more data). Each start calls its listener once; the finish calls end it, and a finished
 * refresh clears the no-more-data state. autoRefresh and
 * autoLoadMore start one from code. The header and footer come from the static creators when none
 * was set before the layout is attached.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A small state machine (IDLE, PULLING, REFRESHING, LOADING) drives the layout. dispatchTouchEvent
 * moves it from IDLE to PULLING and, on release, to a refresh, a load-more or back to IDLE. Every
 * change calls requestLayout, and onLayout then shifts the content by contentOffset, with the
 * header laid just above it and the footer just below. The header and footer creators are static,
 * so they are shared by every instance. Unlike the library, every move here is a jump to the new
 * position with no animation.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int IDLE = 0;
    private static final int PULLING = 1;
    private static final int REFRESHING = 2;
    private static final int LOADING = 3;

    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;

    private RefreshHeader header;
    private RefreshFooter footer;
    private View content;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private boolean enableLoadMoreWhenContentNotFull = true;
    private boolean noMoreData;
    private int[] primaryColors;
    private int state = IDLE;
    /** How far the user has pulled the content: down (> 0) or up (< 0). */
    private int offset;
    private boolean pullingDown;
    private float downY;
    private final int touchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader) {
                header = (RefreshHeader) child;
            } else if (child instanceof RefreshFooter) {
                footer = (RefreshFooter) child;
            } else if (content == null) {
                content = child;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (header == null && headerCreator != null) {
            setRefreshHeader(headerCreator.createRefreshHeader(getContext(), this));
        }
        if (footer == null && footerCreator != null) {
            setRefreshFooter(footerCreator.createRefreshFooter(getContext(), this));
        }
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        if (this.header != null) {
            removeView(this.header.getView());
        }
        this.header = header;
        addView(header.getView());
        if (primaryColors != null) {
            header.setPrimaryColors(primaryColors);
        }
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (this.footer != null) {
            removeView(this.footer.getView());
        }
        this.footer = footer;
        addView(footer.getView());
        if (primaryColors != null) {
            footer.setPrimaryColors(primaryColors);
        }
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        enableLoadMoreWhenContentNotFull = enabled;
        return this;
    }

    @Override
    public RefreshLayout setPrimaryColorsId(int... colorIds) {
        primaryColors = new int[colorIds.length];
        for (int i = 0; i < colorIds.length; i++) {
            primaryColors[i] = ContextCompat.getColor(getContext(), colorIds[i]);
        }
        if (header != null) {
            header.setPrimaryColors(primaryColors);
        }
        if (footer != null) {
            footer.setPrimaryColors(primaryColors);
        }
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    /** Starts a refresh as if the user had pulled one; false while another is running. */
    public boolean autoRefresh() {
        if (state != IDLE) {
            return false;
        }
        // The content jumps straight to the refreshing position and the listener runs at once. The
        // library's autoRefresh first animates the header open.
        startRefresh();
        return true;
    }

    /** Starts a load-more as if the user had pulled one; false when none may start now. */
    public boolean autoLoadMore() {
        if (state != IDLE || !enableLoadMore || noMoreData) {
            return false;
        }
        startLoadMore();
        return true;
    }

    public boolean isRefreshing() {
        return state == REFRESHING;
    }

    public boolean isLoading() {
        return state == LOADING;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (state == REFRESHING) {
            noMoreData = false;
            settle();
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (state == LOADING) {
            settle();
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        noMoreData = true;
        return finishLoadMore();
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    private void startRefresh() {
        state = REFRESHING;
        requestLayout();
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        } else {
            finishRefresh();
        }
    }

    private void startLoadMore() {
        state = LOADING;
        requestLayout();
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        } else {
            finishLoadMore();
        }
    }

    /**
     * Puts the content straight back at rest on the next layout. The library scrolls it back with
     * an animation instead.
     */
    private void settle() {
        state = IDLE;
        offset = 0;
        requestLayout();
    }

    /** Where the content stands now: moved down to show the header, or up to show the footer. */
    private int contentOffset() {
        if (state == REFRESHING) {
            return header == null ? 0 : header.getView().getMeasuredHeight();
        }
        if (state == LOADING) {
            return footer == null ? 0 : -footer.getView().getMeasuredHeight();
        }
        return offset;
    }

    private boolean contentFull() {
        return content.canScrollVertically(1) || content.canScrollVertically(-1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (content == null || (state != IDLE && state != PULLING)) {
            return super.dispatchTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (state == IDLE) {
                    boolean down = dy > touchSlop && !content.canScrollVertically(-1);
                    boolean up = dy < -touchSlop && !content.canScrollVertically(1) && enableLoadMore
                            && !noMoreData && (enableLoadMoreWhenContentNotFull || contentFull());
                    if (down || up) {
                        state = PULLING;
                        pullingDown = down;
                        downY = event.getY();
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (state == PULLING) {
                    // The content follows exactly half the finger's travel, with no limit. The
                    // library damps the drag more and more strongly the farther the user pulls.
                    int pulled = (int) ((event.getY() - downY) / 2);
                    offset = pullingDown ? Math.max(pulled, 0) : Math.min(pulled, 0);
                    requestLayout();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == PULLING) {
                    boolean released = event.getActionMasked() == MotionEvent.ACTION_UP;
                    if (released && pullingDown && header != null
                            && offset >= header.getView().getMeasuredHeight()) {
                        startRefresh();
                    } else if (released && !pullingDown && footer != null
                            && -offset >= footer.getView().getMeasuredHeight()) {
                        startLoadMore();
                    } else {
                        settle();
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int innerWidth = MeasureSpec.makeMeasureSpec(
                Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        if (content != null) {
            content.measure(innerWidth, MeasureSpec.makeMeasureSpec(
                    Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
        }
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (header != null) {
            header.getView().measure(innerWidth, unspecified);
        }
        if (footer != null) {
            footer.getView().measure(innerWidth, unspecified);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom();
        int shift = contentOffset();
        if (content != null) {
            content.layout(left, top + shift, right, bottom + shift);
        }
        if (header != null) {
            View view = header.getView();
            view.layout(left, top + shift - view.getMeasuredHeight(), right, top + shift);
        }
        if (footer != null) {
            View view = footer.getView();
            if (footer.getSpinnerStyle() == SpinnerStyle.Scale) {
                view.layout(left, bottom + Math.min(shift, 0), right, bottom);
            } else {
                view.layout(left, bottom + shift, right, bottom + shift + view.getMeasuredHeight());
            }
        }
    }
}
