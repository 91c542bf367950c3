/*
 * Prepares a page's Toolbar in one call, doing the same steps as StatusBarUtil.applyToolbar and
 * also writing the title into its own TextView.
 */
package com.dallavan.baselib.util;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

/**
 * 标题栏设置
 */
public class ToolbarUtils {

    /** 设为 ActionBar，隐藏默认标题，标题写入 titleTv，返回键关闭页面 */
    public static void setup(Activity activity, Toolbar toolbar, TextView titleTv, String title) {
        // Activities that are not AppCompat skip the action-bar step but still get the title and
        // the back handler.
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity compat = (AppCompatActivity) activity;
            compat.setSupportActionBar(toolbar);
            if (compat.getSupportActionBar() != null) {
                compat.getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }
        // A null titleTv is accepted and simply leaves the title unset.
        if (titleTv != null) {
            titleTv.setText(title);
        }
        toolbar.setNavigationOnClickListener(v -> activity.finish());
    }
}
