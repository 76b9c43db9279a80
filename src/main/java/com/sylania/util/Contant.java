package com.sylania.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.sylania.data.AppData;
import com.sylania.ui.otheractivity.CheckPhoneActivity;
import com.sylania.ui.passauthactivity.NoAuthActivity;

import cn.hutool.crypto.SecureUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Small static helpers shared by the screens.
 */
public class Contant {

    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    /**
     * True when a user is logged in and real-name verified. Otherwise opens the login entry (no
     * user) or the real-name screen (auth not "1") and returns false.
     */
    public static boolean isLoginAndAuth(Activity activity) {
        if (AppData.userMessage == null) {
            activity.startActivity(new Intent(activity, CheckPhoneActivity.class));
            Toast.makeText(activity, "此功能需要登录之后才能使用", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!"1".equals(AppData.userMessage.getAuth())) {
            NoAuthActivity.actionStart(activity);
            Toast.makeText(activity, "此功能需要实名认证之后才能使用", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * True when this device has already been registered for Wi-Fi access (uid stored by the
     * key check).
     */
    public static boolean isRegisterred(Activity activity) {
        return !TextUtils.isEmpty(activity.getSharedPreferences("unionid", Context.MODE_PRIVATE).getString("uidx", ""));
    }

    public static boolean isAliPayInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("1[0-9]{10}");
    }

    /**
     * Gateway address of the current Wi-Fi network, e.g. "192.168.1.1".
     */
    public static String getWifiEway(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int gateway = wifiManager.getDhcpInfo().gateway;
        return (gateway & 0xff) + "." + (gateway >> 8 & 0xff) + "." + (gateway >> 16 & 0xff) + "." + (gateway >> 24 & 0xff);
    }

    public static String selectCityName(Context context) {
        if (AppData.chooseCity == null || TextUtils.isEmpty(AppData.chooseCity.getCityname())) {
            return "选择城市";
        }
        return AppData.chooseCity.getCityname();
    }

    /**
     * MD5 of the text as 32 lowercase hex digits.
     */
    public static String encryptPassword(String password) {
        return SecureUtil.md5(password);
    }

    /**
     * Text to be signed: the fields sorted by name as key=value joined by '&', empty values left
     * out.
     */
    public static String getSignContent(Map<String, ?> params) {
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(params).entrySet()) {
            if (entry.getValue() == null || TextUtils.isEmpty(entry.getValue().toString())) {
                continue;
            }
            if (content.length() > 0) {
                content.append('&');
            }
            content.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return content.toString();
    }

    /**
     * Time stamp "yyyy-MM-dd HH:mm:ss".
     */
    public static String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * Shop date "yyyyMMdd".
     */
    public static String getTimeX() {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }

    /**
     * New order number: time to the millisecond followed by four random digits.
     */
    public static String getOrder() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date())
                + String.format(Locale.CHINA, "%04d", new Random().nextInt(10000));
    }

    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Draws the screen under a transparent status bar.
     */
    public static void transparencyBar(Activity activity) {
        Window window = activity.getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
