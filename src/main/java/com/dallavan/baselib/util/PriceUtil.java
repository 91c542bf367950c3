/*
 * Formats amounts to two decimals, and can give the parts of "¥" plus the amount different text
 * sizes.
 */
package com.dallavan.baselib.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import java.util.Locale;

/**
 * 金额显示
 */
public class PriceUtil {

    /**
     * "¥12.50"：整数部分用 bigSize，"¥" 和小数部分用 smallSize（单位 sp）
     */
    public static CharSequence format(double amount, int smallSize, int bigSize) {
        String text = "¥" + formatPrice(amount);
        int dot = text.indexOf('.');
        SpannableString span = new SpannableString(text);
        span.setSpan(new AbsoluteSizeSpan(smallSize, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The spans split at the dot. For 12.5 the text is "¥12.50", so indexes 0–1 are small, 1–3
        // are big and 3–6 are small.
        span.setSpan(new AbsoluteSizeSpan(bigSize, true), 1, dot, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(smallSize, true), dot, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * 保留两位小数，如 "12.50"
     */
    public static String formatPrice(double amount) {
        // Locale.US makes the decimal separator a '.', which format's indexOf('.') depends on.
        return String.format(Locale.US, "%.2f", amount);
    }
}
