/*
 * Stand-in server part (netbarserver.NetbarServer): the My tab's services. The game service: the
 * detail of a game by its APK link (request 132, GameDetailActivity) and the APK
 * files (placeholder bytes of the game's size; the app's own at the newest version's
 * downloadurl). The netbar Wi-Fi: the gateway of each netbar (place 25, applynet 26 on port
 * 2060) and the city's Wi-Fi auth service (service 27, unitparam 28, key 29, validkey 30,
 * hardware 31), with the inbound SMS that confirms a key (GET /sms/inbound?from=&to=&text=, as
 * the SMS network would deliver it). Seeded from the sections "games", "gateways" and
 * "wifiservices"; keys, users and devices are kept in memory. Not the real services.
 */
package netbarserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MyPart implements Part {

    private static final String AUTH = "/appauth/api/v2/";
    /** Length of the placeholder APK of the app itself. */
    private static final long APP_APK_SIZE = 65536;

    private NetbarServer s;
    private final SecureRandom random = new SecureRandom();
    /** key -> {mac, confirmed, phone} */
    private final Map<String, JsonObject> keys = new ConcurrentHashMap<>();
    /** phone -> uid of the Wi-Fi user */
    private final Map<String, String> users = new ConcurrentHashMap<>();
    /** device mac -> uid, as the hardware update registered it */
    private final Map<String, String> devices = new ConcurrentHashMap<>();

    @Override
    public void register(NetbarServer s) {
        this.s = s;
        s.route("/app/game", this::gameDetail);
        for (JsonElement g : s.section("games")) {
            final long size = Long.parseLong(g.getAsJsonObject().get("size").getAsString());
            s.route(URI.create(g.getAsJsonObject().get("url").getAsString()).getPath(), ex -> apk(ex, size));
        }
        // The app's own APK at the newest version's downloadurl (StartPart answers the version).
        JsonObject version = s.data().getAsJsonObject("version");
        if (version != null) {
            s.route(URI.create(version.get("downloadurl").getAsString()).getPath(), ex -> apk(ex, APP_APK_SIZE));
        }
        s.route("/wifidog/place", this::place);
        s.route("/wifidog/applynet", this::applyNet);
        s.route(AUTH + "service/", this::service);
        s.route(AUTH + "unitparam/", this::unitParam);
        s.route(AUTH + "key/", this::key);
        s.route(AUTH + "validkey/", this::validKey);
        s.route(AUTH + "hardware/", this::hardware);
        s.route("/sms/inbound", this::smsInbound);
    }

    // ---- games ---------------------------------------------------------------------------

    private JsonObject game(String url) {
        for (JsonElement g : s.section("games")) {
            if (g.getAsJsonObject().get("url").getAsString().equals(url)) {
                return g.getAsJsonObject();
            }
        }
        return null;
    }

    /** 132: url = the tapped APK link; code 0 and info = AES(BYTE_KEY3) of the game. */
    private void gameDetail(HttpExchange ex) throws IOException {
        JsonObject game = game(Wire.param(ex, "url"));
        if (game == null) {
            Wire.send(ex, Wire.envelope(Wire.Family.G, 1, "未找到该游戏", null, Wire.Key.GAME));
        } else {
            Wire.send(ex, Wire.ok(Wire.Family.G, game, Wire.Key.GAME));
        }
    }

    /** An APK file of size bytes (placeholder content). */
    private static void apk(HttpExchange ex, long size) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, size);
        byte[] chunk = new byte[8192];
        try (OutputStream out = ex.getResponseBody()) {
            for (long left = size; left > 0; left -= chunk.length) {
                out.write(chunk, 0, (int) Math.min(left, chunk.length));
            }
        }
    }

    // ---- Wi-Fi gateway (http://{gateway}:2060) -------------------------------------------

    /** The netbar gateway that the request was sent to, by its address. */
    private JsonObject gateway(HttpExchange ex) {
        String host = String.valueOf(Wire.originalHost(ex));
        String bare = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
        for (JsonElement g : s.section("gateways")) {
            if (g.getAsJsonObject().get("gateway").getAsString().equals(bare)) {
                return g.getAsJsonObject();
            }
        }
        return null;
    }

    /** 25: the netbar behind the gateway; a gateway that isn't a netbar's answers nothing. */
    private void place(HttpExchange ex) throws IOException {
        JsonObject g = gateway(ex);
        if (g == null) {
            Wire.send(ex, 404, "");
            return;
        }
        JsonObject reply = new JsonObject();
        for (String f : new String[] {"citycode", "unitname", "mac", "unitcode", "unittype"}) {
            reply.add(f, g.get(f));
        }
        Wire.send(ex, reply);
    }

    /** 26: lets the device on when the auth service knows its mac. */
    private void applyNet(HttpExchange ex) throws IOException {
        if (gateway(ex) == null) {
            Wire.send(ex, 404, "");
            return;
        }
        JsonObject reply = new JsonObject();
        boolean known = devices.containsKey(String.valueOf(Wire.param(ex, "mac")));
        reply.addProperty("result", known ? "1" : "0");
        reply.addProperty("msg", known ? "成功" : "设备未认证，请先完成短信验证");
        Wire.send(ex, reply);
    }

    // ---- Wi-Fi auth service (http://{serviceip}) -----------------------------------------

    private static String last(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static JsonObject result(int result, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("msg", msg);
        return o;
    }

    /** 27: the city's auth service address and SMS number. */
    private void service(HttpExchange ex) throws IOException {
        String citycode = last(ex);
        for (JsonElement w : s.section("wifiservices")) {
            if (w.getAsJsonObject().get("citycode").getAsString().equals(citycode)) {
                JsonObject reply = new JsonObject();
                reply.add("serviceip", w.getAsJsonObject().get("serviceip"));
                reply.add("telephone", w.getAsJsonObject().get("telephone"));
                Wire.send(ex, reply);
                return;
            }
        }
        Wire.send(ex, result(0, "该城市未开通上网认证"));
    }

    /** 28: unitparam/{citycode}/{unitcode}: the netbar's switchcard setting. */
    private void unitParam(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().substring((AUTH + "unitparam/").length()).split("/");
        for (JsonElement g : s.section("gateways")) {
            JsonObject o = g.getAsJsonObject();
            if (p.length == 2 && o.get("citycode").getAsString().equals(p[0]) && o.get("unitcode").getAsString().equals(p[1])) {
                JsonObject reply = new JsonObject();
                reply.add("switchcard", o.get("switchcard"));
                Wire.send(ex, reply);
                return;
            }
        }
        Wire.send(ex, result(0, "场所不存在"));
    }

    /** 29: a new key for the device's mac, to be sent by SMS. */
    private void key(HttpExchange ex) throws IOException {
        String key = String.format("%06d", random.nextInt(1000000));
        JsonObject k = new JsonObject();
        k.addProperty("mac", last(ex));
        k.addProperty("confirmed", false);
        keys.put(key, k);
        JsonObject reply = new JsonObject();
        reply.addProperty("key", key);
        Wire.send(ex, reply);
    }

    /** Inbound SMS: text "6" + citycode + key sent to the city's number confirms the key. */
    private void smsInbound(HttpExchange ex) throws IOException {
        Map<String, String> p = Wire.params(ex);
        String from = p.get("from");
        for (JsonElement w : s.section("wifiservices")) {
            JsonObject o = w.getAsJsonObject();
            String prefix = "6" + o.get("citycode").getAsString();
            String text = String.valueOf(p.get("text"));
            JsonObject k = text.startsWith(prefix) ? keys.get(text.substring(prefix.length())) : null;
            if (o.get("telephone").getAsString().equals(p.get("to")) && k != null && from != null) {
                k.addProperty("confirmed", true);
                k.addProperty("phone", from);
                users.computeIfAbsent(from, f -> String.valueOf(200001 + users.size()));
                Wire.send(ex, result(1, "成功"));
                return;
            }
        }
        Wire.send(ex, result(0, "短信内容无效"));
    }

    /** 30: 1 with uid and phone once the key's SMS has come in, else 0. */
    private void validKey(HttpExchange ex) throws IOException {
        JsonObject k = keys.get(last(ex));
        if (k == null || !k.get("confirmed").getAsBoolean()) {
            Wire.send(ex, result(0, k == null ? "key 无效" : "尚未收到短信"));
            return;
        }
        String phone = k.get("phone").getAsString();
        JsonObject reply = result(1, "成功");
        reply.addProperty("uid", users.get(phone));
        reply.addProperty("phone", phone);
        Wire.send(ex, reply);
    }

    /** 31: hardware/{uid}?mac=...: registers the device of a known user. */
    private void hardware(HttpExchange ex) throws IOException {
        String uid = last(ex);
        if (!users.containsValue(uid)) {
            Wire.send(ex, result(0, "用户不存在"));
            return;
        }
        devices.put(String.valueOf(Wire.param(ex, "mac")), uid);
        Wire.send(ex, result(1, "成功"));
    }
}
