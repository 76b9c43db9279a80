package com.sylania.util;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Asynchronous request to the face / ID-card recognition service. Kinds: "get", "json" (the JSON
 * text as the body) and "post" (form fields). Replies and failures reach the listener on the main
 * thread, as with HttpUtil.
 */
public class BaiDuHttp {
    private final String kind;
    private final String url;
    private final int id;
    private final Map<String, String> params;
    private final String json;
    private final HttpUtil.HttpListener listener;

    public BaiDuHttp(String kind, String url, int id, String json, HttpUtil.HttpListener listener) {
        this(kind, url, id, null, json, listener);
    }

    public BaiDuHttp(String kind, String url, int id, Map<String, String> params, String json, HttpUtil.HttpListener listener) {
        this.kind = kind;
        this.url = url;
        this.id = id;
        this.params = params;
        this.json = json;
        this.listener = listener;
    }

    public void sendCommand() {
        if ("json".equals(kind)) {
            HttpUtil.request("POST", url, "application/json; charset=UTF-8",
                    (json == null ? "" : json).getBytes(StandardCharsets.UTF_8), id, listener);
        } else if ("post".equals(kind)) {
            HttpUtil.request("POST", url, "application/x-www-form-urlencoded; charset=UTF-8",
                    HttpUtil.formBody(params).getBytes(StandardCharsets.UTF_8), id, listener);
        } else {
            HttpUtil.request("GET", url, null, null, id, listener);
        }
    }
}
