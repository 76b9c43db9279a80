/*
 * Stand-in for the netbar cloud (seat booking, netbar lists, sign-in, ads, payment gateway, face
 * service) that the app talks to. It is not the real service: a small HTTP server on 127.0.0.1
 * that starts from the seed data in netbar-data.json, keeps its state in memory and answers in
 * the app's wire format (see Wire). Each area of the app adds its endpoints in a Part of its own.
 * Tests and the app's start run it in-process (start(0)); main runs it on a given port.
 */
package netbarserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class NetbarServer {

    /** The areas of the server; each area adds one line here. */
    private static Part[] parts() {
        return new Part[] {
                new StatisticsPart(),
                new StartPart(),
                new MyPart(),
                new MessagePart(),
                new PasswordPart(),
                new NetbarPart(),
                new EquityPart(),
                new BookingPart(),
                new PayPart(),
                new SignInPart(),
                new AuthPart(),
                new FacePart(),
                new ScanPart(),
        };
    }

    private record Route(String host, String path, HttpHandler handler) {
    }

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final JsonObject data;
    /** Statistics uploads (request 133), as the app sent them. */
    final List<JsonObject> statistics = new CopyOnWriteArrayList<>();

    private NetbarServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        data = load(url());
        http.createContext("/", this::dispatch);
        route("/img/", this::image);
        for (Part p : parts()) {
            p.register(this);
        }
    }

    /** Starts a server with fresh seed data on port (0 = a free port). */
    public static NetbarServer start(int port) {
        try {
            NetbarServer s = new NetbarServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the netbar server on port " + port, e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The state: the seed data's sections, changed in place by the parts. */
    public JsonObject data() {
        return data;
    }

    /** One section of the state, e.g. "netbars". */
    public JsonArray section(String name) {
        return data.getAsJsonArray(name);
    }

    public List<JsonObject> statistics() {
        return List.copyOf(statistics);
    }

    /** Serves path on every host; a path ending in '/' serves everything under it. */
    public void route(String path, HttpHandler h) {
        route(null, path, h);
    }

    /** Serves path only when the app meant host (X-Original-Host, with or without its port). */
    public void route(String host, String path, HttpHandler h) {
        routes.add(new Route(host == null ? null : host.toLowerCase(Locale.ROOT), path, h));
    }

    private void dispatch(HttpExchange ex) throws IOException {
        String host = String.valueOf(Wire.originalHost(ex)).toLowerCase(Locale.ROOT);
        String bare = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
        String path = ex.getRequestURI().getPath();
        ex.setStreams(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()), null);
        Route best = null;
        for (Route r : routes) {
            boolean hostOk = r.host == null || r.host.equals(host) || r.host.equals(bare);
            boolean pathOk = r.path.endsWith("/") ? path.startsWith(r.path) : path.equals(r.path);
            if (hostOk && pathOk && (best == null || score(r) > score(best))) {
                best = r;
            }
        }
        try {
            if (best == null) {
                Wire.send(ex, 404, "{\"code\":404,\"msg\":\"no endpoint " + path + "\"}");
            } else {
                best.handler.handle(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Wire.send(ex, 500, "{\"code\":500,\"msg\":\"" + e.getClass().getSimpleName() + "\"}");
        } finally {
            ex.close();
        }
    }

    private static int score(Route r) {
        return (r.path.endsWith("/") ? 0 : 100000) + r.path.length() * 2 + (r.host == null ? 0 : 1);
    }

    /**
     * Reads the seed data. A rate entry may give "hour" (24 prices in fen, one per hour) in place
     * of the app's h0s..h23s/h0f..h23f, and may leave out "wkday" to hold on all seven days.
     * Pictures are named "{server}/img/...", served by this server itself.
     */
    private static JsonObject load(String url) throws IOException {
        try (InputStream in = NetbarServer.class.getResourceAsStream("/netbarserver/netbar-data.json")) {
            if (in == null) {
                throw new IOException("netbarserver/netbar-data.json is not on the class path");
            }
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{server}", url);
            JsonObject d = JsonParser.parseString(text).getAsJsonObject();
            for (JsonElement bar : d.getAsJsonArray("netbars")) {
                for (JsonElement group : bar.getAsJsonObject().getAsJsonArray("rates")) {
                    JsonArray out = new JsonArray();
                    for (JsonElement e : group.getAsJsonObject().getAsJsonArray("rate")) {
                        JsonObject r = e.getAsJsonObject();
                        JsonArray hour = (JsonArray) r.remove("hour");
                        for (int h = 0; hour != null && h < 24; h++) {
                            r.add("h" + h + "s", hour.get(h));
                            r.add("h" + h + "f", hour.get(h));
                        }
                        for (int day = 0; day < 7; day++) {
                            if (!r.has("wkday") || r.get("wkday").getAsInt() == day) {
                                JsonObject copy = r.deepCopy();
                                copy.addProperty("wkday", day);
                                out.add(copy);
                            }
                        }
                    }
                    group.getAsJsonObject().add("rate", out);
                }
            }
            return d;
        }
    }

    /** A picture of the seed data: one solid square, its colour taken from its name. */
    private void image(HttpExchange ex) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x3F51B5 ^ (ex.getRequestURI().getPath().hashCode() & 0x7F7F7F)));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, out.size());
        ex.getResponseBody().write(out.toByteArray());
    }

    public static void main(String[] args) {
        NetbarServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("netbar server at " + s.url());
    }
}
