package com.sylania.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 text to the UTF-8 string it holds (the seat map layout).
 */
public class Base64Decoder {

    public static String decode(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
