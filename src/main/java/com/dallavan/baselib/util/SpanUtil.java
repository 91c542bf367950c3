/*
 * Returns the text as a SpannableStringBuilder with a foreground color over the characters from
 * start to end, where end is exclusive.
 */
package com.dallavan.baselib.util;

import android.support.annotation.ColorInt;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 文字着色
 */
public class SpanUtil {

    public static SpannableStringBuilder colorSpan(String text, int start, int end, @ColorInt int color) {
        SpannableStringBuilder span = new SpannableStringBuilder(text);
        // EXCLUSIVE_EXCLUSIVE leaves text that is later inserted at either edge uncolored.
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
