/*
 * Stand-in server part (netbarserver.NetbarServer): what the app fetches at its start. The city
 * list (AppData.addressUrl, /city), the ad settings (request 123, /app/adver on the ad host) and
 * the newest app version (/app/version on the ad host), all from the seed data. Not the real
 * cloud.
 */
package netbarserver;

import com.google.gson.JsonObject;

public class StartPart implements Part {

    @Override
    public void register(NetbarServer s) {
        // The cities the app serves: plain CityModel objects in data.
        s.route("/city", ex -> Wire.send(ex, Wire.ok(Wire.Family.C, s.section("cities"), null)));
        // The ads of the three kinds (1 game entry, 2 carousel, 3 splash), data = AES(BYTE_KEY2).
        s.route("/app/adver", ex -> Wire.send(ex, Wire.ok(Wire.Family.A, s.section("ads"), Wire.Key.BOOK)));
        // {version: the newest version code, downloadurl}, plain in data.
        s.route("/app/version", ex -> {
            JsonObject version = s.data().getAsJsonObject("version");
            Wire.send(ex, Wire.ok(Wire.Family.C, version, null));
        });
    }
}
