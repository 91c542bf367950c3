/*
 * Draws a CODE_128 barcode for the given text into a new white bitmap of the requested size, and
 * can print the text under the bars. The barcode is encoded into a BitMatrix sized to the bar area
 * and then copied pixel by pixel into the bitmap.
 */
package com.dallavan.baselib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

/**
 * 生成 CODE_128 条码图（用于展示卡号）
 */
public class CodeUtil {

    public static Bitmap createCodeBitmap(Context context, String content, int width, int height, boolean displayCode) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // Null or empty content gives a blank white bitmap and nothing is encoded.
        if (content == null || content.isEmpty()) {
            return bitmap;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // When the text is shown, it takes the bottom quarter. For height 200, textSize is 50 and
        // the bars get 150 rows.
        float textSize = displayCode ? height / 4f : 0;
        int barHeight = (int) (height - textSize);
        BitMatrix matrix = new Code128Writer().encode(content, BarcodeFormat.CODE_128, width, barHeight);
        int[] pixels = new int[width * barHeight];
        for (int y = 0; y < barHeight; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, barHeight);
        if (displayCode) {
            paint.setTextSize(textSize * 0.8f);
            paint.setTextAlign(Paint.Align.CENTER);
            // The font is 80% of the text band, and the baseline sits 20% of the band above the
            // bottom edge.
            canvas.drawText(content, width / 2f, height - textSize * 0.2f, paint);
        }
        return bitmap;
    }
}
