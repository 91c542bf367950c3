/*
 * Returns the current display width in pixels from the application's display metrics.
 */
package com.dallavan.baselib.util;

import com.dallavan.baselib.application.BaseApplication;

/**
 * 屏幕尺寸
 */
public class ScreenUtil {

    public static int getScreenWidth() {
        return BaseApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }
}
