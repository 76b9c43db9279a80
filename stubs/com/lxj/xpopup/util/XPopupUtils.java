/*
 * Stand-in for XPopup (com.lxj.xpopup) XPopupUtils: screen measures for popups.
 */
package com.lxj.xpopup.util;

import android.content.Context;

public class XPopupUtils {

    /** The height of the app's window area in pixels. */
    public static int getAppHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
