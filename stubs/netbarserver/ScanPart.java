/*
 * Stand-in server part (netbarserver.NetbarServer): log-in at a netbar's PC by scanning its QR
 * code, not the real service. A PC's QR text is AES(BYTE_KEY) of {icafe, pc, type} (type 2 with
 * bar_ip for a direct-connect netbar); the PCs are the netbar's seats. Each netbar's "scanlogin"
 * settings give face 1 (a liveness photo is needed), pay 1 (the scan fee in fen, fee, is to be
 * paid), direct 1 (and bar_ip) and offline (PCs whose client doesn't answer). On the smclient host (form
 * field info = AES of JSON with the QR-login key, replies {code, msg, info, needface, needpay}):
 * /qrcode/scan opens a scan (state "scans") and gives its scankey; /qrcode/scanresult with cert
 * checks the key (code 0 while the PC doesn't answer, then what the scan still needs), without
 * cert logs the user in at the PC (code 2 while the PC doesn't answer); /qrcode/fee gives the scan
 * fee and the netbar's merchant. A paid scan-fee order (tradetype 5, of PayPart) counts once.
 * /auth/sn (action 1034, family D) gives a direct-connect netbar's 5-minute SN code ("sncodes").
 */
package netbarserver;

import static netbarserver.Wire.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;

public class ScanPart implements Part {

    /** The app's QR-login key and iv as AesUtils uses them: their first 16 bytes. */
    static final Wire.Key QR = Wire.Key.of("AES_KEY_PLACEHOLDER".substring(0, 16), "AES_IV_PLACEHOLDER".substring(0, 16));
    private static final String SCANS = "scans";
    private static final String SN_CODES = "sncodes";

    private final SecureRandom random = new SecureRandom();
    private NetbarServer s;

    /** The text of the QR code on PC pc of netbar icafe. */
    public static String qrText(NetbarServer s, String icafe, String pc) {
        JsonObject bar = find(s, "netbars", "icafe", icafe);
        JsonObject set = settings(bar);
        JsonObject q = new JsonObject();
        q.addProperty("icafe", icafe);
        q.addProperty("pc", pc);
        q.addProperty("type", flag(set, "direct") ? 2 : 1);
        if (set.has("bar_ip")) {
            q.add("bar_ip", set.get("bar_ip"));
        }
        return Wire.encrypt(q.toString(), Wire.Key.AUTH);
    }

    @Override
    public void register(NetbarServer s) {
        this.s = s;
        for (String name : new String[] {SCANS, SN_CODES}) {
            if (!s.data().has(name)) {
                s.data().add(name, new JsonArray());
            }
        }
        s.route("/qrcode/scan", ex -> answer(ex, this::scan));
        s.route("/qrcode/scanresult", ex -> answer(ex, q -> q.has("cert") ? check(q) : online(q)));
        s.route("/qrcode/fee", ex -> answer(ex, this::fee));
        s.route("/auth/sn", this::sn);
    }

    private interface Answer {
        JsonObject answer(JsonObject q);
    }

    private void answer(HttpExchange ex, Answer a) throws IOException {
        JsonObject reply;
        try {
            JsonObject q = Wire.infoJson(ex, QR);
            if (q == null) {
                throw new IllegalArgumentException("缺少 info");
            }
            synchronized (s.data()) {
                reply = a.answer(q);
            }
        } catch (RuntimeException e) {
            reply = reply(-1, e.getMessage(), null);
        }
        Wire.send(ex, reply);
    }

