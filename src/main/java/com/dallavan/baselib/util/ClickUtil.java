/*
 * Wraps a click listener so that clicks on the same view less than INTERVAL milliseconds apart are
 * dropped.
 */
package com.dallavan.baselib.util;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击：同一控件 500ms 内的重复点击被忽略
 */
public class ClickUtil {

    private static final long INTERVAL = 500;

    public static void setOnClick(View view, final View.OnClickListener listener) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            // Each wrapped listener keeps its own time. Starting at -INTERVAL lets the first click
            // pass even just after boot, when elapsedRealtime is still below 500.
            private long last = -INTERVAL;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                if (now - last < INTERVAL) {
                    return;
                }
                last = now;
                listener.onClick(v);
            }
        });
    }
}
