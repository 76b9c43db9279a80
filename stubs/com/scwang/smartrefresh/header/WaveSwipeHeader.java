/*
 * Stand-in for SmartRefreshLayout 1.x header WaveSwipeHeader (com.scwang.smartrefresh.header):
 * a header that draws a wave in the background colour and a progress ring in the accent colour
 * while the content is pulled down or refreshes.
 */
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * Draws one still picture, 60 dp tall, whatever the pull or refresh state. The first primary
 * colour fills a band with a curved lower edge, and the second strokes a three-quarter ring. The
 * library's header animates both as the user pulls and while it refreshes.
 */
public class WaveSwipeHeader extends View implements RefreshHeader {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wave = new Path();
    private int waveColor = Color.LTGRAY;
    private int ringColor = Color.WHITE;

    public WaveSwipeHeader(Context context) {
        this(context, null);
    }

    public WaveSwipeHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            waveColor = colors[0];
        }
        if (colors.length > 1) {
            ringColor = colors[1];
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (60 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        wave.reset();
        wave.moveTo(0, 0);
        wave.lineTo(w, 0);
        wave.lineTo(w, h * 0.6f);
        wave.quadTo(w / 2f, h * 1.2f, 0, h * 0.6f);
        wave.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(waveColor);
        canvas.drawPath(wave, paint);
        float radius = h / 5f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 3);
        paint.setColor(ringColor);
        canvas.drawArc(w / 2f - radius, h / 2f - radius, w / 2f + radius, h / 2f + radius, -90, 270, false, paint);
    }
}
