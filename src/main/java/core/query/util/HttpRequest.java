package core.query.util;

import android.util.Log;

import com.sylania.util.HttpUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Sends form requests to the payment gateway.
 */
public class HttpRequest {

    /**
     * POSTs body (URL-encoded form text) to url and returns the reply, or "" when the request
     * fails. HttpUtil sends it to the address in the system property "netbar.server" when that
     * is set.
     */
    public static String send(String url, String body) {

        try {
            return HttpUtil.execute("POST", url, "application/x-www-form-urlencoded",
                    body.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("paycore", "gateway request failed: " + url, e);
            return "";
        }
    }
}
