/*
 * Checks an 18-character ID number in a fixed order. It returns "1", or the reason from the first
 * check that fails: length, 17 leading digits, region prefix, the birth date in characters 6 to
 * 13, and then the weighted check character.
 */
package com.sylania.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks an 18-character resident ID number: region, date of birth and the ISO 7064 MOD 11-2
 * check character (GB 11643).
 */
public class IDCardUtil {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";
    private static final String PROVINCES =
            ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,50,51,52,53,54,61,62,63,64,65,71,81,82,91,";

    /** "1" when the number is valid, otherwise the reason it is not. */
    public static String IDCardValidate(String id) {
        if (id == null || id.length() != 18) {
            return "身份证号码长度应该为18位";
        }
        String body = id.substring(0, 17);
        if (!body.matches("[0-9]{17}")) {
            return "身份证号码前17位都应为数字";
        }
        // The commas around the prefix make it match only a whole two-digit entry of PROVINCES.
        if (!PROVINCES.contains("," + id.substring(0, 2) + ",")) {
            return "身份证地区编码错误";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // With non-lenient parsing, an impossible day such as the 30th of February throws instead
        // of rolling into March.
        format.setLenient(false);
        try {
            Date birth = format.parse(id.substring(6, 14));
            if (birth.after(new Date()) || Integer.parseInt(id.substring(6, 10)) < 1900) {
                return "身份证生日不在有效范围";
            }
        } catch (ParseException e) {
            return "身份证生日无效";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * WEIGHTS[i];
        }
        // The weighted sum mod 11 picks the expected character, so a remainder of 2 requires 'X'.
        // Upper-casing also accepts a lowercase x.
        if (Character.toUpperCase(id.charAt(17)) != CHECK_CHARS.charAt(sum % 11)) {
            return "身份证校验码错误，不是合法的身份证号码";
        }
        return "1";
    }
}
