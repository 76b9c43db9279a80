package core.query;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * The entities of a gateway request.
 */
public class EntityMap {

    /**
     * The trade query's business content, sent as JSON in the "biz_content" parameter.
     */
    public static class ContentEntity {

        public String out_trade_no;

        public String shopdate;

        public String trade_no;
    }

    /**
     * The request's parameters, kept sorted by name as the gateway's signature needs.
     */
    public static class RequestEntity {

        private final Map<String, String> params = new TreeMap<>();

        public RequestEntity() {
        }

        public void putParams(String key, String value) {
            params.put(key, value);
        }

        /**
         * The text that is signed: every non-empty parameter but "sign", as name=value joined by
         * '&', in name order, not encoded.
         */
        public String getPreSignString() {
            return getEntityString(false, true);
        }

        /**
         * The parameters as name=value joined by '&', in name order, leaving out empty values.
         * encode URL-encodes the values in the request's "charset" (UTF-8 when none); withoutSign
         * leaves out "sign".
         */
        public String getEntityString(boolean encode, boolean withoutSign) {

            String charset = TextUtils.isEmpty(params.get("charset")) ? "UTF-8" : params.get("charset");

            StringBuilder entity = new StringBuilder();

            for (Map.Entry<String, String> param : params.entrySet()) {

                if (TextUtils.isEmpty(param.getValue()) || (withoutSign && "sign".equals(param.getKey()))) {
                    continue;
                }

                if (entity.length() > 0) {
                    entity.append('&');
                }

                entity.append(param.getKey()).append('=');

                try {
                    entity.append(encode ? URLEncoder.encode(param.getValue(), charset) : param.getValue());
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalArgumentException("charset " + charset, e);
                }
            }

            return entity.toString();
        }
    }
}
