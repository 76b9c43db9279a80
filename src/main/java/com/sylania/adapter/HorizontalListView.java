/*
 * Lays an adapter's item views side by side in one row and scrolls them by dragging. setAdapter
 * moves the data observer to the new adapter and calls refill, which rebuilds a child for every
 * adapter position, not only the visible ones. onMeasure and onLayout then place the children left
 * to right, shifted by scrollOffset, and onLayout records contentWidth. onTouchEvent clamps
 * scrollOffset against contentWidth while dragging, and when a touch ends without passing the
 * touch slop it finds the child under the finger and reports it through performItemClick.
 */
package com.sylania.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list that lays its adapter's items out in one row, scrolls sideways by dragging and reports
 * a tap on an item to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels the row is shifted left; onTouchEvent keeps it between 0 and contentWidth minus the
     * inner width.
     */
    private int scrollOffset;
    /**
     * Width of all children together, set by onLayout and read by the drag clamp; it is 0 until
     * the first layout.
     */
    private int contentWidth;
    /**
     * X of the ACTION_DOWN, used for the slop test, while lastX is the previous event's X, used
     * for per-move deltas.
     */
    private float downX;
    private float lastX;
    private boolean dragging;
    /**
     * Distance the finger must move from downX before a gesture counts as a drag instead of a tap.
     */
    private final int touchSlop;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refill();
        }

        @Override
        public void onInvalidated() {
            refill();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering from the old adapter stops its later changes from rebuilding this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter starts scrolled back to its first item.
        scrollOffset = 0;
        refill();
    }

    private void refill() {
        // The old item views are handed back as convert views, so the adapter reuses them.
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        // The in-layout remove and add calls skip a layout request per child; the single
        // requestLayout below covers them all.
        removeAllViewsInLayout();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Position i gets back the view that sat at index i; positions past the old child
            // count get null and are built fresh.
            View child = adapter.getView(i, i < old.length ? old[i] : null, this);
            LayoutParams lp = child.getLayoutParams();
            // WRAP_CONTENT width makes onMeasure measure the child unconstrained; its height
            // always fills the row.
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, lp, true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every child is measured to exactly the inner height, the measured height minus the top
        // and bottom padding.
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getLayoutParams().width;
            // A fixed width (0 or more) is used exactly; WRAP_CONTENT and MATCH_PARENT are
            // negative constants, so both fall to UNSPECIFIED and the child takes its own content
            // width.
            child.measure(w >= 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // With left padding 10 and scrollOffset 50 the first child starts at x = -40.
        int x = getPaddingLeft() - scrollOffset;
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Padding 10, offset 50 and three children 100 wide end with x = 260, so contentWidth =
        // 260 + 50 - 10 = 300.
        contentWidth = x + scrollOffset - getPaddingLeft();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every event is taken from the children, so taps reach items only through
        // performItemClick below.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once past the slop, dragging stays true until the next ACTION_DOWN.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Content 300 wide in an inner width of 200 gives max 100; content narrower
                    // than the view gives 0.
                    int max = Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
                    // Moving the finger left makes lastX greater than the current X and raises the
                    // offset; offset 90 moved 20 left gives 110, clamped to 100.
                    scrollOffset = Math.max(0, Math.min(max, scrollOffset + (int) (lastX - ev.getX())));
                    requestLayout();
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // The test uses x only; the first child whose span holds the finger wins, and
                    // a tap in the padding or past the last item reports nothing.
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        if (ev.getX() >= child.getLeft() && ev.getX() < child.getRight()) {
                            performItemClick(child, i, adapter.getItemId(i));
                            break;
                        }
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
