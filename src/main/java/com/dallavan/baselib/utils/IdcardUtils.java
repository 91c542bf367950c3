/*
 * Validates mainland resident ID numbers and reads the birth date and sex from them. A 15-digit
 * number has a six-digit birth date taken to be in the 1900s. An 18-digit number carries an
 * eight-digit date and a check character at the end.
 */
package com.dallavan.baselib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 居民身份证号：18 位（含校验位）与旧 15 位
 */
public class IdcardUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECKS = "10X98765432";

    public static boolean isValid(String idcard) {
        if (idcard == null) {
            return false;
        }
        if (idcard.matches("\\d{15}")) {
            return isDate("19" + idcard.substring(6, 12));
        }
        // An 18-digit number must be 17 digits followed by a digit or X, with a real date at
        // indexes 6–13.
        if (!idcard.matches("\\d{17}[\\dXx]") || !isDate(idcard.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idcard.charAt(i) - '0') * WEIGHTS[i];
        }
        // The expected check character is CHECKS at the weighted sum mod 11. A remainder of 2
        // requires 'X', and a lowercase 'x' is also accepted.
        return CHECKS.charAt(sum % 11) == Character.toUpperCase(idcard.charAt(17));
    }

    /** 出生日期 "yyyy-MM-dd" */
    public static String getBirthday(String idcard) {
        // No validation is done here, so callers need a number that isValid accepted, or substring
        // may throw.
        String date = idcard.length() == 15 ? "19" + idcard.substring(6, 12) : idcard.substring(6, 14);
        return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
    }

    /** "男" 或 "女"：顺序码末位奇数为男 */
    public static String getSex(String idcard) {
        char c = idcard.length() == 15 ? idcard.charAt(14) : idcard.charAt(16);
        return (c - '0') % 2 == 1 ? "男" : "女";
    }

    private static boolean isDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Strict parsing rejects impossible dates such as month 13 instead of rolling them into
        // the next year.
        format.setLenient(false);
        try {
            format.parse(yyyyMMdd);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
