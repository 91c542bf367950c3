/*
 * Gives a SwipeRefreshLayout the app's main color for its spinner and attaches the refresh
 * listener.
 */
package com.dallavan.baselib.util;

import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;

import com.dallavan.baselib.R;

/**
 * 下拉刷新控件的统一设置
 */
public class RefreshLayoutUtil {

    public static void setup(SwipeRefreshLayout layout, SwipeRefreshLayout.OnRefreshListener listener) {
        // The color is resolved from the layout's own context.
        layout.setColorSchemeColors(ContextCompat.getColor(layout.getContext(), R.color.main));
        layout.setOnRefreshListener(listener);
    }
}
