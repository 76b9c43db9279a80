/*
 * Stand-in server part (netbarserver.NetbarServer): the sign-in service, not the real one. SMS
 * code (request 100, /user/sms): a fresh 6-digit code per phone, written to the log as the SMS
 * would arrive (smsCode reads it back). Login (102, /user/login): checks the code and answers the
 * user's record from the "users" section, or a new user for a new phone (auth "0" until real-name
 * auth), in the auth envelope (family D). The user-keyed account requests: update (105,
 * /user/update; auth "1" only with a real-name record of that name and number, see AuthPart) and
 * removal (118, /user/cancel).
 */
package netbarserver;

import static netbarserver.Wire.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;

public class SignInPart implements Part {

    /** The codes sent, phone -> code, kept in the server's state. */
    private static final String CODES = "smscodes";
    private static final String[] PROFILE = {"name", "cert", "auth", "phone", "photo", "nickname", "sex", "birthday", "qq", "wechat", "city"};

    private final SecureRandom random = new SecureRandom();

    /** The code last sent to phone, or null. */
    public static String smsCode(NetbarServer s, String phone) {
        JsonElement code = s.data().getAsJsonObject(CODES).get(phone);
        return code == null ? null : code.getAsString();
    }

    @Override
    public void register(NetbarServer s) {
        s.data().add(CODES, new JsonObject());
        s.route("/user/sms", ex -> {
            JsonObject req = request(ex, Wire.Key.AUTH);
            String phone = req == null ? "" : str(req, "phone");
            if (!phone.matches("1[0-9]{10}")) {
                fail(ex, "手机号格式不正确");
                return;
            }
            String code = String.format("%06d", random.nextInt(1_000_000));
            s.data().getAsJsonObject(CODES).addProperty(phone, code);
            System.out.println("[sms to " + phone + "] 您的登录验证码为 " + code + "，请勿泄露。");
            Wire.send(ex, Wire.ok(Wire.Family.D, null, Wire.Key.AUTH));
        });
        s.route("/user/login", ex -> {
            JsonObject req = request(ex, Wire.Key.AUTH);
            String phone = req == null ? "" : str(req, "phone");
            String sent = smsCode(s, phone);
            if (sent == null || !sent.equals(str(req, "code"))) {
                fail(ex, "验证码错误，请重新输入");
                return;
            }
            s.data().getAsJsonObject(CODES).remove(phone);
            JsonObject user = user(s, "phone", phone);
            if (user == null) {
                user = new JsonObject();
                String userid;
                do {
                    userid = "u" + (10000 + random.nextInt(90000));
                } while (user(s, "userid", userid) != null);
                user.addProperty("userid", userid);
                user.addProperty("userKey", randomText(16));
                user.addProperty("userIv", randomText(16));
                user.addProperty("muid", "m" + (1_000_000 + random.nextInt(9_000_000)));
                user.addProperty("phone", phone);
                user.addProperty("auth", "0");
                s.section("users").add(user);
            }
            Wire.send(ex, Wire.ok(Wire.Family.D, user, Wire.Key.AUTH));
        });
        s.route("/user/update", ex -> {
            JsonObject user = user(s, "userid", Wire.param(ex, "userid"));
            JsonObject req = user == null ? null : request(ex, key(user));
            if (req == null) {
                fail(ex, "用户信息无效");
                return;
            }
            if ("1".equals(str(req, "auth")) && AuthPart.record(s, null, str(req, "cert"), str(req, "name")) == null) {
                fail(ex, "未查到该姓名和证件号的实名信息");
                return;
            }
            for (String field : PROFILE) {
                if (req.has(field)) {
                    user.add(field, req.get(field));
                }
            }
            Wire.send(ex, Wire.ok(Wire.Family.B, null, key(user)));
        });
        s.route("/user/cancel", ex -> {
            JsonObject user = user(s, "userid", Wire.param(ex, "userid"));
            JsonObject req = user == null ? null : request(ex, key(user));
            if (req == null || !str(user, "phone").equals(str(req, "phone"))) {
                fail(ex, "用户信息无效");
                return;
            }
            s.section("users").remove(user);
            Wire.send(ex, Wire.ok(Wire.Family.B, null, key(user)));
        });
    }

    static JsonObject user(NetbarServer s, String field, String value) {
        for (JsonElement e : s.section("users")) {
            if (value != null && value.equals(str(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static Wire.Key key(JsonObject user) {
        return Wire.Key.of(str(user, "userKey"), str(user, "userIv"));
    }

    /** The info parameter decrypted with k, or null when it is absent or not readable. */
    private static JsonObject request(HttpExchange ex, Wire.Key k) throws IOException {
        try {
            return Wire.infoJson(ex, k);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void fail(HttpExchange ex, String msg) throws IOException {
        Wire.send(ex, Wire.envelope(Wire.Family.D, 0, msg, null, Wire.Key.AUTH));
    }

    private String randomText(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) {
            b.append(chars.charAt(random.nextInt(chars.length())));
        }
        return b.toString();
    }
}
