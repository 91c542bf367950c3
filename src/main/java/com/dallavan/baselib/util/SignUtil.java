/*
 * Upper-cases the lowercase hex MD5 digest that EncryptUtil.encrypt produces.
 */
package com.dallavan.baselib.util;

import com.dallavan.baselib.utils.EncryptUtil;

/**
 * 请求签名：MD5，大写十六进制
 */
public class SignUtil {

    public static String sign(String content) {
        return EncryptUtil.encrypt(content).toUpperCase();
    }
}
