/*
 * Titled activity base: after the parent's onCreate it colours the status bar, locks the screen to
 * portrait and injects ARouter route parameters, but it leaves setContentView to the subclass.
 * initToolbar and getResString are helpers a subclass calls once its layout is set.
 */
package com.dallavan.baselib.activity.base;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.R;
import com.dallavan.baselib.util.StatusBarUtil;
import com.dallavan.baselib.util.ToolbarUtils;

/**
 * 通用标题栏Activity
 *
 */

public abstract class BaseActivity extends BaseLoadingActivity {

    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // This runs for every subclass, so annotated route fields are already filled from the
        // launching intent when super.onCreate returns to the subclass.
        ARouter.getInstance().inject(this);
    }

    protected void initStatusBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.white));
            StatusBarUtil.setLightMode(getWindow());
        }
    }

    protected void initToolbar(String title) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tv_title = (TextView) findViewById(R.id.title_tv);
        ToolbarUtils.setup(this, toolbar, tv_title, title);
    }

    protected String getResString(@StringRes int strRes) {
        return getResources().getString(strRes);
    }
}
