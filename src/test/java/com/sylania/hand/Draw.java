package com.sylania.hand;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Test helpers: a finger drawn over a pattern view, and a picture for the stand-in camera. */
final class Draw {

    private Draw() {
    }

    /** Draws the cells (0-8, row by row) over the 3x3 pattern view and lifts the finger. */
    static void pattern(View view, int... cells) {
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            float x = (cell % 3 + 0.5f) * view.getWidth() / 3f;
            float y = (cell / 3 + 0.5f) * view.getHeight() / 3f;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i, action, x, y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Points the stand-in camera (system property camera.frame) at a small picture. */
    static void cameraFrame() throws IOException {
        File f = File.createTempFile("frame", ".png");
        f.deleteOnExit();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
        System.setProperty("camera.frame", f.getPath());
    }
}
