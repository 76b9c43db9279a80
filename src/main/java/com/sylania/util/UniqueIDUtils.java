package com.sylania.util;

import android.content.Context;
import android.provider.Settings;

/**
 * The device id sent at login; "" when the device gives none.
 */
public class UniqueIDUtils {

    public static String getUniqueID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
