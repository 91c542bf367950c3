/*
 * Masks the middle of a phone number. It keeps the first three characters, replaces indexes 3 to 6
 * with stars, and keeps everything from index 7 on.
 */
package com.dallavan.baselib.util;

/**
 * 手机号脱敏显示
 */
public class PhoneUtil {

    /** "13812345678" → "138****5678"；长度不足 11 位时原样返回 */
    public static String formatPhone(String phone) {
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
