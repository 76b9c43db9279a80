/*
 * Stand-in server part (netbarserver.NetbarServer): equity activities, equity cards and vouchers
 * (requests 126-131, BaseActivity.getActivityList .. getVocherList, buyEquityCard). Activities,
 * cards and their vouchers come from the data file's sections activities, equitycards and
 * equityvouchers; a member's holdings are the sections cards and vouchers. A card bought (129)
 * whose trade (salesn, PayPart's state "trades") is paid adds the card and its vouchers to the
 * buyer's holdings. Not the real equity service.
 */
package netbarserver;

import static netbarserver.Wire.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

public class EquityPart implements Part {

    @Override
    public void register(NetbarServer s) {
        // 126: the activities of a netbar.
        s.route("/equity/activity/list", ex -> {
            Map<String, String> p = Wire.params(ex);
            Wire.send(ex, Wire.ok(Wire.Family.C, select(s.section("activities"), "icafe", p.get("icafe"), null, null), null));
        });
        // 127: the cards of an activity.
        s.route("/equity/card/list", ex -> {
            Map<String, String> p = Wire.params(ex);
            Wire.send(ex, Wire.ok(Wire.Family.C, select(s.section("equitycards"), "icafe", p.get("icafe"), "aid", p.get("aid")), null));
        });
        // 128: the vouchers a card holds.
        s.route("/equity/card/voucher", ex -> {
            Map<String, String> p = Wire.params(ex);
            Wire.send(ex, Wire.ok(Wire.Family.C, select(s.section("equityvouchers"), "ecid", p.get("ecid"), null, null), null));
        });
        // 130: a member's cards in a city, one entry per netbar; a muid no user holds is refused.
        s.route("/equity/member/card", ex -> {
            Map<String, String> p = Wire.params(ex);
            if (select(s.section("users"), "muid", p.get("muid"), null, null).isEmpty()) {
                Wire.send(ex, Wire.envelope(Wire.Family.C, -1, "用户信息无效", null, null));
                return;
            }
            Map<String, JsonObject> byNetbar = new LinkedHashMap<>();
            for (JsonElement e : select(s.section("cards"), "muid", p.get("muid"), null, null)) {
                JsonObject card = e.getAsJsonObject();
                JsonObject bar = netbar(s, str(card, "icafe"));
                if (bar == null || !str(bar, "citycode").startsWith(String.valueOf(p.get("citycode")))) {
                    continue;
                }
                JsonObject group = byNetbar.computeIfAbsent(str(bar, "icafe"), k -> {
                    JsonObject g = new JsonObject();
                    g.addProperty("icafe", k);
                    g.addProperty("name", str(bar, "name"));
                    g.add("cards", new JsonArray());
                    return g;
                });
                group.getAsJsonArray("cards").add(card);
                group.addProperty("size", group.getAsJsonArray("cards").size());
            }
            JsonArray out = new JsonArray();
            byNetbar.values().forEach(out::add);
            Wire.send(ex, Wire.ok(Wire.Family.C, out, null));
        });
        // 131: a member's vouchers in a city; state 0 all, 1 used, 2 unused, 3 expired; paged; a
        // muid no user holds is refused.
        s.route("/equity/voucher/list", ex -> {
            Map<String, String> p = Wire.params(ex);
            if (select(s.section("users"), "muid", p.get("muid"), null, null).isEmpty()) {
                Wire.send(ex, Wire.envelope(Wire.Family.C, -1, "用户信息无效", null, null));
                return;
            }
            int state = Integer.parseInt(p.getOrDefault("state", "0"));
            int index = Integer.parseInt(p.getOrDefault("pageindex", "1"));
            int size = Integer.parseInt(p.getOrDefault("pagesize", "10"));
            String salesn = p.getOrDefault("salesn", "");
            String today = LocalDate.now().toString();
            JsonArray rows = new JsonArray();
            int matched = 0;
            for (JsonElement e : select(s.section("vouchers"), "muid", p.get("muid"), null, null)) {
                JsonObject v = e.getAsJsonObject().deepCopy();
                JsonObject bar = netbar(s, str(v, "icafe"));
                if (v.get("status").getAsInt() == 2 && str(v, "endtm").compareTo(today) < 0) {
                    v.addProperty("status", 3);
                }
                if (bar == null || !str(bar, "citycode").startsWith(String.valueOf(p.get("citycode")))
                        || (state != 0 && v.get("status").getAsInt() != state)
                        || (!salesn.isEmpty() && !salesn.equals(str(v, "salesn")))) {
                    continue;
                }
                if (matched++ >= (index - 1) * size && rows.size() < size) {
                    rows.add(v);
                }
            }
            JsonObject data = new JsonObject();
            data.add("rows", rows);
            Wire.send(ex, Wire.ok(Wire.Family.C, data, null));
        });
        // 129: a card bought and paid; info = AES(the user's key) of {icafe, ecid, muid, cert, salesn, payinfo}.
        s.route("/equity/card/buy", ex -> {
            Map<String, String> p = Wire.params(ex);
            JsonObject user = null;
            for (JsonElement e : select(s.section("users"), "userid", p.get("userid"), null, null)) {
                user = e.getAsJsonObject();
            }
            JsonObject buy;
            try {
                buy = user == null ? null : Wire.infoJson(ex, Wire.Key.of(str(user, "userKey"), str(user, "userIv")));
            } catch (RuntimeException e) {
                buy = null;
            }
            if (buy == null) {
                Wire.send(ex, Wire.envelope(Wire.Family.C, -1, "用户信息无效", null, null));
                return;
            }
            JsonArray cards = select(s.section("equitycards"), "ecid", str(buy, "ecid"), "icafe", str(buy, "icafe"));
            String salesn = str(buy, "salesn");
            if (cards.isEmpty() || salesn.isEmpty()) {
                Wire.send(ex, Wire.envelope(Wire.Family.C, -1, "权益卡不存在", null, null));
                return;
            }
            JsonArray trades = select(s.section(PayPart.TRADES), "out_trade_no", salesn, null, null);
            if (trades.isEmpty() || !"TRADE_SUCCESS".equals(str(trades.get(0).getAsJsonObject(), "trade_status"))) {
                Wire.send(ex, Wire.envelope(Wire.Family.C, -1, "订单未支付", null, null));
                return;
            }
            if (!select(s.section("cards"), "salesn", salesn, null, null).isEmpty()) {
                Wire.send(ex, Wire.envelope(Wire.Family.C, 0, "该订单已购买", null, null));
                return;
            }
            JsonObject card = cards.get(0).getAsJsonObject();
            JsonObject bar = netbar(s, str(card, "icafe"));
            JsonObject held = new JsonObject();
            held.addProperty("muid", str(user, "muid"));
            held.addProperty("ecid", str(card, "ecid"));
            held.addProperty("salesn", salesn);
            held.addProperty("stm", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            held.addProperty("name", str(card, "name"));
            held.addProperty("photo", str(card, "photo"));
            held.addProperty("icafe", str(card, "icafe"));
            held.add("net", card.get("net"));
            held.add("discount", card.get("discount"));
            s.section("cards").add(held);
            LocalDate today = LocalDate.now();
            int n = 0;
            for (JsonElement e : select(s.section("equityvouchers"), "ecid", str(card, "ecid"), null, null)) {
                JsonObject kind = e.getAsJsonObject();
                for (int i = 0; i < kind.get("amount").getAsInt(); i++) {
                    JsonObject v = new JsonObject();
                    v.addProperty("muid", str(user, "muid"));
                    v.addProperty("cpid", str(kind, "cpid"));
                    v.addProperty("cpsn", salesn + "-" + (++n));
                    v.addProperty("starttm", today.toString());
                    v.addProperty("endtm", today.plusDays(kind.get("expdays").getAsInt()).toString());
                    v.addProperty("usetm", "");
                    v.addProperty("name", str(kind, "name"));
                    v.addProperty("status", 2);
                    v.addProperty("photo", str(kind, "photo"));
                    v.add("cptype", kind.get("type"));
                    v.addProperty("icafe", str(card, "icafe"));
                    v.add("memdayuse", kind.get("memdayuse"));
                    v.add("birthdayuse", kind.get("birthdayuse"));
                    v.addProperty("wbname", bar == null ? "" : str(bar, "name"));
                    v.addProperty("ecid", str(card, "ecid"));
                    v.addProperty("salesn", salesn);
                    v.add("config", kind.get("config"));
                    s.section("vouchers").add(v);
                }
            }
            Wire.send(ex, Wire.ok(Wire.Family.C, null, null));
        });
    }

    /** The entries of section whose key1 is value1 and, when key2 is given, key2 is value2. */
    private static JsonArray select(JsonArray section, String key1, String value1, String key2, String value2) {
        JsonArray out = new JsonArray();
        for (JsonElement e : section) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, key1).equals(value1) && (key2 == null || str(o, key2).equals(value2))) {
                out.add(o);
            }
        }
        return out;
    }

    private static JsonObject netbar(NetbarServer s, String icafe) {
        JsonArray bars = select(s.section("netbars"), "icafe", icafe, null, null);
        return bars.isEmpty() ? null : bars.get(0).getAsJsonObject();
    }
}
