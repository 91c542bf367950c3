/*
 * Root of the activity chain: each instance is registered with EventBus for its whole life. A
 * CloseActivityEvent therefore finishes every live screen, and an SSOLoginEvent replaces any open
 * dialog with a non-cancelable exit prompt. Pressing the prompt's button runs logout, which clears
 * the session, broadcasts the logout and close events and opens the login screen.
 */
package com.dallavan.baselib.activity.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.UserSession;
import com.dallavan.baselib.event.CloseActivityEvent;
import com.dallavan.baselib.event.LogoutEvent;
import com.dallavan.baselib.event.SSOLoginEvent;
import com.dallavan.baselib.view.ConfirmDialog;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 订阅关闭界面和单点登录事件的公共父类
 *
 */

public abstract class BaseEventActivity extends RxAppCompatActivity {
    protected ConfirmDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog does not outlive the activity window.
        EventBus.getDefault().unregister(this);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseActivityEvent(CloseActivityEvent event) {
        finish();
    }

    /**
     * 单点登录事件，提示退出
     *
     * @param event SSOLoginEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSSOLoginEvent(SSOLoginEvent event) {
        // Dismissing first lets the isShowing guard in showExitDialog pass, so a newer message
        // always replaces an older dialog.
        if (dialog != null) {
            dialog.dismiss();
        }
        showExitDialog(event.message);
    }

    public void showExitDialog(String msg) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("退出", this::onExitClick);
        dialog = builder.create();
        dialog.show();
    }

    private void onExitClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        logout();
    }

    public void logout() {
        UserSession.clear();
        EventBus.getDefault().post(new LogoutEvent());
        // Posted from the main thread, this finishes each registered activity, this one included,
        // before the login screen is opened below, so the new screen is not among those closed.
        EventBus.getDefault().post(new CloseActivityEvent(false));
        ARouter.getInstance().build("/account/LoginActivity").navigation();
    }
}
