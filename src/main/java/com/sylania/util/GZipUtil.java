package com.sylania.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip for the realname request and replies. Both methods return null when the data cannot be
 * handled (an unknown charset, or bytes that are not gzip).
 */
public class GZipUtil {

    public static byte[] compress(String text, String charset) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(text.getBytes(charset));
            }
            return out.toByteArray();
        } catch (IOException e) {
            LogUtil.e("GZipUtil", "compress: " + e);
            return null;
        }
    }

    /** Unzips gzip bytes and reads them as UTF-8 text. */
    public static String uncompressToString(byte[] data) {
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = gzip.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtil.e("GZipUtil", "uncompress: " + e);
            return null;
        }
    }
}
