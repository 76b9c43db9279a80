/*
 * A ListView that ignores drag gestures and only lets a tap through when it ends on the same row
 * where it began. dispatchTouchEvent records the row under the finger on down. It swallows every
 * move, so the list never scrolls by touch. On up or cancel it compares rows and passes the event
 * on only when they match.
 */
package com.sylania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ScrollDisabledListView extends ListView {

    private int mPosition;

    public ScrollDisabledListView(Context context) {
        super(context);
    }

    public ScrollDisabledListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollDisabledListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //当手指按下的时候
                mPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                //当手指移动的时候
                return true;

            case MotionEvent.ACTION_UP:
                //当手指松开的时候
            case MotionEvent.ACTION_CANCEL:
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                // For example, pressing row 2 and lifting over row 3 gives 3 != 2. The pressed
                // look is cleared and the event is consumed, so no item click fires.
                if (position != mPosition) {
                    this.setPressed(false);
                    invalidate();
                    return true;
                } else {
                    return super.dispatchTouchEvent(ev);
                }
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

}
