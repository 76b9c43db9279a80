/*
 * Stand-in server part (netbarserver.NetbarServer): payment. It is a billing stand-in, not a
 * payment service: a trade it opens stays unpaid, and nothing here can mark it paid.
 * The cloud's payment requests on the booking host (form fields info = AES(the user's key) and
 * userid; replies family B): 115 the netbar's "recharge" tiers, 119 its pay state (fun.pay.status),
 * 113/116 sign a text with the partner key YOUR_PARTNER_ID.pfx, 134 records a recharge order
 * (state "payOrders", which 135 lists), 120 credits a paid trade to the membership (state
 * "members"), 121 tells its outcome, 136 marks a paid order done. The Ysepay gateway (family I;
 * both hosts serve /gateway.do): openapi.ysepay.com opens a trade (114, state "trades"; its
 * cashier page, /cashier on the made-up host cashier.ysepay.example, shows the trade),
 * search.ysepay.com queries one (117); each checks the request's signature with the key's
 * public half.
 */
package netbarserver;

import static netbarserver.Wire.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayPart implements Part {

    public static final String TRADES = "trades";
    public static final String ORDERS = "payOrders";
    static final String GATEWAY = "openapi.ysepay.com";
    static final String SEARCH = "search.ysepay.com";
    static final String CASHIER = "https://cashier.ysepay.example/cashier?trade_no=";
    private static final String PASSWORD = "netbar-standin";

    private final AtomicInteger tradeCount = new AtomicInteger();
    private NetbarServer s;

    private interface Answer {
        JsonElement answer(JsonObject q, JsonObject user);
    }

    @Override
    public void register(NetbarServer s) {
        this.s = s;
        for (String name : new String[] {TRADES, ORDERS}) {
            if (!s.data().has(name)) {
                s.data().add(name, new JsonArray());
            }
        }
        s.route("/pay/detail", ex -> user(ex, (q, u) -> {
            JsonObject bar = netbar(str(q, "icafe"));
            return bar.has("recharge") ? bar.get("recharge") : new JsonArray();
        }));
        s.route("/pay/state", ex -> user(ex, (q, u) -> {
            JsonObject state = new JsonObject();
            state.add("status", netbar(str(q, "icafe")).getAsJsonObject("fun").getAsJsonObject("pay").get("status"));
            return state;
        }));
        s.route("/pay/sign", ex -> user(ex, this::sign));
        s.route("/pay/sign/order", ex -> user(ex, this::sign));
        s.route("/pay/order/create", ex -> user(ex, this::order));
        s.route("/pay/notify", ex -> user(ex, this::notify));
        s.route("/pay/result", ex -> user(ex, (q, u) -> {
            if (find(TRADES, "uuid", str(q, "uuid")) == null) {
                throw new IllegalArgumentException("查询不到充值记录");
            }
            return null;
        }));
        s.route("/pay/order/update", ex -> user(ex, (q, u) -> {
            JsonObject order = find(ORDERS, "sn", str(q, "sn"));
            if (order == null) {
                throw new IllegalArgumentException("订单不存在");
            }
            paidTrade(str(q, "sn"));
            order.addProperty("payresult", 1);
            return null;
        }));
        s.route(GATEWAY, "/gateway.do", ex -> gateway(ex, this::open));
        s.route(SEARCH, "/gateway.do", ex -> gateway(ex, this::query));
        s.route("/cashier", ex -> {
            JsonObject t = find(TRADES, "trade_no", Wire.param(ex, "trade_no"));
            String page = t == null ? "交易不存在" : str(t, "subject") + " ¥" + str(t, "total_amount") + " "
                    + ("TRADE_SUCCESS".equals(str(t, "trade_status")) ? "已支付" : "待支付");
            byte[] b = ("<html><body><h3>收银台</h3><p>" + page + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
        });
    }

    /** A user-key request: info decrypted with the key of the user named by userid. */
    private void user(HttpExchange ex, Answer a) throws IOException {
        JsonObject user = find("users", "userid", Wire.param(ex, "userid"));
        if (user == null) {
            Wire.send(ex, Wire.envelope(Wire.Family.C, 0, "用户信息无效", null, null));
            return;
        }
        Wire.Key key = Wire.Key.of(str(user, "userKey"), str(user, "userIv"));
        JsonObject reply;
        try {
            JsonObject q = Wire.infoJson(ex, key);
            if (q == null) {
                throw new IllegalArgumentException("缺少 info");
            }
            synchronized (s.data()) {
                reply = Wire.ok(Wire.Family.B, a.answer(q, user), key);
            }
        } catch (RuntimeException e) {
            reply = Wire.envelope(Wire.Family.B, e instanceof Credited ? 111 : 0, e.getMessage(), null, key);
        }
        Wire.send(ex, reply);
    }

    /** Thrown by 120 for a trade that was credited before. */
    private static class Credited extends RuntimeException {
        Credited() {
            super("该订单已充值");
        }
    }

    /** 113, 116: {content} signed as the gateway expects, in the charset the content names. */
    private JsonElement sign(JsonObject q, JsonObject user) {
        String content = str(q, "content");
        if (content.isEmpty()) {
            throw new IllegalArgumentException("缺少签名内容");
        }
        Matcher m = Pattern.compile("(?:^|&)charset=([^&]+)").matcher(content);
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initSign(privateKey());
            sig.update(content.getBytes(m.find() ? m.group(1) : "UTF-8"));
            JsonObject out = new JsonObject();
            out.addProperty("sign", Base64.getEncoder().encodeToString(sig.sign()));
            return out;
        } catch (Exception e) {
            throw new IllegalStateException("签名失败: " + e.getMessage(), e);
        }
    }

    /** 134: a recharge order, kept unpaid (payresult 0) until its trade is paid and credited. */
    private JsonElement order(JsonObject q, JsonObject user) {
        if (str(q, "sn").isEmpty()) {
            throw new IllegalArgumentException("缺少订单号");
        }
        JsonObject o = new JsonObject();
        o.addProperty("sn", str(q, "sn"));
        o.addProperty("tradeno", str(q, "tradeno"));
        o.addProperty("userid", str(user, "userid"));
        o.addProperty("icafe", str(q, "icafe"));
        o.addProperty("intime", str(q, "intime"));
        o.addProperty("tradetype", num(q, "tradetype"));
        o.addProperty("paytype", num(q, "paytype"));
        o.addProperty("paymoney", num(q, "payMoney"));
        o.addProperty("give", num(q, "give"));
        o.addProperty("payresult", 0);
        s.section(ORDERS).add(o);
        return null;
    }

    /**
     * 120: credits a paid trade once to the member's account at the netbar (a new membership for
     * tradetype 7): the amount paid, and the give of the tier of that amount.
     */
    private JsonElement notify(JsonObject q, JsonObject user) {
        JsonObject trade = paidTrade(str(q, "sn"));
        if (trade.has("uuid")) {
            throw new Credited();
        }
        String icafe = str(q, "icafe");
        int paid = new BigDecimal(str(trade, "total_amount")).movePointRight(2).intValue();
        int give = 0;
        for (JsonElement tier : netbar(icafe).getAsJsonArray("recharge")) {
            if (tier.getAsJsonObject().get("cash").getAsInt() == paid) {
                give = tier.getAsJsonObject().get("give").getAsInt();
            }
        }
        JsonObject member = null;
        for (JsonElement e : s.section("members")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "icafe").equals(icafe) && str(m, "cert").equals(str(user, "cert"))) {
                member = m;
            }
        }
        if (member == null) {
            if (!"7".equals(str(q, "tradetype"))) {
                throw new IllegalArgumentException("您不是该场所会员");
            }
            member = new JsonObject();
            member.addProperty("icafe", icafe);
            member.addProperty("cert", str(user, "cert"));
            member.addProperty("grade", 1);
            member.addProperty("principal", 0);
            member.addProperty("give", 0);
            s.section("members").add(member);
        }
        member.addProperty("principal", member.get("principal").getAsInt() + paid);
        member.addProperty("give", member.get("give").getAsInt() + give);
        trade.addProperty("uuid", UUID.randomUUID().toString());
        JsonObject order = find(ORDERS, "sn", str(q, "sn"));
        if (order != null) {
            order.addProperty("payresult", 1);
        }
        JsonObject out = new JsonObject();
        out.addProperty("uuid", str(trade, "uuid"));
        return out;
    }

    private JsonObject paidTrade(String outTradeNo) {
        JsonObject trade = find(TRADES, "out_trade_no", outTradeNo);
        if (trade == null || !"TRADE_SUCCESS".equals(str(trade, "trade_status"))) {
            throw new IllegalArgumentException("订单未支付");
        }
        return trade;
    }

    // ---- gateway -----------------------------------------------------------------------------

    /** A gateway request: the form's signature checked, then answered as {method}_response. */
    private void gateway(HttpExchange ex, Answer a) throws IOException {
        Map<String, String> form = new TreeMap<>(Wire.params(ex));
        String method = form.getOrDefault("method", "");
        JsonObject response;
        try {
            if (!verify(form)) {
                throw new IllegalArgumentException("验签失败");
            }
            JsonObject biz = JsonParser.parseString(form.getOrDefault("biz_content", "{}")).getAsJsonObject();
            biz.addProperty("method", method);
            synchronized (s.data()) {
                response = a.answer(biz, null).getAsJsonObject();
            }
            response.addProperty("code", "10000");
            response.addProperty("msg", "Success");
        } catch (RuntimeException e) {
            response = new JsonObject();
            response.addProperty("code", "40004");
            response.addProperty("msg", "Business Failed");
            response.addProperty("sub_msg", e.getMessage());
        }
        Wire.send(ex, Wire.ysepay(method, response));
    }

    /** 114: opens an unpaid trade for ysepay.online.sdkpay (a cashier page) or mobile.controls.pay (a tn). */
    private JsonElement open(JsonObject biz, JsonObject none) {
        String method = str(biz, "method");
        if (!method.equals("ysepay.online.sdkpay") && !method.equals("ysepay.online.mobile.controls.pay")) {
            throw new IllegalArgumentException("不支持的接口 " + method);
        }
        if (str(biz, "out_trade_no").isEmpty() || str(biz, "total_amount").isEmpty()) {
            throw new IllegalArgumentException("缺少订单号或金额");
        }
        JsonObject trade = new JsonObject();
        for (String k : new String[] {"out_trade_no", "subject", "total_amount", "seller_id", "shopdate"}) {
            trade.addProperty(k, str(biz, k));
        }
        trade.addProperty("trade_no", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + String.format("%06d", tradeCount.incrementAndGet()));
        trade.addProperty("trade_status", "WAIT_BUYER_PAY");
        s.section(TRADES).add(trade);
        JsonObject out = new JsonObject();
        out.addProperty("out_trade_no", str(trade, "out_trade_no"));
        out.addProperty("trade_no", str(trade, "trade_no"));
        if (method.equals("ysepay.online.sdkpay")) {
            JsonObject info = new JsonObject();
            info.addProperty("alipay_token_id", CASHIER + str(trade, "trade_no"));
            out.addProperty("pay_info", info.toString());
        } else {
            out.addProperty("tn", "TN" + str(trade, "trade_no"));
        }
        return out;
    }

    /** 117: the state of the trade named by out_trade_no. */
    private JsonElement query(JsonObject biz, JsonObject none) {
        JsonObject trade = find(TRADES, "out_trade_no", str(biz, "out_trade_no"));
        if (trade == null || !str(biz, "method").equals("ysepay.online.trade.query")) {
            throw new IllegalArgumentException("交易不存在");
        }
        JsonObject out = new JsonObject();
        for (String k : new String[] {"out_trade_no", "trade_no", "trade_status", "total_amount"}) {
            out.addProperty(k, str(trade, k));
        }
        return out;
    }

    /** The form's sign over its other non-empty fields in name order, with the key's public half. */
    private static boolean verify(Map<String, String> form) {
        StringBuilder content = new StringBuilder();
        form.forEach((k, v) -> {
            if (!k.equals("sign") && !v.isEmpty()) {
                content.append(content.length() > 0 ? "&" : "").append(k).append('=').append(v);
            }
        });
        try (InputStream in = PayPart.class.getResourceAsStream("/netbarserver/YOUR_PARTNER_ID-public.pem")) {
            String pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII).replaceAll("-----[^-]+-----|\\s", "");
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(pem)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(content.toString().getBytes(form.getOrDefault("charset", "UTF-8")));
            return sig.verify(Base64.getMimeDecoder().decode(form.getOrDefault("sign", "")));
        } catch (Exception e) {
            return false;
        }
    }

    private static PrivateKey privateKey() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = PayPart.class.getResourceAsStream("/netbarserver/YOUR_PARTNER_ID.pfx")) {
            ks.load(in, PASSWORD.toCharArray());
        }
        return (PrivateKey) ks.getKey(ks.aliases().nextElement(), PASSWORD.toCharArray());
    }

    // ---- state -------------------------------------------------------------------------------

    private JsonObject netbar(String icafe) {
        JsonObject bar = find("netbars", "icafe", icafe);
        if (bar == null) {
            throw new IllegalArgumentException("场所不存在");
        }
        return bar;
    }

    private JsonObject find(String section, String key, String value) {
        for (JsonElement e : s.section(section)) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int num(JsonObject o, String key) {
        String v = str(o, key);
        return v.isEmpty() ? 0 : new BigDecimal(v).intValue();
    }
}
