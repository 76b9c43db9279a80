/*
 * Downloads an update APK on a background thread and hands it to the system installer. downloadApk
 * streams the body into a .part file through download, which posts whole-percent progress to the
 * main thread. It then renames the part over apk/<name>.apk and posts installApk; a failure
 * deletes the part and shows a toast instead. hasApk lets a caller skip the download when a
 * complete file is already stored. The single instance holds the application context, and its one
 * listener is shared by every running download.
 */
package com.sylania.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an APK into the app's files (apk/&lt;name&gt;.apk) on a background thread, reports the
 * progress (0..1) on the main thread and hands the finished file to the system installer.
 * size is the APK's length in bytes as the server gives it ("" or null when unknown).
 */
public class DownloadApkUtil {

    /**
     * Called on the main thread with values from 0 to 1; when the total length is unknown it
     * receives only 1, at the end.
     */
    public interface OnProgressListener {
        void onProgress(float progress);
    }

    /**
     * Rebuilt by getInstance whenever a different application context is passed, so it only ever
     * holds an application context, never an Activity.
     */
    private static DownloadApkUtil instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read when each posted progress update runs, so a listener set in the middle of a download
     * receives the later updates.
     */
    private OnProgressListener onProgressListener;

    private DownloadApkUtil(Context context) {
        this.context = context;
    }

    public static DownloadApkUtil getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DownloadApkUtil(context.getApplicationContext());
        }
        return instance;
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    private File apkFile(String apkName) {
        return new File(new File(context.getFilesDir(), "apk"), apkName + ".apk");
    }

    /**
     * Turns the size text into a byte count, or -1 when it is empty, null or not a number, e.g. "
     * 2048 " gives 2048 and "2 MB" gives -1.
     */
    private static long length(String size) {
        try {
            return TextUtils.isEmpty(size) ? -1 : Long.parseLong(size.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * True when the APK has been downloaded whole (its length is size when size is known).
     */
    public boolean hasApk(String apkName, String size) {
        File file = apkFile(apkName);
        long expected = length(size);
        // With a known size the lengths must match exactly, so a truncated file counts as missing;
        // without one, any non-empty file is accepted.
        return file.isFile() && (expected < 0 ? file.length() > 0 : file.length() == expected);
    }

    public void downloadApk(final String url, final String apkName, final String size) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = apkFile(apkName);
                // Bytes go to a side file first, so a failed download never leaves a partial file
                // under the final name, where hasApk with an unknown size would accept it.
                File part = new File(file.getPath() + ".part");
                try {
                    download(url, part, length(size));
                    // An old file that cannot be deleted fails before the rename is tried; either
                    // failure goes to the same catch as a network error.
                    if (file.exists() && !file.delete() || !part.renameTo(file)) {
                        throw new IOException("cannot save " + file);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            installApk(apkName, size);
                        }
                    });
                } catch (final IOException e) {
                    LogUtil.e("下载失败", url + " " + e.getMessage());
                    // Removes the unfinished side file so the next attempt starts from zero.
                    part.delete();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "下载失败:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Writes the body of url to file, reporting each whole percent. Like HttpUtil, the request
     * goes to the netbar.server address when that system property is set.
     */
    private void download(String url, File file, long size) throws IOException {
        URL target = new URL(url);
        String server = System.getProperty("netbar.server");
        String originalHost = null;
        if (!TextUtils.isEmpty(server)) {
            originalHost = target.getAuthority();
            target = new URL(server.replaceAll("/+$", "") + (target.getFile().startsWith("/") ? "" : "/") + target.getFile());
        }
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (originalHost != null) {
                connection.setRequestProperty("X-Original-Host", originalHost);
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            // A positive Content-Length header wins; otherwise the caller's size is used, and -1
            // there turns off the per-percent reports.
            long total = connection.getContentLength() > 0 ? connection.getContentLength() : size;
            File dir = file.getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int percent = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Reports only when the integer percent changes, e.g. 8192 of 1000000 bytes is
                    // 0 and 16384 is 1, so about 101 posts at most; min caps the value at 1 if
                    // more bytes arrive than announced.
                    if (total > 0 && (int) (done * 100 / total) != percent) {
                        percent = (int) (done * 100 / total);
                        progress(Math.min(1f, percent / 100f));
                    }
                }
                if (total <= 0) {
                    progress(1f);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private void progress(final float progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onProgressListener != null) {
                    onProgressListener.onProgress(progress);
                }
            }
        });
    }

    /**
     * Opens the system installer on the downloaded APK; from Android 7 the installer reads it
     * through the app's FileProvider (the manifest's .fileprovider, xml/apk_paths: files/apk as
     * "apk").
     */
    public void installApk(String apkName, String size) {
        File file = apkFile(apkName);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? new Uri.Builder().scheme("content").authority(context.getPackageName() + ".fileprovider")
                .appendPath("apk").appendPath(file.getName()).build()
                : Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required because the context is the application rather than an Activity; the
        // read grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
