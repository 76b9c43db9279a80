package com.sylania.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sylania.data.AppData;

/**
 * App update: compares the newest version the server offers (AppData.versonData, a version code)
 * with this app's version code, and downloads and installs the new APK.
 */
public class UpgradeUtil {

    private static UpgradeUtil instance;
    private final Context context;

    private UpgradeUtil(Context context) {
        this.context = context;
    }

    public static UpgradeUtil getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new UpgradeUtil(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * True when the server's version code is higher than the installed one.
     */
    public boolean checkUpdate() {
        if (AppData.versonData == null || TextUtils.isEmpty(AppData.versonData.getVersion())) {
            return false;
        }
        try {
            return Integer.parseInt(AppData.versonData.getVersion().trim()) > AppData.getVersionCode(context);
        } catch (NumberFormatException e) {
            LogUtil.e("版本号无法识别", AppData.versonData.getVersion());
            return false;
        }
    }

    /**
     * Downloads the APK at url (named after its file) and hands it to the installer.
     */
    public void downloadApk(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = "update";
        } else if (name.endsWith(".apk")) {
            name = name.substring(0, name.length() - 4);
        }
        DownloadApkUtil util = DownloadApkUtil.getInstance(context);
        util.setOnProgressListener(new DownloadApkUtil.OnProgressListener() {
            @Override
            public void onProgress(float progress) {
                LogUtil.i("AppLog", "更新下载进度" + (int) (progress * 100) + "%");
            }
        });
        util.downloadApk(url, name, null);
    }
}
