/*
 * Stand-in server part (netbarserver.NetbarServer): the AI face / ID-card service that BaiDuHttp
 * calls (host aip.baidubce.com), not the real one and with no recognition model. Token (301, 310):
 * an access token for any client. ID card (303): the card's words are read from the picture
 * itself, from the QR code printed on it (lines "姓名:...", "公民身份号码:..."; zxing decodes it),
 * with the number's check character verified. Face match (302): a score from the two pictures'
 * 16x16 average hashes (the share of equal bits; the same picture scores 100).
 */
package netbarserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Serves three routes under HOST. The token route mints random tokens into the shared tokens set.
 * The OCR and match routes first check access_token against that set through tokenOk, which has
 * already sent error 110 when the check fails. Pictures arrive as MIME Base64 and are read by
 * ImageIO. OCR splits the decoded QR text at each line's first colon into words_result keys. Match
 * compares the two pictures' hashes bit by bit, so 230 equal bits of 256 give round(8984.375) /
 * 100 = 89.84.
 */
public class FacePart implements Part {

    public static final String HOST = "aip.baidubce.com";
    private static final int HASH = 16;

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    @Override
    public void register(NetbarServer s) {
        s.route(HOST, "/oauth/2.0/token", ex -> {
            Map<String, String> p = Wire.params(ex);
            JsonObject reply = new JsonObject();
            if (!"client_credentials".equals(p.get("grant_type")) || isEmpty(p.get("client_id")) || isEmpty(p.get("client_secret"))) {
                reply.addProperty("error", "invalid_client");
                reply.addProperty("error_description", "unknown client id");
                Wire.send(ex, 401, reply.toString());
                return;
            }
            String token = "24." + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            // Nothing ever removes a token from this set, so in this stub a token stays valid for
            // the whole run whatever expires_in says. Under OAuth 2.0, which the real token
            // endpoint follows, a token lapses after expires_in seconds.
            tokens.add(token);
            reply.addProperty("access_token", token);
            reply.addProperty("expires_in", 2592000);
            Wire.send(ex, reply);
        });
        s.route(HOST, "/rest/2.0/ocr/v1/idcard", ex -> {
            if (!tokenOk(ex)) {
                return;
            }
            BufferedImage card = image(Wire.params(ex).get("image"));
            if (card == null) {
                error(ex, 216201, "image format error");
                return;
            }
            JsonObject words = new JsonObject();
            String text = qrText(card);
            for (String line : text == null ? new String[0] : text.split("\n")) {
                int i = line.indexOf(':');
                if (i > 0) {
                    JsonObject w = new JsonObject();
                    w.addProperty("words", line.substring(i + 1).trim());
                    words.add(line.substring(0, i).trim(), w);
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("log_id", random.nextInt(Integer.MAX_VALUE));
            reply.addProperty("words_result_num", words.size());
            reply.add("words_result", words);
            reply.addProperty("image_status", words.size() == 0 ? "non_idcard" : "normal");
            String number = words.has("公民身份号码") ? words.getAsJsonObject("公民身份号码").get("words").getAsString() : "";
            reply.addProperty("idcard_number_type", number.isEmpty() ? -1 : numberValid(number) ? 1 : 0);
            Wire.send(ex, reply);
        });
        s.route(HOST, "/rest/2.0/face/v3/match", ex -> {
            if (!tokenOk(ex)) {
                return;
            }
            JsonArray faces;
            try {
                faces = JsonParser.parseString(Wire.body(ex)).getAsJsonArray();
            } catch (RuntimeException e) {
                faces = new JsonArray();
            }
            BufferedImage a = faces.size() == 2 ? image(str(faces.get(0), "image")) : null;
            BufferedImage b = faces.size() == 2 ? image(str(faces.get(1), "image")) : null;
            if (a == null || b == null) {
                error(ex, 222203, "image check fail");
                return;
            }
            boolean[] ha = hash(a);
            boolean[] hb = hash(b);
            int same = 0;
            for (int i = 0; i < ha.length; i++) {
                same += ha[i] == hb[i] ? 1 : 0;
            }
            JsonObject result = new JsonObject();
            result.addProperty("score", Math.round(10000.0 * same / ha.length) / 100.0);
            JsonObject reply = new JsonObject();
            reply.addProperty("error_code", 0);
            reply.addProperty("error_msg", "SUCCESS");
            reply.add("result", result);
            Wire.send(ex, reply);
        });
    }

    private boolean tokenOk(HttpExchange ex) throws IOException {
        if (tokens.contains(Wire.params(ex).get("access_token"))) {
            return true;
        }
        error(ex, 110, "Access token invalid or no longer valid");
        return false;
    }

    private static void error(HttpExchange ex, int code, String msg) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("error_code", code);
        reply.addProperty("error_msg", msg);
        Wire.send(ex, reply);
    }

    /** A picture sent as Base64 text (line breaks allowed), or null when it is none. */
    private static BufferedImage image(String base64) {
        if (isEmpty(base64)) {
            return null;
        }
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private static String qrText(BufferedImage img) {
        int w = img.getWidth();
        int h = img.getHeight();
        int[] pixels = img.getRGB(0, 0, w, h, null, 0, w);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                    Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE, DecodeHintType.CHARACTER_SET, "UTF-8")).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /** GB 11643: 17 digits and the ISO 7064 MOD 11-2 check character. */
    private static boolean numberValid(String number) {
        if (!number.matches("[0-9]{17}[0-9Xx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * weights[i];
        }
        return Character.toUpperCase(number.charAt(17)) == "10X98765432".charAt(sum % 11);
    }

    /** Average hash: the picture in 16x16 cells of mean grey, each brighter than the mean or not. */
    private static boolean[] hash(BufferedImage img) {
        double[] cells = new double[HASH * HASH];
        double mean = 0;
        for (int cy = 0; cy < HASH; cy++) {
            for (int cx = 0; cx < HASH; cx++) {
                int x0 = cx * img.getWidth() / HASH, x1 = Math.max(x0 + 1, (cx + 1) * img.getWidth() / HASH);
                int y0 = cy * img.getHeight() / HASH, y1 = Math.max(y0 + 1, (cy + 1) * img.getHeight() / HASH);
                double sum = 0;
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        int rgb = img.getRGB(x, y);
                        sum += 0.299 * (rgb >> 16 & 0xff) + 0.587 * (rgb >> 8 & 0xff) + 0.114 * (rgb & 0xff);
                    }
                }
                cells[cy * HASH + cx] = sum / ((x1 - x0) * (y1 - y0));
                mean += cells[cy * HASH + cx] / cells.length;
            }
        }
        boolean[] bits = new boolean[cells.length];
        for (int i = 0; i < cells.length; i++) {
            bits[i] = cells[i] > mean;
        }
        return bits;
    }

    private static String str(JsonElement e, String field) {
        return e.isJsonObject() ? Wire.str(e.getAsJsonObject(), field) : "";
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
