package com.sylania.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener that reports two taps in quick succession as a double click.
 */
public class OnDoubleClickListener implements View.OnTouchListener {

    public interface DoubleClickCallback {
        void onDoubleClick();
    }

    private final DoubleClickCallback callback;
    private long lastDownTime;

    public OnDoubleClickListener(DoubleClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long now = event.getEventTime();
            if (lastDownTime != 0 && now - lastDownTime <= ViewConfiguration.getDoubleTapTimeout()) {
                lastDownTime = 0;
                if (callback != null) {
                    callback.onDoubleClick();
                }
            } else {
                lastDownTime = now;
            }
        }
        // The touch is not consumed, so the seats under it still get their clicks.
        return false;
    }
}
