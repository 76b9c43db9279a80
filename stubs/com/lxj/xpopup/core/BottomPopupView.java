/*
 * Stand-in for XPopup (com.lxj.xpopup) BottomPopupView: a popup whose layout sits at the bottom
 * of the screen, full width, no taller than getMaxHeight() when that is above 0.
 */
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public class BottomPopupView extends BasePopupView {

    public BottomPopupView(Context context) {
        super(context, Gravity.BOTTOM);
    }
}
