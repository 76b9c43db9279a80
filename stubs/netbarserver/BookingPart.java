/*
 * Stand-in server part (netbarserver.NetbarServer): seat booking on the booking host, from the
 * "netbars", "members" and "reserveOrders" sections of the state. Requests 18 (netbars that take
 * bookings), 19/21 (member lookup through a session), 33/34 (machine states through a session),
 * 35 (seat map), 36 (seats with their scene and the rates), 22 (place an order), 23 (order
 * queries), 37 (cancel), 40 (why an order failed), 39 (the time, from this server's clock), and
 * the recharge and refund order lists 135/138 ("payOrders", "refundOrders", shared with the
 * payment part). Booking payloads are info = AES(BYTE_KEY2) JSON, or AES under 16 zero bytes
 * from the two screens that shadow that key; the reply is sealed with the key that opened the
 * request. Not the real service: the netbar's own acceptance of an order is played by this server.
 */
package netbarserver;

import static netbarserver.Wire.num;
import static netbarserver.Wire.page;
import static netbarserver.Wire.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This server decides acceptance itself. refresh runs on every order read and moves each order on.
 * A placed or waiting order is accepted ACCEPT_MS after its placetm and gets a random six-digit
 * vcode. It fails instead (status 99, with an errmsg) when any of its seats has blogin set at that
 * moment. An accepted order is settled (4) once endtm has passed.
 */
public class BookingPart implements Part {

    /** The key of BSPhotoActivity and SearchActivity, which shadow BYTE_KEY2/BYTE_IV2 with zeros. */
    static final Wire.Key ZERO = Wire.Key.of(new String(new char[16]), new String(new char[16]));
    /** How long the netbar takes to accept a new order. */
    public static final long ACCEPT_MS = 5000;
    /** Statuses of an order that still holds its seats: 已下单, 已接单, 等待接单. */
    private static final List<Integer> OPEN = List.of(0, 1, 6);
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private NetbarServer s;
    private final Map<String, String> machineSessions = new ConcurrentHashMap<>();
    private final Map<String, String[]> memberSessions = new ConcurrentHashMap<>();
    private final AtomicInteger seq = new AtomicInteger();
    private final Random random = new Random();

    /** A reply with only a code and a message (a refusal, or the failure text of request 40). */
    private static final class Msg extends RuntimeException {
        final int code;

