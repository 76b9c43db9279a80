package com.sylania.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, all kept as strings in one SharedPreferences file.
 */
public class PerferenceUtil {
    private static final String FILE_NAME = "sylania_data";

    /** "1" once the user has agreed to the privacy policy, "0" if declined. */
    public static final String KET_AGREE_PRIVACY = "agree_privacy";
    /** The logged-in user (UserMessage) as JSON. */
    public static final String KEY_USERDATA = "user_data";
    /** The ad settings (AdverModel) as JSON. */
    public static final String KEY_ADVERDATA = "adver_data";
    /** The chosen city (CityModel) as JSON. */
    public static final String KEY_CURRENT_CITY = "current_city";
    public static final String KEY_CURRENT_PROVINCE = "current_province";
    public static final String KEY_AUTH_IDNUMBER_RESULT = "auth_idnumber_result";
    public static final String KEY_AUTH_PHONE_MESSAGE_RESULT = "auth_phone_message_result";
    /** The gesture lock pattern. */
    public static final String KEY_HAND = "hand";
    /** "1" when the gesture lock is on. */
    public static final String KEY_HAS_HAND = "has_hand";
    /** The last equity-card payment that is not yet confirmed, as JSON. */
    public static final String KEY_PAY_INFO = "pay_info";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** The stored value, or "" when the key was never set. */
    public static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void set(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** Removes every stored value (logout clears all local data). */
    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }
}
