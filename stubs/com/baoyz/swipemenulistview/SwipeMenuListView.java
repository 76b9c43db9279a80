/*
 * Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview): a ListView whose rows each carry
 * a menu, built by the menu creator, hidden behind the row's content at its right end. Swiping a
 * row to the left opens its menu (one open at a time), to the right closes it. A tap on a menu item
 * tells the listener the row and the item's index, and closes the menu unless the listener
 * returns true. Taps on the content are the ListView's usual item clicks.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private MenuRow openRow;
    private float downX;
    private float downY;
    private int downPosition;
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** Opens the menu of the row at this adapter position, if that row is on screen. */
    public void smoothOpenMenu(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row instanceof MenuRow) {
            smoothCloseMenu();
            openRow = (MenuRow) row;
            // This stub shows or hides the menu at once; the library's smoothOpenMenu and
            // smoothCloseMenu slide the row with an animation instead.
            openRow.setOpen(true);
        }
    }

    public void smoothCloseMenu() {
        if (openRow != null) {
            openRow.setOpen(false);
            openRow = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downPosition = pointToPosition((int) downX, (int) downY);
            swiping = false;
            if (openRow != null && openRow.position != downPosition) {
                smoothCloseMenu();
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
            swiping = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && !swiping && isHorizontalSwipe(ev)) {
            swiping = true;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!swiping) {
            return super.onTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_UP) {
            if (ev.getX() < downX) {
                smoothOpenMenu(downPosition);
            } else {
                smoothCloseMenu();
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            swiping = false;
        }
        return true;
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        return downPosition != INVALID_POSITION && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    private void onMenuItemClick(MenuRow row, int index) {
        boolean keepOpen = onMenuItemClickListener != null
                && onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        if (!keepOpen) {
            smoothCloseMenu();
        }
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /** Hands out the app adapter's rows, each wrapped in a MenuRow with its own menu. */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null || row.content != content) {
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new MenuRow(content, menu);
            }
            if (row == openRow) {
                smoothCloseMenu();
            }
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }

    /** One row: the menu buttons at the right end, under the content that slides left to show them. */
    private class MenuRow extends ViewGroup {

        final View content;
        final SwipeMenu menu;
        final LinearLayout menuView;
        int position;

        MenuRow(View content, SwipeMenu menu) {
            super(content.getContext());
            this.content = content;
            this.menu = menu;
            menuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                // Buttons here show only the item's title; the library's menu buttons can also
                // show an icon set on the item.
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.title);
                button.setTextColor(item.titleColor);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                if (item.backgroundResId != 0) {
                    button.setBackgroundResource(item.backgroundResId);
                }
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuItemClick(MenuRow.this, index);
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.width, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            menuView.setVisibility(INVISIBLE);
            addView(menuView);
            addView(content);
        }

        void setOpen(boolean open) {
            menuView.setVisibility(open ? VISIBLE : INVISIBLE);
            content.setTranslationX(open ? -menuView.getMeasuredWidth() : 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            content.layout(0, 0, width, height);
            menuView.layout(width - menuView.getMeasuredWidth(), 0, width, height);
            if (menuView.getVisibility() == VISIBLE) {
                content.setTranslationX(-menuView.getMeasuredWidth());
            }
        }
    }
}
