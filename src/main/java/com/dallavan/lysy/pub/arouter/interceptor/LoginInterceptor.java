/*
 * Gates ARouter navigation. A path listed in RoutePaths.NEED_LOGIN_PATHS goes on only when a user
 * is logged in and that user's idcard is non-empty; every other path passes straight through.
 * Blocked routes are stopped with a null cause, so the caller's navigation callback sees an
 * interruption with no exception detail.
 */
package com.dallavan.lysy.pub.arouter.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.dallavan.baselib.UserSession;
import com.dallavan.baselib.arouter.RoutePaths;

/**
 * 登录拦截器
 */
@Interceptor(priority = 3)
public class LoginInterceptor implements IInterceptor {

    private Context context;

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        if (RoutePaths.NEED_LOGIN_PATHS.contains(postcard.getPath())) {
            if (UserSession.isLogin()) {
                // A logged-in user with an empty idcard is blocked the same way as a user who is
                // not logged in.
                if (TextUtils.isEmpty(UserSession.getLoginUser().idcard)) {
                    callback.onInterrupt(null);
                } else {
                    callback.onContinue(postcard);
                }
            } else {
                callback.onInterrupt(null);
            }
        } else {
            callback.onContinue(postcard);
        }
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }
}
