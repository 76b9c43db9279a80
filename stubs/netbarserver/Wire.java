/*
 * Stand-in for the netbar cloud's wire format, used by every part of the stand-in server
 * (netbarserver.NetbarServer): the AES key families, AES/CBC/PKCS5 with Base64 text, gzip,
 * the request parameters (`info` carries the encrypted payload), the original host, and the
 * reply envelope families A-I that the app reads. Not the real cloud.
 */
package netbarserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Wire {

    private Wire() {
    }

    /** An AES key and iv (16 bytes each). */
    public static final class Key {
        /** BYTE_KEY/BYTE_IV: auth actions, QR text, login info. */
        public static final Key AUTH = of("syla_auth_key_01", "syla_auth_iv__01");
        /** BYTE_KEY2/BYTE_IV2: booking, netbar, member, order and ad payloads. */
        public static final Key BOOK = of("syla_book_key_02", "syla_book_iv__02");
        /** BYTE_KEY3/BYTE_IV3: game detail. */
        public static final Key GAME = of("syla_game_key_03", "syla_game_iv__03");

        final byte[] key;
        final byte[] iv;

        private Key(byte[] key, byte[] iv) {
            this.key = key;
            this.iv = iv;
        }

        /** A key from the UTF-8 bytes of two strings, e.g. a user's userKey/userIv. */
        public static Key of(String key, String iv) {
            return new Key(key.getBytes(StandardCharsets.UTF_8), iv.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The reply envelope families: the field that carries the payload, the success code, and
     * whether the payload is gzipped before AES. A, B: data = AES(JSON); C: data = plain JSON;
     * D: info = AES(gzip(JSON)); E, F, G: info = AES(JSON); H, I: the payload is the whole reply.
     */
    public enum Family {
        A("data", 1, false), B("data", 1, false), C("data", 1, false), D("info", 1, true),
        E("info", 600, false), F("info", 1, false), G("info", 0, false), H(null, 1, false), I(null, 1, false);

        final String field;
        public final int success;
        final boolean gzip;

        Family(String field, int success, boolean gzip) {
            this.field = field;
            this.success = success;
            this.gzip = gzip;
        }
    }

    // ---- crypto and gzip -------------------------------------------------------------------

    private static byte[] aes(int mode, byte[] in, Key k) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(mode, new SecretKeySpec(k.key, "AES"), new IvParameterSpec(k.iv));
            return c.doFinal(in);
        } catch (Exception e) {
            throw new IllegalArgumentException("AES failed: " + e.getMessage(), e);
        }
    }

    public static String encrypt(byte[] plain, Key k) {
        return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, plain, k));
    }

    public static String encrypt(String plain, Key k) {
        return encrypt(plain.getBytes(StandardCharsets.UTF_8), k);
    }

    /** Base64 text to plain bytes; whitespace is dropped and a space read as '+'. */
    public static byte[] decryptBytes(String text, Key k) {
        String b64 = text.replaceAll("[\\r\\n\\t]", "").trim().replace(' ', '+');
        return aes(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(b64), k);
    }

    public static String decrypt(String text, Key k) {
        return new String(decryptBytes(text, k), StandardCharsets.UTF_8);
    }

    public static byte[] gzip(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(s.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    public static String gunzip(byte[] b) {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(b))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalArgumentException("not gzip: " + e.getMessage(), e);
        }
    }

    // ---- request -----------------------------------------------------------------------------

    /** host[:port] the app meant to call (header X-Original-Host), else the Host header. */
    public static String originalHost(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("X-Original-Host");
        return h != null ? h : ex.getRequestHeaders().getFirst("Host");
    }

    /** The request body as text (NetbarServer keeps it in memory, so it can be read again). */
    public static String body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if (in.markSupported()) {
            in.reset();
        }
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Query parameters, then form fields of a form-encoded (or untyped) body. The query is read
     * raw: a '+' stays a '+', as the app appends Base64 unencoded.
     */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            split(q.replace("+", "%2B"), m);
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            String b = body(ex);
            if (b.contains("=") && !b.trim().startsWith("{") && !b.trim().startsWith("[")) {
                split(b.trim(), m);
            }
        }
        return m;
    }

    private static void split(String s, Map<String, String> m) {
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                m.putIfAbsent(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    public static String param(HttpExchange ex, String name) throws IOException {
        return params(ex).get(name);
    }

    /** The `info` parameter decrypted with k, gunzipped first when gzipped; null if absent. */
    public static String info(HttpExchange ex, Key k, boolean gzipped) throws IOException {
        String info = param(ex, "info");
        if (info == null || info.isEmpty()) {
            return null;
        }
        return gzipped ? gunzip(decryptBytes(info, k)) : decrypt(info, k);
    }

    /** The `info` parameter as a JSON object (not gzipped); null if absent. */
    public static JsonObject infoJson(HttpExchange ex, Key k) throws IOException {
        String s = info(ex, k, false);
        return s == null ? null : JsonParser.parseString(s).getAsJsonObject();
    }

    // ---- reply -------------------------------------------------------------------------------

    /**
     * A reply of family f. The payload is encrypted with k (A, B, D-G; C ignores k). A null
     * payload gives an encrypted {} for A and B (some screens decrypt data before they read the
     * code), {} for C and "" for D-G. H and I return the payload itself.
     */
    public static JsonObject envelope(Family f, Object code, String msg, JsonElement payload, Key k) {
        if (f.field == null) {
            return payload == null ? new JsonObject() : payload.getAsJsonObject();
        }
        JsonObject o = new JsonObject();
        o.add("code", code instanceof Number ? new JsonPrimitive((Number) code) : new JsonPrimitive(String.valueOf(code)));
        o.addProperty("msg", msg);
        if (f == Family.C) {
            o.add(f.field, payload == null ? new JsonObject() : payload);
        } else if (payload == null && f.field.equals("info")) {
            o.addProperty(f.field, "");
        } else {
            String json = payload == null ? "{}" : payload.toString();
            o.addProperty(f.field, f.gzip ? encrypt(gzip(json), k) : encrypt(json, k));
        }
        return o;
    }

    /** A success reply of family f. */
    public static JsonObject ok(Family f, JsonElement payload, Key k) {
        return envelope(f, f.success, "成功", payload, k);
    }

    /** A Ysepay gateway reply (family I): {"ysepay_online_x_y_response": response}. */
    public static JsonObject ysepay(String method, JsonObject response) {
        JsonObject o = new JsonObject();
        o.add(method.replace('.', '_') + "_response", response);
        return o;
    }

    public static void send(HttpExchange ex, JsonElement reply) throws IOException {
        send(ex, 200, reply.toString());
    }

    public static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    /** A field of a request or record as text; "" when it is absent or null. */
    public static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** One page (1-based) of rows; all of them when size is 0. */
    public static JsonArray page(List<JsonObject> rows, int size, int index) {
        JsonArray out = new JsonArray();
        int from = size <= 0 ? 0 : (Math.max(1, index) - 1) * size;
        int to = size <= 0 ? rows.size() : Math.min(rows.size(), from + size);
        for (int i = from; i < to; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    /** A whole-number field; otherwise when it is absent or empty. */
    public static int num(JsonObject o, String key, int otherwise) {
        String v = str(o, key);
        return v.isEmpty() ? otherwise : Integer.parseInt(v);
    }
}
