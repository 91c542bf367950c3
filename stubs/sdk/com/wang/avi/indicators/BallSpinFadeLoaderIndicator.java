// Stand-in for AVLoadingIndicatorView's BallSpinFadeLoaderIndicator (com.wang.avi.indicators), which Maven Central
// does not serve: eight dots on a circle with fading alpha, drawn still.
package com.wang.avi.indicators;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.wang.avi.Indicator;

public class BallSpinFadeLoaderIndicator extends Indicator {

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float r = Math.min(b.width(), b.height()) / 10f;
        float ring = Math.min(b.width(), b.height()) / 2f - r;
        for (int i = 0; i < 8; i++) {
            double angle = Math.PI * 2 * i / 8;
            paint.setAlpha(255 - i * 25);
            canvas.drawCircle(b.exactCenterX() + (float) (ring * Math.cos(angle)),
                    b.exactCenterY() + (float) (ring * Math.sin(angle)), r, paint);
        }
    }
}
