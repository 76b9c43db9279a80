package com.sylania.util;

import java.math.BigDecimal;

/**
 * Money amounts: the servers count in fen, the screens show yuan.
 */
public class AmountUtil {

    /** Fen to yuan with two decimals: 1234 gives "12.34". */
    public static String changeF2Y(int fen) {
        return new BigDecimal(fen).movePointLeft(2).toPlainString();
    }
}
