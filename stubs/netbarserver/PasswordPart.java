/*
 * Stand-in server part (netbarserver.NetbarServer): the PC login password of each cert, from the
 * data file's "pcpasswords" section (cert, bound phone, password, netbar, date). Request 122 on
 * the city's ip host reads it; /changepwd/v1 on the city's mainfun host checks the old password
 * (action "1", request 41) and stores a new one (action "2", request 42). Not the real service.
 */
package netbarserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

public class PasswordPart implements Part {

    public static final String PASSWORD = "/appmsg/api/password/";
    public static final String CHANGE = "/changepwd/v1";

    @Override
    public void register(NetbarServer s) {
        // GET /appmsg/api/password/{cert}/{phone}: flag 1 with the password, -1 no such cert,
        // -2 the phone is not the one bound to it.
        s.route(PASSWORD, ex -> {
            String[] parts = ex.getRequestURI().getPath().substring(PASSWORD.length()).split("/");
            JsonObject reply = new JsonObject();
            synchronized (s) {
                JsonObject r = record(s, parts[0]);
                if (r == null) {
                    reply.addProperty("flag", -1);
                } else if (parts.length < 2 || !parts[1].equals(r.get("phone").getAsString())) {
                    reply.addProperty("flag", -2);
                } else {
                    reply.addProperty("flag", 1);
                    reply.add("password", r.get("password"));
                    reply.add("netbar_name", r.get("netbar_name"));
                    reply.add("password_date", r.get("password_date"));
                }
            }
            Wire.send(ex, reply);
        });
        // info = AES(BYTE_KEY2) of {action, body:{area, cert, oldpwd | newpwd}}; reply {code, msg}.
        s.route(CHANGE, ex -> {
            JsonObject q;
            try {
                q = Wire.infoJson(ex, Wire.Key.BOOK);
            } catch (RuntimeException e) {
                q = null;
            }
            if (q == null) {
                Wire.send(ex, Wire.envelope(Wire.Family.C, 0, "info 无法解密", null, null));
                return;
            }
            String action = q.get("action").getAsString();
            JsonObject body = q.getAsJsonObject("body");
            synchronized (s) {
                JsonObject r = record(s, body.get("cert").getAsString());
                if (r == null) {
                    Wire.send(ex, Wire.envelope(Wire.Family.C, 0, "未查询到数据，请先到吧台绑定", null, null));
                } else if (action.equals("1")) {
                    boolean same = r.get("password").getAsString().equals(body.get("oldpwd").getAsString());
                    Wire.send(ex, Wire.envelope(Wire.Family.C, same ? 1 : 0, same ? "验证通过" : "原密码错误", null, null));
                } else if (action.equals("2")) {
                    r.add("password", body.get("newpwd"));
                    r.addProperty("password_date", LocalDate.now().toString());
                    Wire.send(ex, Wire.envelope(Wire.Family.C, 1, "修改成功", null, null));
                } else {
                    Wire.send(ex, Wire.envelope(Wire.Family.C, 0, "未知操作", null, null));
                }
            }
        });
    }

    private static JsonObject record(NetbarServer s, String cert) {
        for (JsonElement e : s.section("pcpasswords")) {
            if (e.getAsJsonObject().get("cert").getAsString().equals(cert)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
