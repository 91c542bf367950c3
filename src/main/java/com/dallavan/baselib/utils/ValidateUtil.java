/*
 * Checks that a phone number is exactly the digit 1 followed by ten more digits.
 */
package com.dallavan.baselib.utils;

/**
 * 输入校验
 */
public class ValidateUtil {

    /** 11 位、以 1 开头的手机号 */
    public static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }
}
