/*
 * Sends HTTP requests without blocking the caller and delivers the UTF-8 reply text to a listener
 * on the main thread. sendCommand turns the form fields into a POST body or a GET query and passes
 * them to request. request starts one thread per call, runs the blocking execute there and posts
 * either onFinish or onError back. execute redirects every call to the address in the
 * netbar.server system property when that is set; BaiDuHttp reuses request and formBody for its
 * own body kinds.
 */
package com.sylania.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Asynchronous HTTP request: "get" or "post" (form fields). The reply reaches the listener on the
 * main thread; a failed request (no connection, HTTP status other than 2xx) reaches onError.
 */
public class HttpUtil {

    public interface HttpListener {
        /**
         * isSuccess is always true when called from request; failures go to onError instead.
         */
        void onFinish(String response, int id, boolean isSuccess);

        /**
         * Receives whatever execute throws, including a non-2xx status as an IOException.
         */
        void onError(int id, Exception e);
    }

    private final String method;
    private final String url;
    private final int id;
    private final Map<String, String> params;
    private final HttpListener listener;

    public HttpUtil(String method, String url, int id, Map<String, String> params, HttpListener listener) {
        this.method = method;
        this.url = url;
        this.id = id;
        this.params = params;
        this.listener = listener;
    }

    public void sendCommand() {
        String form = formBody(params);
        // Any method other than "post", in any letter case, is sent as GET.
        if ("post".equalsIgnoreCase(method)) {
            request("POST", url, "application/x-www-form-urlencoded; charset=UTF-8",
                    form.getBytes(StandardCharsets.UTF_8), id, listener);
        } else {
            String target = form.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + form;
            request("GET", target, null, null, id, listener);
        }
    }

    /**
     * Sends the request on a background thread and hands the body (or the failure) to the
     * listener on the main thread.
     */
    static void request(final String method, final String url, final String contentType, final byte[] body,
                        final int id, final HttpListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exception rather than IOException is caught, so runtime errors as well as
                    // I/O errors reach onError on the main thread instead of ending the thread.
                    final String response = execute(method, url, contentType, body);
                    onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(response, id, true);
                        }
                    });
                } catch (final Exception e) {
                    onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(id, e);
                        }
                    });
                }
            }
        }).start();
    }

    static void onMainThread(Runnable runnable) {
        // A new Handler on the main Looper is made for each post; the callback runs after the main
        // thread's current work.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Blocking request. When the system property netbar.server is set, the request goes to that
     * address (keeping the URL's path and query) and the URL's own host[:port] travels in the
     * header X-Original-Host.
     */
    public static String execute(String method, String url, String contentType, byte[] body) throws IOException {
        URL target = new URL(url);
        String originalHost = null;
        String server = System.getProperty("netbar.server");
        if (server != null && !server.isEmpty()) {
            originalHost = target.getAuthority();
            String file = target.getFile();
            if (server.endsWith("/")) {
                server = server.substring(0, server.length() - 1);
            }
            target = new URL(server + (file.startsWith("/") ? file : "/" + file));
        }
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);
            if (originalHost != null) {
                connection.setRequestProperty("X-Original-Host", originalHost);
            }
            // Output is enabled and Content-Type set only when there is a body, so GET requests
            // send neither.
            if (body != null) {
                connection.setDoOutput(true);
                if (contentType != null) {
                    connection.setRequestProperty("Content-Type", contentType);
                }
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                // Turning an error status into an exception routes it to onError; the error body
                // is never read.
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            // The reply is decoded as UTF-8 whatever charset the server declares.
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Form encoding (UTF-8) of the fields; "" when there are none.
     */
    static String formBody(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (builder.length() > 0) {
                        builder.append('&');
                    }
                    // URLEncoder turns a space into '+', and a null value becomes empty, e.g.
                    // {name: null} gives "name="; fields follow the map's iteration order.
                    builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported, so this only satisfies the checked exception.
                throw new IllegalStateException(e);
            }
        }
        return builder.toString();
    }
}