        Msg(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private interface Answer {
        JsonObject answer(JsonObject q);
    }

    @Override
    public void register(NetbarServer s) {
        this.s = s;
        s.route("/reserve/netbar/list", ex -> booking(ex, this::netbarList));
        s.route("/netbar/member/send", ex -> booking(ex, this::memberSend));
        s.route("/netbar/member/query", ex -> booking(ex, this::memberQuery));
        s.route("/netbar/machine/send", ex -> booking(ex, this::machineSend));
        s.route("/netbar/machine/query", ex -> booking(ex, this::machineQuery));
        s.route("/netbar/seatmap", ex -> booking(ex, this::seatmap));
        s.route("/reserve/imgscene", ex -> booking(ex, this::imgscene));
        s.route("/reserve/order/create", ex -> booking(ex, this::create));
        s.route("/reserve/order/query", ex -> booking(ex, this::query));
        s.route("/reserve/order/cancel", ex -> booking(ex, this::cancel));
        s.route("/reserve/order/error", ex -> booking(ex, this::error));
        s.route("/rest/api3.do", this::time);
        s.route("/pay/order/list", ex -> userList(ex, "payOrders", "userid", "payresult"));
        s.route("/pay/refund/list", ex -> userList(ex, "refundOrders", "uid", "status"));
    }

    // ---- plumbing ------------------------------------------------------------------------------

    /** Opens info with BYTE_KEY2 or the zero key, answers it, seals the reply (family A) likewise. */
    private void booking(HttpExchange ex, Answer a) throws IOException {
        Wire.Key key = Wire.Key.BOOK;
        JsonObject reply;
        try {
            String info = Wire.param(ex, "info");
            if (info == null || info.isEmpty()) {
                throw new Msg(0, "缺少 info");
            }
            JsonObject q = null;
            for (Wire.Key k : new Wire.Key[] {Wire.Key.BOOK, ZERO}) {
                try {
                    q = JsonParser.parseString(Wire.decrypt(info, k)).getAsJsonObject();
                    key = k;
                    break;
                } catch (RuntimeException wrongKey) {
                    // try the next key
                }
            }
            if (q == null) {
                throw new Msg(0, "info 无法解密");
            }
            synchronized (s.data()) {
                reply = Wire.ok(Wire.Family.A, a.answer(q), key);
            }
        } catch (Msg m) {
            reply = Wire.envelope(Wire.Family.A, m.code, m.getMessage(), null, key);
        } catch (RuntimeException e) {
            reply = Wire.envelope(Wire.Family.A, 0, "参数错误: " + e.getMessage(), null, key);
        }
        Wire.send(ex, reply);
    }

    private static long millis(String time) {
        return LocalDateTime.parse(time, TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String format(long millis) {
        return TIME.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }

    private JsonObject netbar(String icafe) {
        for (JsonElement e : s.section("netbars")) {
            if (e.getAsJsonObject().get("icafe").getAsString().equals(icafe)) {
                return e.getAsJsonObject();
            }
        }
        throw new Msg(0, "场所不存在");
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

    /** fun.reserve.config of a netbar that takes bookings, else null. */
    private static JsonObject reserveConfig(JsonObject bar) {
        JsonObject reserve = bar.getAsJsonObject("fun").getAsJsonObject("reserve");
        return reserve.get("status").getAsInt() == 1 ? reserve.getAsJsonObject("config") : null;
    }

    // ---- netbars and members -----------------------------------------------------------------

    /** 18: the netbars of a city that take bookings (type "1": whose name holds name). */
    private JsonObject netbarList(JsonObject q) {
        String city = str(q, "citycode");
        String name = str(q, "name");
        String cert = str(q, "cert");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.section("netbars")) {
            JsonObject bar = e.getAsJsonObject();
            JsonObject config = reserveConfig(bar);
            if (config == null || !city.isEmpty() && !bar.get("citycode").getAsString().equals(city)
                    || "1".equals(str(q, "type")) && !bar.get("name").getAsString().contains(name)) {
                continue;
            }
            JsonObject r = new JsonObject();
            for (String k : new String[] {"icafe", "name", "tel", "addr"}) {
                r.add(k, bar.get(k));
            }
            r.addProperty("is_member", membership(bar.get("icafe").getAsString(), cert) == null ? 0 : 1);
            r.add("reserve", config);
            rows.add(r);
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", rows.size());
        // ReservationActivity reads the count under this spelling, the order lists under "total".
        data.addProperty("toatl", rows.size());
        data.add("rows", page(rows, num(q, "pagesize", 0), num(q, "pageindex", 1)));
        return data;
    }

    /** 19: starts a member lookup of cert at icafe; the answer is fetched with 21. */
    private JsonObject memberSend(JsonObject q) {
        netbar(str(q, "icafe"));
        String session = "ms" + seq.incrementAndGet();
        memberSessions.put(session, new String[] {str(q, "icafe"), str(q, "cert")});
        JsonObject data = new JsonObject();
        data.addProperty("session", session);
        return data;
    }

    /** 21: membership, grade (0 = none) and balance of a lookup. */
    private JsonObject memberQuery(JsonObject q) {
        String[] lookup = memberSessions.get(str(q, "session"));
        if (lookup == null) {
            throw new Msg(0, "会话不存在");
        }
        JsonObject m = membership(lookup[0], lookup[1]);
        JsonObject data = new JsonObject();
        data.addProperty("is_member", m == null ? 0 : 1);
        data.addProperty("grade", m == null ? 0 : m.get("grade").getAsInt());
        data.addProperty("principal", m == null ? 0 : m.get("principal").getAsInt());
        data.addProperty("give", m == null ? 0 : m.get("give").getAsInt());
        return data;
    }

    // ---- machines, seat map and scenes -------------------------------------------------------

    /** 33: starts a machine-state fetch of a netbar; the states are fetched with 34. */
    private JsonObject machineSend(JsonObject q) {
        netbar(str(q, "icafe"));
        String session = "mc" + seq.incrementAndGet();
        machineSessions.put(session, str(q, "icafe"));
        JsonObject data = new JsonObject();
        data.addProperty("session", session);
        return data;
    }

    /**
     * 34: each seat, reserved (1) when an open order holds it within the longest booking from now,
     * and whether someone is on it; code 2 (not done yet) for as long as the netbar's
     * "machinesPending" is true, as while its client has not reported the states.
     */
    private JsonObject machineQuery(JsonObject q) {
        String icafe = machineSessions.get(str(q, "session"));
        if (icafe == null) {
            throw new Msg(0, "会话不存在");
        }
        JsonObject bar = netbar(icafe);
        if (bar.has("machinesPending") && bar.get("machinesPending").getAsBoolean()) {
            throw new Msg(2, "任务还没执行完");
        }
        JsonObject config = reserveConfig(bar);
        long now = System.currentTimeMillis();
        long horizon = now + (config == null ? 1 : config.get("reserve_longest_mins").getAsLong()) * 60_000L;
        JsonArray machines = new JsonArray();
        for (JsonElement e : bar.getAsJsonArray("seats")) {
            JsonObject seat = e.getAsJsonObject();
            String no = seat.get("seat").getAsString();
            JsonObject m = new JsonObject();
            m.addProperty("seat", no);
            m.addProperty("reserve_status", holder(icafe, no, now, horizon) == null ? 0 : 1);
            m.add("blogin", seat.get("blogin"));
            machines.add(m);
        }
        JsonObject data = new JsonObject();
        data.add("machines", machines);
        return data;
    }

    /** 35: the seat map: base64 of the URL-encoded layout JSON, '|', the background as a data URL. */
    private JsonObject seatmap(JsonObject q) {
        JsonObject bar = netbar(str(q, "icafe"));
        JsonArray objects = new JsonArray();
        for (JsonElement e : bar.getAsJsonArray("seats")) {
            JsonObject seat = e.getAsJsonObject();
            JsonObject computer = new JsonObject();
            computer.addProperty("name", "computer");
            computer.add("angle", seat.get("angle"));
            computer.addProperty("scaleX", 1);
            computer.addProperty("scaleY", 1);
            computer.addProperty("width", 70);
            computer.addProperty("height", 50);
            computer.add("left", seat.get("left"));
            computer.add("top", seat.get("top"));
            JsonObject label = new JsonObject();
            label.addProperty("type", "text");
            label.add("text", seat.get("seat"));
            JsonArray inner = new JsonArray();
            inner.add(label);
            computer.add("objects", inner);
            objects.add(computer);
        }
        JsonObject layout = new JsonObject();
        layout.add("objects", objects);
        String encoded = URLEncoder.encode(layout.toString(), StandardCharsets.UTF_8);
        String image;
        try (InputStream in = BookingPart.class.getResourceAsStream("/netbarserver/seatmap.png")) {
            image = Base64.getEncoder().encodeToString(in.readAllBytes());
        } catch (IOException | NullPointerException e) {
            throw new Msg(0, "座位图背景缺失");
        }
        JsonObject data = new JsonObject();
        data.addProperty("seatmap", Base64.getEncoder().encodeToString(encoded.getBytes(StandardCharsets.UTF_8))
                + "|data:image/png;base64," + image);
        return data;
    }

    /** 36: area, discount and scene of each seat, and the rate groups. */
    private JsonObject imgscene(JsonObject q) {
        JsonObject bar = netbar(str(q, "icafe"));
        JsonArray scenes = new JsonArray();
        for (JsonElement e : bar.getAsJsonArray("seats")) {
            JsonObject seat = e.getAsJsonObject();
            JsonObject sc = new JsonObject();
            sc.add("seat", seat.get("seat"));
            sc.addProperty("area", seat.get("area").getAsInt());
            sc.add("discount", seat.get("discount"));
            sc.add("scene_id", seat.get("scene_id"));
            scenes.add(sc);
        }
        JsonObject data = new JsonObject();
        data.add("scenes", scenes);
        data.add("rates", bar.get("rates"));
        return data;
    }

    // ---- orders --------------------------------------------------------------------------------

    /**
     * Moves an order on with the clock: placed (0), accepted (1) or failed (99) ACCEPT_MS later,
     * settled (4) at its end.
     */
    private void refresh(JsonObject o, long now) {
        int status = o.get("status").getAsInt();
        if ((status == 0 || status == 6) && now >= millis(str(o, "placetm")) + ACCEPT_MS) {
            JsonObject bar = netbar(str(o, "icafe"));
            for (JsonElement e : o.getAsJsonArray("rmachine_orders")) {
                JsonObject seat = seat(bar, str(e.getAsJsonObject(), "seat"));
                if (seat != null && seat.get("blogin").getAsBoolean()) {
                    o.addProperty("status", 99);
                    o.addProperty("errmsg", "座位 " + seat.get("seat").getAsString() + " 已有人上机，场所未能接单");
                    return;
                }
            }
            status = 1;
            o.addProperty("status", status);
            o.addProperty("vcode", String.format("%06d", random.nextInt(1000000)));
        }
        if (status == 1 && now >= millis(str(o, "endtm"))) {
            o.addProperty("status", 4);
        }
    }

    private List<JsonObject> orders(long now) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : s.section("reserveOrders")) {
            refresh(e.getAsJsonObject(), now);
            all.add(e.getAsJsonObject());
        }
        return all;
    }

    private static JsonObject seat(JsonObject bar, String no) {
        for (JsonElement e : bar.getAsJsonArray("seats")) {
            if (e.getAsJsonObject().get("seat").getAsString().equals(no)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The open order that holds seat no of icafe for some of [from, to), else null. */
    private JsonObject holder(String icafe, String no, long from, long to) {
        for (JsonObject o : orders(System.currentTimeMillis())) {
            if (!str(o, "icafe").equals(icafe) || !OPEN.contains(o.get("status").getAsInt())
                    || millis(str(o, "btm")) >= to || millis(str(o, "endtm")) <= from) {
                continue;
            }
            for (JsonElement e : o.getAsJsonArray("rmachine_orders")) {
                if (str(e.getAsJsonObject(), "seat").equals(no)) {
                    return o;
                }
            }
        }
        return null;
    }

    private boolean free(String icafe, JsonObject seat, long from, long to, List<String> chosen) {
        String no = seat.get("seat").getAsString();
        return !seat.get("blogin").getAsBoolean() && !chosen.contains(no) && holder(icafe, no, from, to) == null;
    }

    /** 22: a member's order for seats of the map (rtype 12) or for scenes (rtype 11). */
    private JsonObject create(JsonObject q) {
        String icafe = str(q, "icafe");
        JsonObject bar = netbar(icafe);
        JsonObject config = reserveConfig(bar);
        if (config == null) {
            throw new Msg(0, "当前场所没有开通APP订座功能");
        }
        String cert = str(q, "cert");
        JsonObject member = membership(icafe, cert);
        if (member == null) {
            throw new Msg(0, "只有会员才能订座");
        }
        int tmlen = num(q, "tmlen", 0);
        int longest = config.get("reserve_longest_mins").getAsInt();
        if (tmlen <= 0 || tmlen > longest) {
            throw new Msg(0, "预留时长须在 1 到 " + longest + " 分钟之间");
        }
        long now = System.currentTimeMillis();
        long begin = millis(str(q, "btm"));
        long end = begin + tmlen * 60_000L;
        if (begin < now - 60_000L) {
            throw new Msg(0, "所选开始时间已过，请重新选择");
        }
        if (begin > now + 7 * 24 * 3_600_000L) {
            throw new Msg(0, "只能预定一周之内的座位");
        }
        int pjt = num(q, "pjt", 0);
        if (pjt > member.get("principal").getAsInt() + member.get("give").getAsInt()) {
            throw new Msg(0, "余额不足,请去吧台充值");
        }
        JsonArray wanted = q.has("scene_orders") ? q.getAsJsonArray("scene_orders") : new JsonArray();
        if (wanted.size() == 0) {
            throw new Msg(0, "请选择座位");
        }
        List<String> chosen = new ArrayList<>();
        JsonArray machines = new JsonArray();
        for (JsonElement e : wanted) {
            JsonObject w = e.getAsJsonObject();
            List<JsonObject> seats = new ArrayList<>();
            if (w.has("seat")) {
                JsonObject seat = seat(bar, str(w, "seat"));
                if (seat == null) {
                    throw new Msg(0, "座位 " + str(w, "seat") + " 不存在");
                }
                if (!free(icafe, seat, begin, end, chosen)) {
                    throw new Msg(0, "座位 " + str(w, "seat") + " 已被占用");
                }
                seats.add(seat);
            } else {
                seats = freeScene(bar, str(w, "scene_type"), str(w, "area"), begin, end, chosen);
            }
            for (JsonObject seat : seats) {
                chosen.add(seat.get("seat").getAsString());
                JsonObject m = new JsonObject();
                m.add("seat", seat.get("seat"));
                m.add("area", seat.get("area"));
                m.add("scene_id", seat.get("scene_id"));
                machines.add(m);
            }
        }
        String rsid = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(LocalDateTime.now())
                + String.format("%03d", seq.incrementAndGet() % 1000);
        JsonObject o = new JsonObject();
        o.addProperty("rsid", rsid);
        o.addProperty("icafe", icafe);
        o.addProperty("icafe_name", bar.get("name").getAsString());
        o.addProperty("cert", cert);
        o.addProperty("name", str(q, "name"));
        o.addProperty("tel", str(q, "tel"));
        o.addProperty("grade", member.get("grade").getAsInt());
        o.addProperty("rtype", num(q, "rtype", 11));
        o.addProperty("status", 0);
        o.addProperty("placetm", format(now));
        o.addProperty("btm", format(begin));
        o.addProperty("endtm", format(end));
        o.addProperty("tmlen", tmlen);
        o.addProperty("general", pjt);
        o.addProperty("pjt", pjt);
        o.addProperty("vcode", "");
        o.add("rmachine_orders", machines);
        s.section("reserveOrders").add(o);
        JsonObject data = new JsonObject();
        data.addProperty("rsid", rsid);
        return data;
    }

    /** The machines of a free scene of the type in the area. */
    private List<JsonObject> freeScene(JsonObject bar, String type, String area, long from, long to, List<String> chosen) {
        String icafe = bar.get("icafe").getAsString();
        for (JsonElement g : bar.getAsJsonArray("scenes")) {
            if (!g.getAsJsonObject().get("type").getAsString().equals(type)) {
                continue;
            }
            for (JsonElement e : g.getAsJsonObject().getAsJsonArray("scene")) {
                JsonObject scene = e.getAsJsonObject();
                if (!str(scene, "area").equals(area)) {
                    continue;
                }
                List<JsonObject> seats = new ArrayList<>();
                for (JsonElement no : scene.getAsJsonArray("machines")) {
                    JsonObject seat = seat(bar, no.getAsString());
                    if (seat != null && free(icafe, seat, from, to, chosen)) {
                        seats.add(seat);
                    }
                }
                if (!seats.isEmpty() && seats.size() == scene.getAsJsonArray("machines").size()) {
                    return seats;
                }
            }
        }
        throw new Msg(0, "所选区域已没有空闲的座位");
    }

    /**
     * 23: the orders of a cert, narrowed by icafe, rsid, status and placing time (an end at
     * midnight covers that whole day), sorted by placetm or general, one page when pagesize is set.
     */
    private JsonObject query(JsonObject q) {
        String cert = str(q, "cert");
        if (cert.isEmpty()) {
            throw new Msg(0, "缺少证件号");
        }
        String icafe = str(q, "icafe");
        String rsid = str(q, "rsid");
        String status = str(q, "status");
        String from = str(q, "tmbegin");
        String to = str(q, "tmend");
        if (to.endsWith(" 00:00:00")) {
            to = to.substring(0, 10) + " 23:59:59";
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : orders(System.currentTimeMillis())) {
            String placed = str(o, "placetm");
            if (str(o, "cert").equals(cert) && (icafe.isEmpty() || str(o, "icafe").equals(icafe))
                    && (rsid.isEmpty() || str(o, "rsid").equals(rsid))
                    && (status.isEmpty() || str(o, "status").equals(status))
                    && (from.isEmpty() || placed.compareTo(from) >= 0) && (to.isEmpty() || placed.compareTo(to) <= 0)) {
                rows.add(o);
            }
        }
        Comparator<JsonObject> order = "general".equals(str(q, "sort"))
                ? Comparator.comparingInt(o -> o.get("general").getAsInt())
                : Comparator.comparing(o -> str(o, "placetm") + str(o, "rsid"));
        rows.sort("asc".equals(str(q, "direction")) ? order : order.reversed());
        JsonObject data = new JsonObject();
        data.addProperty("total", rows.size());
        data.add("rows", page(rows, num(q, "pagesize", 0), num(q, "pageindex", 1)));
        return data;
    }

    private JsonObject order(JsonObject q) {
        for (JsonObject o : orders(System.currentTimeMillis())) {
            if (str(o, "rsid").equals(str(q, "rsid")) && str(o, "icafe").equals(str(q, "icafe"))) {
                return o;
            }
        }
        throw new Msg(0, "订单不存在");
    }

    /** 37: cancels an order that is placed, waiting or accepted (status becomes 5). */
    private JsonObject cancel(JsonObject q) {
        JsonObject o = order(q);
        if (!OPEN.contains(o.get("status").getAsInt())) {
            throw new Msg(0, "当前订单不支持撤销");
        }
        o.addProperty("status", 5);
        return new JsonObject();
    }

    /** 40: why an order failed, as the reply's msg. */
    private JsonObject error(JsonObject q) {
        JsonObject o = order(q);
        throw new Msg(1, o.has("errmsg") ? str(o, "errmsg") : "该订单没有失败信息");
    }

    /** 39: the time as the app's time service gives it, from this server's clock. */
    private void time(HttpExchange ex) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("t", String.valueOf(System.currentTimeMillis()));
        JsonObject reply = new JsonObject();
        reply.addProperty("api", "mtop.common.getTimestamp");
        reply.addProperty("v", "*");
        JsonArray ret = new JsonArray();
        ret.add("SUCCESS::接口调用成功");
        reply.add("ret", ret);
        reply.add("data", data);
        Wire.send(ex, reply);
    }

    // ---- recharge and refund orders ----------------------------------------------------------

    /**
     * 135 / 138: info = AES(userKey) {order_type: 0 all | 1 done | 2 not done, owner field,
     * page_size, page_index} with form field userid; plain data {row: [...]}, newest first.
     */
    private void userList(HttpExchange ex, String section, String owner, String doneField) throws IOException {
        JsonObject reply;
        try {
            String userid = Wire.param(ex, "userid");
            JsonObject user = null;
            for (JsonElement e : s.section("users")) {
                if (e.getAsJsonObject().get("userid").getAsString().equals(userid)) {
                    user = e.getAsJsonObject();
                }
            }
            if (user == null) {
                throw new Msg(0, "用户不存在");
            }
            JsonObject q = Wire.infoJson(ex, Wire.Key.of(str(user, "userKey"), str(user, "userIv")));
            if (q == null) {
                throw new Msg(0, "缺少 info");
            }
            String type = str(q, "order_type");
            List<JsonObject> rows = new ArrayList<>();
            synchronized (s.data()) {
                JsonArray all = s.section(section);
                for (int i = all == null ? 0 : all.size() - 1; i >= 0; i--) {
                    JsonObject o = all.get(i).getAsJsonObject();
                    boolean done = o.get(doneField).getAsInt() == 1;
                    if (str(o, owner).equals(str(q, owner))
                            && ("1".equals(type) ? done : !"2".equals(type) || !done)) {
                        rows.add(o);
                    }
                }
            }
            rows.sort(Comparator.comparing((JsonObject o) -> str(o, section.equals("payOrders") ? "intime" : "indatetm")).reversed());
            JsonObject data = new JsonObject();
            data.add("row", page(rows, num(q, "page_size", 10), num(q, "page_index", 1)));
            reply = Wire.ok(Wire.Family.C, data, null);
        } catch (Msg m) {
            reply = Wire.envelope(Wire.Family.C, m.code, m.getMessage(), null, null);
        } catch (RuntimeException e) {
            reply = Wire.envelope(Wire.Family.C, 0, "参数错误: " + e.getMessage(), null, null);
        }
        Wire.send(ex, reply);
    }
}
