/*
 * Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview) SwipeMenuItem: one button of a
 * swipe menu: its title, title colour and size (sp), width (px) and background (a drawable or
 * colour resource).
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;

public class SwipeMenuItem {

    String title;
    int titleColor = Color.BLACK;
    int titleSize = 15;
    int width;
    int backgroundResId;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(int resId) {
        backgroundResId = resId;
    }

    public void setTitleColor(int color) {
        titleColor = color;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int size) {
        titleSize = size;
    }
}
