package com.sylania.util;

import android.util.Log;

/**
 * Log wrapper. LOG_ON turns all of the app's log output on or off in one place.
 */
public class LogUtil {
    private static final boolean LOG_ON = true;
    private static final String TAG = "sylania";

    public static void e(String tag, String msg) {
        if (LOG_ON) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (LOG_ON) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (LOG_ON) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