    /** /qrcode/scan: a new scan of the QR text by the user, with what it still needs. */
    private JsonObject scan(JsonObject q) {
        JsonObject user = user(q);
        JsonObject code;
        try {
            code = JsonParser.parseString(Wire.decrypt(str(q, "qrcode"), Wire.Key.AUTH)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("二维码无效");
        }
        JsonObject bar = find(s, "netbars", "icafe", str(code, "icafe"));
        JsonObject seat = bar == null ? null : find(bar.getAsJsonArray("seats"), "seat", str(code, "pc"));
        if (seat == null) {
            throw new IllegalArgumentException("二维码无效");
        }
        if (bar.getAsJsonObject("fun").get("scan").getAsInt() == 0) {
            throw new IllegalArgumentException("当前场所没有开通扫码上机");
        }
        if (!str(bar, "citycode").startsWith(str(q, "citycode"))) {
            throw new IllegalArgumentException("该场所不在当前城市");
        }
        if (seat.has("blogin") && seat.get("blogin").getAsBoolean() && !str(user, "cert").equals(str(seat, "login_cert"))) {
            throw new IllegalArgumentException("该电脑正在使用中");
        }
        JsonObject set = settings(bar);
        JsonObject scan = new JsonObject();
        scan.addProperty("scankey", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
        scan.addProperty("icafe", str(bar, "icafe"));
        scan.addProperty("pc", str(seat, "seat"));
        scan.addProperty("phone", str(user, "phone"));
        scan.addProperty("cert", str(user, "cert"));
        scan.addProperty("needface", flag(set, "face") && !("1".equals(str(q, "face")) && !str(q, "photo").isEmpty()));
        scan.addProperty("needpay", flag(set, "pay") && !("1".equals(str(q, "pay")) && usePaidOrder(user, bar, scan)));
        s.section(SCANS).add(scan);
        JsonObject info = new JsonObject();
        info.addProperty("scankey", str(scan, "scankey"));
        return reply(1, "成功", info);
    }

    /** Marks the user's oldest unused paid scan-fee order at the netbar as used by scan. */
    private boolean usePaidOrder(JsonObject user, JsonObject bar, JsonObject scan) {
        for (JsonElement e : s.section(PayPart.ORDERS)) {
            JsonObject o = e.getAsJsonObject();
            JsonObject trade = find(s, PayPart.TRADES, "out_trade_no", str(o, "sn"));
            if (str(o, "userid").equals(str(user, "userid")) && str(o, "icafe").equals(str(bar, "icafe"))
                    && "5".equals(str(o, "tradetype")) && !o.has("scankey") && trade != null
                    && "TRADE_SUCCESS".equals(str(trade, "trade_status"))
                    && o.get("paymoney").getAsInt() >= settings(bar).get("fee").getAsInt()) {
                o.addProperty("scankey", str(scan, "scankey"));
                return true;
            }
        }
        return false;
    }

    /** /qrcode/scanresult with cert: the PC's answer to the scan, with what it needs. */
    private JsonObject check(JsonObject q) {
        JsonObject scan = scan(q, true);
        if (offline(scan)) {
            return reply(0, "等待电脑响应", null);
        }
        JsonObject r = reply(1, "成功", null);
        r.addProperty("needface", scan.get("needface").getAsBoolean() ? 1 : 0);
        r.addProperty("needpay", scan.get("needpay").getAsBoolean() ? 1 : 0);
        return r;
    }

    /** /qrcode/scanresult without cert: logs the scan's user in at its PC. */
    private JsonObject online(JsonObject q) {
        JsonObject scan = scan(q, false);
        if (scan.get("needface").getAsBoolean() || scan.get("needpay").getAsBoolean()) {
            throw new IllegalArgumentException(scan.get("needface").getAsBoolean() ? "未完成人脸核验" : "未支付上机费");
        }
        if (offline(scan)) {
            return reply(2, "正在上机", null);
        }
        JsonObject bar = find(s, "netbars", "icafe", str(scan, "icafe"));
        JsonObject seat = find(bar.getAsJsonArray("seats"), "seat", str(scan, "pc"));
        seat.addProperty("blogin", true);
        seat.addProperty("login_cert", str(scan, "cert"));
        scan.addProperty("online", true);
        JsonObject info = new JsonObject();
        info.addProperty("msg", "上机成功：" + str(bar, "name") + " " + str(seat, "seat") + " 号电脑");
        return reply(1, "成功", info);
    }

    /** /qrcode/fee: the scan fee of the scan's netbar and who is paid. */
    private JsonObject fee(JsonObject q) {
        JsonObject scan = scan(q, false);
        JsonObject bar = find(s, "netbars", "icafe", str(scan, "icafe"));
        JsonObject pay = bar.getAsJsonObject("fun").getAsJsonObject("pay");
        if (!str(scan, "icafe").equals(str(q, "icafe")) || !pay.has("config")) {
            throw new IllegalArgumentException("当前场所不能支付上机费");
        }
        JsonObject clientpay = pay.getAsJsonObject("config").getAsJsonObject("clientpay");
        JsonObject info = new JsonObject();
        info.add("fee", settings(bar).get("fee"));
        info.add("merchantNo", clientpay.get("merchantNo"));
        info.add("merchantName", clientpay.get("merchantName"));
        return reply(1, "成功", info);
    }

    /** /auth/sn: action 1034 {icafe, bar_ip, cert} gives a new SN code, good for 300 seconds. */
    private void sn(HttpExchange ex) throws IOException {
        JsonObject body = null;
        try {
            JsonObject req = JsonParser.parseString(Wire.info(ex, Wire.Key.AUTH, false)).getAsJsonObject();
            body = "1034".equals(str(req, "action")) ? req.getAsJsonObject("body") : null;
        } catch (RuntimeException e) {
            // answered below
        }
        JsonObject bar = body == null ? null : find(s, "netbars", "icafe", str(body, "icafe"));
        JsonObject user = body == null ? null : find(s, "users", "cert", str(body, "cert"));
        String msg = body == null ? "请求无效" : bar == null || !flag(settings(bar), "direct")
                || !str(settings(bar), "bar_ip").equals(str(body, "bar_ip")) ? "该场所不支持扫码直连"
                : user == null || !"1".equals(str(user, "auth")) ? "请先实名认证" : null;
        if (msg != null) {
            Wire.send(ex, Wire.envelope(Wire.Family.D, 0, msg, null, Wire.Key.AUTH));
            return;
        }
        JsonObject code = new JsonObject();
        code.addProperty("sn", String.format("%06d", random.nextInt(1000000)));
        code.addProperty("icafe", str(bar, "icafe"));
        code.addProperty("cert", str(user, "cert"));
        code.addProperty("expires", System.currentTimeMillis() + 300_000L);
        synchronized (s.data()) {
            s.section(SN_CODES).add(code);
        }
        JsonObject info = new JsonObject();
        info.add("sn", code.get("sn"));
        Wire.send(ex, Wire.ok(Wire.Family.D, info, Wire.Key.AUTH));
    }

    /** The verified user the request names by phone (and cert, when given). */
    private JsonObject user(JsonObject q) {
        JsonObject user = find(s, "users", "phone", str(q, "phone"));
        if (user == null || (q.has("cert") && !str(q, "cert").equals(str(user, "cert")))) {
            throw new IllegalArgumentException("用户信息无效");
        }
        if (!"1".equals(str(user, "auth"))) {
            throw new IllegalArgumentException("请先实名认证");
        }
        return user;
    }

    /** The user's scan named by scankey; a scan that is online already only when allowed. */
    private JsonObject scan(JsonObject q, boolean checkCert) {
        JsonObject user = user(q);
        JsonObject scan = find(s.section(SCANS), "scankey", str(q, "scankey"));
        if (scan == null || !str(scan, "phone").equals(str(user, "phone")) || scan.has("online")
                || checkCert && !str(scan, "cert").equals(str(q, "cert"))) {
            throw new IllegalArgumentException("scankey 无效");
        }
        return scan;
    }

    private boolean offline(JsonObject scan) {
        JsonObject set = settings(find(s, "netbars", "icafe", str(scan, "icafe")));
        return set.has("offline") && set.getAsJsonArray("offline").contains(scan.get("pc"));
    }

    private static JsonObject settings(JsonObject bar) {
        return bar != null && bar.has("scanlogin") ? bar.getAsJsonObject("scanlogin") : new JsonObject();
    }

    private static boolean flag(JsonObject set, String key) {
        return set.has(key) && set.get(key).getAsInt() != 0;
    }

    /** {code, msg[, info = AES(QR key) of info]}. */
    private static JsonObject reply(int code, String msg, JsonObject info) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        if (info != null) {
            r.addProperty("info", Wire.encrypt(info.toString(), QR));
        }
        return r;
    }

    private static JsonObject find(NetbarServer s, String section, String key, String value) {
        return find(s.section(section), key, value);
    }

    private static JsonObject find(JsonArray rows, String key, String value) {
        for (JsonElement e : rows) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
