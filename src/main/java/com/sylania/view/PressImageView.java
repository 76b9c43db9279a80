/*
 * Darkens the image while it is pressed by checking the press state on each drawable-state change.
 */
package com.sylania.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that darkens while it is pressed.
 */
public class PressImageView extends AppCompatImageView {

    public PressImageView(Context context) {
        super(context);
    }

    public PressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            // Black at alpha 80 of 255 with SRC_ATOP shades only the image's opaque pixels and
            // leaves transparent areas clear.
            setColorFilter(Color.argb(80, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }
}
