package com.dallavan.baselib.util;

import android.text.TextUtils;

/**
 * 字符串替换
 */
public class StringUtil {

    /** 把 src 中的 target 全部替换为 replacement；target 为空时原样返回 */
    public static String format(String src, String target, String replacement) {
        if (src == null || TextUtils.isEmpty(target)) {
            return src;
        }
        return src.replace(target, replacement);
    }
}
