/*
 * Stand-in server part (netbarserver.NetbarServer): the netbar lists and detail of the booking
 * host, from the "netbars" and "members" sections of the state. Request 108 (nearby netbars,
 * nearest first), 106 (search by name in a city), 107 (member netbars of a cert), 110 (detail and
 * settings), 20 (scenes and rates) and 38 (membership and balance of a cert at a netbar).
 * Payloads are info = AES(BYTE_KEY2) JSON, replies envelope family A. Not the real service.
 */
package netbarserver;

import static netbarserver.Wire.num;
import static netbarserver.Wire.page;
import static netbarserver.Wire.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Registers four routes and sends each one through handle. handle decrypts info with
 * Wire.Key.BOOK, passes it to an Answer and wraps the result as a family A reply. Any
 * RuntimeException on the way, such as the IllegalArgumentException that netbar, list and member
 * throw with a Chinese message, becomes a code 0 reply carrying that message. The answers only
 * read the server's netbars and members sections. Lists filter by name substring and city, then
 * sort by distance, which only type 1 fills in; the stable sort keeps section order for types 2
 * and 3 before Wire.page cuts out the page.
 */
public class NetbarPart implements Part {

    private NetbarServer s;

    @Override
    public void register(NetbarServer s) {
        this.s = s;
        s.route("/netbar/list", ex -> handle(ex, this::list));
        s.route("/netbar/detail", ex -> handle(ex, this::detail));
        s.route("/reserve/scene", ex -> handle(ex, this::scene));
        s.route("/reserve/member/query", ex -> handle(ex, this::member));
    }

    private interface Answer {
        JsonObject answer(JsonObject q);
    }

    /** Decrypts info, answers it; a String thrown as message becomes a code 0 reply. */
    private void handle(HttpExchange ex, Answer a) throws IOException {
        JsonObject reply;
        try {
            JsonObject q = Wire.infoJson(ex, Wire.Key.BOOK);
            if (q == null) {
                throw new IllegalArgumentException("缺少 info");
            }
            reply = Wire.ok(Wire.Family.A, a.answer(q), Wire.Key.BOOK);
        } catch (RuntimeException e) {
            reply = Wire.envelope(Wire.Family.A, 0, e.getMessage(), null, Wire.Key.BOOK);
        }
        Wire.send(ex, reply);
    }

    private JsonObject netbar(String icafe) {
        for (JsonElement e : s.section("netbars")) {
            if (e.getAsJsonObject().get("icafe").getAsString().equals(icafe)) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("场所不存在");
    }

    private JsonObject membership(String icafe, String cert) {
        for (JsonElement e : s.section("members")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("icafe").getAsString().equals(icafe) && m.get("cert").getAsString().equals(cert)) {
                return m;
            }
        }
        return null;
    }

    /** Metres between two points (haversine). */
    private static int metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    /** A list row in the app's NetbarModel shape (plain fields only). */
    private JsonObject row(JsonObject bar, int distance, String cert) {
        JsonObject fun = bar.getAsJsonObject("fun");
        JsonObject r = new JsonObject();
        for (String k : new String[] {"icafe", "name", "tel", "addr", "text", "imgHead", "imgs", "ol"}) {
            if (bar.has(k)) {
                r.add(k, bar.get(k));
            }
        }
        r.addProperty("distance", distance);
        r.addProperty("openscan", fun.get("scan").getAsInt());
        r.addProperty("pay", fun.getAsJsonObject("pay").get("status").getAsInt() == 0 ? 0 : 1);
        r.addProperty("reserve", fun.getAsJsonObject("reserve").get("status").getAsInt() == 0 ? 0 : 1);
        r.addProperty("is_member", !cert.isEmpty() && membership(bar.get("icafe").getAsString(), cert) != null ? 1 : 0);
        return r;
    }

    /** 108 (type 1), 106 (type 2), 107 (type 3): one page of rows. */
    private JsonObject list(JsonObject q) {
        String type = str(q, "type");
        String name = str(q, "name");
        String city = str(q, "citycode");
        String cert = str(q, "cert");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.section("netbars")) {
            JsonObject bar = e.getAsJsonObject();
            String icafe = bar.get("icafe").getAsString();
            if (!name.isEmpty() && !bar.get("name").getAsString().contains(name)
                    || !city.isEmpty() && !bar.get("citycode").getAsString().equals(city)) {
                continue;
            }
            int distance = 0;
            switch (type) {
                case "1":
                    if (str(q, "latitude").isEmpty() || str(q, "longitude").isEmpty()) {
                        throw new IllegalArgumentException("缺少位置");
                    }
                    distance = metres(Double.parseDouble(str(q, "latitude")), Double.parseDouble(str(q, "longitude")),
                            bar.get("latitude").getAsDouble(), bar.get("longitude").getAsDouble());
                    break;
                case "2":
                    if (city.isEmpty()) {
                        throw new IllegalArgumentException("缺少城市");
                    }
                    break;
                case "3":
                    if (cert.isEmpty()) {
                        throw new IllegalArgumentException("缺少证件号");
                    }
                    if (membership(icafe, cert) == null) {
                        continue;
                    }
                    break;
                default:
                    throw new IllegalArgumentException("未知的 type " + type);
            }
            rows.add(row(bar, distance, cert));
        }
        rows.sort(Comparator.comparingInt(r -> r.get("distance").getAsInt()));
        JsonObject data = new JsonObject();
        data.add("rows", page(rows, Math.max(1, num(q, "pagesize", 10)), num(q, "pageindex", 1)));
        return data;
    }

    /** 110: images, settings and functions of a netbar. */
    private JsonObject detail(JsonObject q) {
        JsonObject bar = netbar(str(q, "icafe"));
        JsonObject data = new JsonObject();
        data.add("icafe", bar.get("icafe"));
        data.add("name", bar.get("name"));
        JsonArray imgs = new JsonArray();
        for (JsonElement url : bar.getAsJsonArray("imgs")) {
            JsonObject img = new JsonObject();
            img.add("img_url", url);
            imgs.add(img);
        }
        data.add("imgs", imgs);
        if (bar.has("setting")) {
            data.add("setting", bar.get("setting"));
        }
        data.add("fun", bar.get("fun"));
        return data;
    }

    /** 20: the scenes and the rate groups of a netbar (the app picks the grade's entries). */
    private JsonObject scene(JsonObject q) {
        JsonObject bar = netbar(str(q, "icafe"));
        JsonObject data = new JsonObject();
        data.add("scenes", bar.has("scenes") ? bar.get("scenes") : new JsonArray());
        data.add("rates", bar.has("rates") ? bar.get("rates") : new JsonArray());
        return data;
    }

    /** 38: membership, grade and balance (fen) of a cert at a netbar; non-members grade 0. */
    private JsonObject member(JsonObject q) {
        String icafe = str(q, "icafe");
        netbar(icafe);
        String cert = str(q, "cert");
        if (cert.isEmpty()) {
            throw new IllegalArgumentException("缺少证件号");
        }
        JsonObject m = membership(icafe, cert);
        JsonObject data = new JsonObject();
        data.addProperty("is_member", m == null ? 0 : 1);
        data.addProperty("grade", m == null ? 0 : m.get("grade").getAsInt());
        data.addProperty("principal", m == null ? 0 : m.get("principal").getAsInt());
        data.addProperty("give", m == null ? 0 : m.get("give").getAsInt());
        return data;
    }
}
