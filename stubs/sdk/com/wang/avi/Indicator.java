// Stand-in for AVLoadingIndicatorView's Indicator (com.wang.avi.Indicator), which Maven Central does not serve:
// a plain Drawable base with a paint colour; no animation.
package com.wang.avi;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public abstract class Indicator extends Drawable {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Indicator() {
        paint.setColor(0xFFFFFFFF);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
