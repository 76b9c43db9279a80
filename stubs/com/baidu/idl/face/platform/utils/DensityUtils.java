/*
 * Stand-in for the Baidu face SDK's DensityUtils (com.baidu.idl.face.platform.utils): screen width
 * and dp / px conversions from the display metrics.
 */
package com.baidu.idl.face.platform.utils;

import android.content.Context;

public class DensityUtils {

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
