/*
 * Stand-in for PatternLocker (com.github.ihsg.patternlocker) PatternLockerView: a 3x3 grid of
 * cells, numbered 0-8 row by row. A finger drawn over it hits cells in order; the view draws the
 * hit cells joined by lines, reports each new cell, reports the whole list when the finger lifts,
 * and clears the pattern a moment later.
 */
package com.github.ihsg.patternlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PatternLockerView extends View {

    private static final long CLEAR_DELAY_MS = 1000;

    private final List<Integer> hitList = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternChangeListener listener;
    private float fingerX;
    private float fingerY;
    private boolean drawing;

    private final Runnable clearTask = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    public PatternLockerView(Context context) {
        this(context, null);
    }

    public PatternLockerView(Context context, AttributeSet attrs) {
        // The styled attributes that PatternLocker reads, such as colors and line width, are
        // ignored in this stub. Colors and stroke are fixed in onDraw, and the pattern always
        // clears one second after the finger lifts.
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternChangedListener(OnPatternChangeListener listener) {
        this.listener = listener;
    }

    private float cellX(int index) {
        return (index % 3 + 0.5f) * getWidth() / 3f;
    }

    private float cellY(int index) {
        return (index / 3 + 0.5f) * getHeight() / 3f;
    }

    private float hitRadius() {
        return Math.min(getWidth(), getHeight()) / 9f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(clearTask);
                hitList.clear();
                drawing = true;
                if (listener != null) {
                    listener.onStart(this);
                }
                hitCellUnderFinger();
                break;
            case MotionEvent.ACTION_MOVE:
                hitCellUnderFinger();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                if (listener != null) {
                    listener.onComplete(this, new ArrayList<>(hitList));
                }
                postDelayed(clearTask, CLEAR_DELAY_MS);
                break;
        }
        invalidate();
        return true;
    }

    private void hitCellUnderFinger() {
        float radius = hitRadius();
        for (int i = 0; i < 9; i++) {
            if (!hitList.contains(i) && Math.hypot(fingerX - cellX(i), fingerY - cellY(i)) <= radius) {
                hitList.add(i);
                if (listener != null) {
                    listener.onChange(this, new ArrayList<>(hitList));
                }
            }
        }
    }

    private void clearPattern() {
        hitList.clear();
        invalidate();
        if (listener != null) {
            listener.onClear(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(clearTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = hitRadius();
        int hitColor = Color.rgb(0x00, 0xBB, 0xFF);
        paint.setStrokeWidth(radius / 6);
        paint.setColor(hitColor);
        for (int i = 1; i < hitList.size(); i++) {
            canvas.drawLine(cellX(hitList.get(i - 1)), cellY(hitList.get(i - 1)),
                    cellX(hitList.get(i)), cellY(hitList.get(i)), paint);
        }
        if (drawing && !hitList.isEmpty()) {
            int last = hitList.get(hitList.size() - 1);
            canvas.drawLine(cellX(last), cellY(last), fingerX, fingerY, paint);
        }
        for (int i = 0; i < 9; i++) {
            boolean hit = hitList.contains(i);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(hit ? hitColor : Color.LTGRAY);
            canvas.drawCircle(cellX(i), cellY(i), radius, paint);
            if (hit) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cellX(i), cellY(i), radius / 3, paint);
            }
        }
    }
}
