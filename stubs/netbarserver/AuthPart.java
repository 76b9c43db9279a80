/*
 * Stand-in server part (netbarserver.NetbarServer): the real-name record services, not the real
 * ones. Records (section "auths": from "wechat" | "app", name, cert, photo) are looked up by ID
 * number with action 1020: the WeChat records (request 201, /wechat/auth/query: code "1", info =
 * AES of the plain JSON, none without a record) and the app's own (10, /app/auth/query: family D,
 * info "" without a record). Action 1033 (13, /app/auth/save) keeps the app's record of a passed
 * auth.
 */
package netbarserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class AuthPart implements Part {

    /** The record of cert (and of name, when not null) from the given source (any when null). */
    static JsonObject record(NetbarServer s, String from, String cert, String name) {
        for (JsonElement e : s.section("auths")) {
            JsonObject r = e.getAsJsonObject();
            if ((from == null || from.equals(Wire.str(r, "from"))) && cert.equals(Wire.str(r, "cert"))
                    && (name == null || name.equals(Wire.str(r, "name")))) {
                return r;
            }
        }
        return null;
    }

    @Override
    public void register(NetbarServer s) {
        s.route("/wechat/auth/query", ex -> {
            JsonObject body = body(ex, false, "1020");
            JsonObject reply = new JsonObject();
            reply.addProperty("code", body == null ? "0" : "1");
            reply.addProperty("msg", body == null ? "请求无效" : "成功");
            JsonObject r = body == null ? null : record(s, "wechat", Wire.str(body, "cert"), null);
            if (r != null) {
                reply.addProperty("info", Wire.encrypt(shown(r).toString(), Wire.Key.AUTH));
            }
            Wire.send(ex, reply);
        });
        s.route("/app/auth/query", ex -> {
            JsonObject body = body(ex, false, "1020");
            if (body == null) {
                Wire.send(ex, Wire.envelope(Wire.Family.D, 0, "请求无效", null, Wire.Key.AUTH));
                return;
            }
            JsonObject r = record(s, "app", Wire.str(body, "cert"), null);
            Wire.send(ex, Wire.ok(Wire.Family.D, r == null ? null : shown(r), Wire.Key.AUTH));
        });
        s.route("/app/auth/save", ex -> {
            JsonObject body = body(ex, true, "1033");
            if (body == null || Wire.str(body, "name").isEmpty() || Wire.str(body, "cert").isEmpty()
                    || Wire.str(body, "photo").isEmpty()) {
                Wire.send(ex, Wire.envelope(Wire.Family.D, 0, "实名信息不完整", null, Wire.Key.AUTH));
                return;
            }
            JsonObject old = record(s, "app", Wire.str(body, "cert"), null);
            if (old != null) {
                s.section("auths").remove(old);
            }
            JsonObject r = body.deepCopy();
            r.addProperty("from", "app");
            s.section("auths").add(r);
            Wire.send(ex, Wire.ok(Wire.Family.D, null, Wire.Key.AUTH));
        });
    }

    /** The body of an action request (info = AES(BYTE_KEY), gzipped or not), or null. */
    private static JsonObject body(HttpExchange ex, boolean gzipped, String action) throws IOException {
        try {
            String info = Wire.info(ex, Wire.Key.AUTH, gzipped);
            JsonObject req = info == null ? null : JsonParser.parseString(info).getAsJsonObject();
            return req != null && action.equals(Wire.str(req, "action")) ? req.getAsJsonObject("body") : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject shown(JsonObject r) {
        JsonObject o = new JsonObject();
        o.addProperty("name", Wire.str(r, "name"));
        o.addProperty("cert", Wire.str(r, "cert"));
        o.addProperty("photo", Wire.str(r, "photo"));
        return o;
    }
}
