/*
 * Stand-in server part (netbarserver.NetbarServer): the app's usage statistics upload (request
 * 133, BaseActivity.sendStatisticsMessage / firstSendMessage). It records each upload in the
 * server's state and answers with how many it holds. Not the real log service.
 */
package netbarserver;

import com.google.gson.JsonObject;

public class StatisticsPart implements Part {

    /** On the booking host (city mainfun). */
    public static final String PATH = "/app/log";

    @Override
    public void register(NetbarServer s) {
        // Form fields func, result (1 | -1), msg, icafe, userid, phone.
        s.route(PATH, ex -> {
            JsonObject upload = new JsonObject();
            Wire.params(ex).forEach(upload::addProperty);
            if (!upload.has("result") || !upload.has("func")) {
                Wire.send(ex, Wire.envelope(Wire.Family.A, 0, "缺少 result 或 func", null, Wire.Key.BOOK));
                return;
            }
            s.statistics.add(upload);
            JsonObject reply = new JsonObject();
            reply.addProperty("count", s.statistics.size());
            Wire.send(ex, Wire.ok(Wire.Family.A, reply, Wire.Key.BOOK));
        });
    }
}
