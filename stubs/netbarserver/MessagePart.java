/*
 * Stand-in server part (netbarserver.NetbarServer): the user's inbox on the city's ip host
 * (requests 111 and 112, BaseActivity.getMessage / getMessageDetail). Messages come from the
 * data file's "messages" section; each request and reply is encrypted with the message key that
 * the app derives from the user's phone and muid. Fetching a message's detail marks it read.
 * Not the real message service.
 */
package netbarserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

public class MessagePart implements Part {

    public static final String LIST = "/appmsg/api/message/list";
    public static final String DETAIL = "/appmsg/api/message/detail";

    @Override
    public void register(NetbarServer s) {
        // info = AES(message key) of {order, page_index, page_size, read, sort}; muid in the clear.
        s.route(LIST, ex -> {
            String muid = Wire.param(ex, "muid");
            JsonObject q = request(s, ex, muid);
            if (q == null) {
                return;
            }
            boolean read = q.get("read").getAsBoolean();
            String order = q.has("order") ? q.get("order").getAsString() : "rcvtm";
            List<JsonObject> mine = new ArrayList<>();
            synchronized (s) {
                for (JsonElement e : s.section("messages")) {
                    JsonObject m = e.getAsJsonObject();
                    if (m.get("muid").getAsString().equals(muid) && m.get("read").getAsBoolean() == read) {
                        mine.add(m);
                    }
                }
            }
            Comparator<JsonObject> by = Comparator.comparing(m -> m.get(order).getAsString());
            mine.sort(q.has("sort") && q.get("sort").getAsString().equals("asc") ? by : by.reversed());
            int size = q.get("page_size").getAsInt();
            int from = Math.max(0, (q.get("page_index").getAsInt() - 1) * size);
            JsonArray rows = new JsonArray();
            for (JsonObject m : mine.subList(Math.min(from, mine.size()), Math.min(from + size, mine.size()))) {
                JsonObject row = new JsonObject();
                row.add("mid", m.get("mid"));
                row.add("title", m.get("title"));
                row.add("rcvtm", m.get("rcvtm"));
                rows.add(row);
            }
            JsonObject info = new JsonObject();
            info.add("rows", rows);
            Wire.send(ex, Wire.ok(Wire.Family.E, info, key(s, muid)));
        });
        // info = AES(message key) of {mid}; the reply's body is the text in Base64.
        s.route(DETAIL, ex -> {
            String muid = Wire.param(ex, "muid");
            JsonObject q = request(s, ex, muid);
            if (q == null) {
                return;
            }
            long mid = q.get("mid").getAsLong();
            synchronized (s) {
                for (JsonElement e : s.section("messages")) {
                    JsonObject m = e.getAsJsonObject();
                    if (m.get("muid").getAsString().equals(muid) && m.get("mid").getAsLong() == mid) {
                        m.addProperty("read", true);
                        JsonObject info = new JsonObject();
                        info.addProperty("body", Base64.getEncoder().encodeToString(
                                m.get("body").getAsString().getBytes(StandardCharsets.UTF_8)));
                        Wire.send(ex, Wire.ok(Wire.Family.E, info, key(s, muid)));
                        return;
                    }
                }
            }
            Wire.send(ex, Wire.envelope(Wire.Family.E, 404, "消息不存在", null, null));
        });
    }

    /** The decrypted info of a user's request, or null once a refusal has been sent. */
    private static JsonObject request(NetbarServer s, HttpExchange ex, String muid) throws IOException {
        Wire.Key k = key(s, muid);
        if (k == null) {
            Wire.send(ex, Wire.envelope(Wire.Family.E, 401, "用户不存在", null, null));
            return null;
        }
        try {
            return Wire.infoJson(ex, k);
        } catch (RuntimeException e) {
            Wire.send(ex, Wire.envelope(Wire.Family.E, 400, "info 无法解密", null, null));
            return null;
        }
    }

    /**
     * The message key of the user with muid, or null: x = the phone reversed (first 9) + md5(phone)
     * (first 6); key = md5(muid + md5(x)) (first 16), iv = muid (first 8) + md5(x) (first 8).
     */
    static Wire.Key key(NetbarServer s, String muid) {
        if (muid == null || muid.length() < 8) {
            return null;
        }
        for (JsonElement e : s.section("users")) {
            JsonObject u = e.getAsJsonObject();
            if (muid.equals(u.get("muid").getAsString())) {
                String phone = u.get("phone").getAsString();
                String x = md5(new StringBuilder(phone).reverse().substring(0, 9) + md5(phone).substring(0, 6));
                return Wire.Key.of(md5(muid + x).substring(0, 16), muid.substring(0, 8) + x.substring(0, 8));
            }
        }
        return null;
    }

    private static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
