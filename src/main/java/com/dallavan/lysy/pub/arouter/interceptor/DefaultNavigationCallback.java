/*
 * Handles ARouter navigation outcomes. A lost route shows a not-supported toast. An interrupted
 * route sends the user to log in or, when the user is logged in without an ID card number, to the
 * info completion page. Found and arrival outcomes are ignored.
 */
package com.dallavan.lysy.pub.arouter.interceptor;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.UserSession;
import com.dallavan.baselib.util.ToastUtil;

/**
 * 路由回调: LoginInterceptor 拦截时去登录或完善信息(同 MyFragment), 找不到路由时提示暂不支持
 */
public class DefaultNavigationCallback implements NavigationCallback {

    @Override
    public void onFound(Postcard postcard) {
    }

    @Override
    public void onLost(Postcard postcard) {
        ToastUtil.show("医院暂不支持该功能");
    }

    @Override
    public void onArrival(Postcard postcard) {
    }

    /**
     * ARouter calls this on its executor thread, so the reaction is posted to the main thread.
     */
    @Override
    public void onInterrupt(Postcard postcard) {
        // Login is checked first, so a logged-out user never reaches the ID card check. A
        // logged-in user who has an ID number gets no reaction.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!UserSession.isLogin()) {
                ToastUtil.show("请先登录");
                ARouter.getInstance().build("/account/LoginActivity").navigation();
            } else if (TextUtils.isEmpty(UserSession.getLoginUser().idcard)) {
                ToastUtil.show("证件号码还未填写，请先完善信息");
                // Sends isCanModify as true to the completion page.
                ARouter.getInstance().build("/family/CompleteInfoActivity").withBoolean("isCanModify", true).navigation();
            }
        });
    }
}
