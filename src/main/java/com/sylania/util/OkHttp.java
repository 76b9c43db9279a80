/*
 * Sends a form POST on a new background thread through HttpUtil and maps the reply with Gson to
 * the callback's mType. start runs on the calling thread before sending. success or error,
 * followed by end, is then posted to the main thread, so end comes after exactly one of them.
 */
package com.sylania.util;

import com.google.gson.Gson;
import com.sylania.util.interfaces.HttpCallBack;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form POST whose reply body is mapped by Gson to the callback's type argument. success / error
 * and the start / end hooks run on the main thread.
 */
public class OkHttp {
    private final String url;
    /**
     * Fields are encoded in the order they were added. A repeated key keeps its first position but
     * takes the later value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    private OkHttp(String url) {
        this.url = url;
    }

    public static OkHttp post(String url) {
        return new OkHttp(url);
    }

    public OkHttp add(Map<String, String> fields) {
        params.putAll(fields);
        return this;
    }

    public <T> void buildByForm(final HttpCallBack<T> callBack) {
        callBack.start();
        // The body is built before the thread starts, so fields added after this call are not
        // sent.
        final byte[] body = HttpUtil.formBody(params).getBytes(StandardCharsets.UTF_8);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = HttpUtil.execute("POST", url, "application/x-www-form-urlencoded; charset=UTF-8", body);
                    final T data = new Gson().fromJson(response, callBack.mType);
                    // Gson gives null for an empty reply. Throwing here sends that case down the
                    // error path.
                    if (data == null) {
                        throw new IOException("empty reply");
                    }
                    HttpUtil.onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.success(data);
                            callBack.end();
                        }
                    });
                } catch (final Exception e) {
                    HttpUtil.onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // An exception with no message reports its toString instead.
                            callBack.error(e.getMessage() != null ? e.getMessage() : e.toString());
                            callBack.end();
                        }
                    });
                }
            }
        }).start();
    }
}
