/*
 * Adds a shared, lazily created loading dialog and Umeng page tracking on top of the event base.
 * Every showLoading variant funnels into showLoadingDialog(String, listener), which builds the
 * dialog once, swaps in the given cancel listener and shows the tip. onDestroy dismisses the
 * dialog.
 */
package com.dallavan.baselib.activity.base;

import android.content.Context;
import android.os.Bundle;

import com.dallavan.baselib.view.LoadingDialog;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 轻量级的父类
 * 如果不需要标题栏，选择继承此类
 *
 */
public abstract class BaseLoadingActivity extends BaseEventActivity {
    protected Context context;
    private LoadingDialog loadingDialog;
    protected LoadViewHelper loadViewHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is set only here, so code that uses it, such as the dialog and the subclasses'
        // status-bar colouring, must run after super.onCreate.
        context = this;
    }

    public void showDefaultLoading() {
        showLoading("");
    }

    public void showLoading(String tip) {
        showLoadingDialog(tip, false);
    }

    public void showLoadingDialog(String tip, boolean isCancelable) {
        // The flag reaches LoadingDialog only as either a non-null listener that does nothing or
        // null.
        if (isCancelable) {
            showLoadingDialog(tip, BaseLoadingActivity::onDialogCancel);
        } else {
            showLoadingDialog(tip, null);
        }
    }

    public void showLoadingDialog(LoadingDialog.OnLoadingCancelListener onDialogCancelListener) {
        showLoadingDialog(null, onDialogCancelListener);
    }

    public void showLoadingDialog(String tip, LoadingDialog.OnLoadingCancelListener onDialogCancelListener) {
        // Skipped while the activity is finishing, so no dialog is shown for a screen that is
        // going away.
        if (!isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog().create(context);
            }
            loadingDialog.setOnDialogCancelListener(onDialogCancelListener);
            loadingDialog.show(tip);
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private static void onDialogCancel() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end use the simple class name, so each subclass is reported as its own
        // page, and the pair in onPause must use the same name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
    }
}
