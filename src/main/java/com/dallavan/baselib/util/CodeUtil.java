package com.dallavan.baselib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 生成简单条码图：每个字符按 8 位画成粗细不同的竖条（仅用于展示卡号）
 */
public class CodeUtil {

    public static Bitmap createCodeBitmap(Context context, String content, int width, int height, boolean displayCode) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        if (content == null || content.isEmpty()) {
            return bitmap;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        float textSize = displayCode ? height / 4f : 0;
        float barHeight = height - textSize;
        int modules = content.length() * 8;
        float unit = width / (float) modules;
        for (int i = 0; i < modules; i++) {
            if (((content.charAt(i / 8) >> (7 - i % 8)) & 1) == 1) {
                canvas.drawRect(i * unit, 0, (i + 1) * unit, barHeight, paint);
            }
        }
        if (displayCode) {
            paint.setTextSize(textSize * 0.8f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(content, width / 2f, height - textSize * 0.2f, paint);
        }
        return bitmap;
    }
}
