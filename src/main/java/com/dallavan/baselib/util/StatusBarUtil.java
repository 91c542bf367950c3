/*
 * Provides helpers for drawing a page behind a transparent status bar and fitting a Toolbar to it.
 * setTranslucent lets content extend under the bar. setToolbarPadding then pushes the toolbar down
 * by getStatusBarHeight so its items clear the bar, and applyToolbar makes it the action bar with
 * back navigation. setLightMode and setDarkMode switch between dark and light status bar icons,
 * only on API 23 and above.
 */
package com.dallavan.baselib.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具
 */
public class StatusBarUtil {

    /** 透明状态栏，内容延伸到状态栏下（调用方再用 getStatusBarHeight 留出空间） */
    public static void setTranslucent(Activity activity) {
        Window window = activity.getWindow();
        // FLAG_TRANSLUCENT_STATUS would override the color set below, and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // The existing visibility flags are kept by OR-ing. LAYOUT_FULLSCREEN lays content under
        // the bar, and LAYOUT_STABLE keeps the insets steady when bars change.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's status_bar_height dimension and returns 0 when it is absent.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** 设置为 ActionBar，不显示默认标题，返回键关闭页面 */
    public static void applyToolbar(Activity activity, Toolbar toolbar) {
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity compat = (AppCompatActivity) activity;
            compat.setSupportActionBar(toolbar);
            if (compat.getSupportActionBar() != null) {
                compat.getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }
        toolbar.setNavigationOnClickListener(v -> activity.finish());
    }

    /** 透明状态栏下，给 Toolbar 加上状态栏高度的顶部内边距 */
    public static void setToolbarPadding(Activity activity, Toolbar toolbar) {
        int height = getStatusBarHeight(activity);
        ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
        // Only a fixed height is grown, because MATCH_PARENT and WRAP_CONTENT are negative values.
        // For example, a 168 px toolbar under a 72 px bar becomes 240 px tall with 72 px more top
        // padding.
        if (lp != null && lp.height > 0) {
            lp.height += height;
            toolbar.setLayoutParams(lp);
        }
        toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + height,
                toolbar.getPaddingRight(), toolbar.getPaddingBottom());
    }

    /** 浅色状态栏：深色图标 */
    public static void setLightMode(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // Only the light-status-bar bit is changed, so the layout flags set by setTranslucent
            // stay in place.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /** 深色状态栏：浅色图标 */
    public static void setDarkMode(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void setBackIcon(Toolbar toolbar, @DrawableRes int icon) {
        toolbar.setNavigationIcon(icon);
    }
}
