/*
 * Pinch-zooms the image: every touch goes to a ScaleGestureDetector, whose callback clamps the
 * running scale and updates the image matrix.
 */
package com.sylania.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that the user zooms with two fingers (scale 1 to 4, around the fingers).
 */
public class ZoomImageView extends AppCompatImageView {

    private final Matrix matrix = new Matrix();
    private float scale = 1f;
    private final ScaleGestureDetector detector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // The product is clamped to 1 through 4. For example, at scale 3.5 a factor of 1.5
                // gives 4.
                float next = Math.max(1f, Math.min(4f, scale * d.getScaleFactor()));
                // postScale multiplies the matrix, so the ratio of next to scale (4 / 3.5 here)
                // keeps the matrix's total zoom equal to next.
                matrix.postScale(next / scale, next / scale, d.getFocusX(), d.getFocusY());
                scale = next;
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
