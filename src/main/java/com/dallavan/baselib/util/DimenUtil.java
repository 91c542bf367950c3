/*
 * Converts dimension resources and dp values to pixels using the application's resources.
 */
package com.dallavan.baselib.util;

import android.support.annotation.DimenRes;

import com.dallavan.baselib.application.BaseApplication;

/**
 * 尺寸资源转换为像素
 */
public class DimenUtil {

    public static int getDimen(@DimenRes int dimenRes) {
        return BaseApplication.getInstance().getResources().getDimensionPixelSize(dimenRes);
    }

    public static int dp2px(float dp) {
        float density = BaseApplication.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, which
        // becomes 5.
        return (int) (dp * density + 0.5f);
    }
}
