/*
 * Shows the logged-in user's account settings. onCreate inflates the layout, findViews fills the
 * mobile number from the user held in UserSession, and bindClicks wires three rows: two open other
 * account screens through ARouter paths, and the third only shows a toast.
 */
package com.dallavan.account.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.account.R;
import com.dallavan.baselib.UserSession;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.ToastUtil;

/**
 * 账号设置页
 */
@Route(path = "/account/AccountSettingActivity")
public class AccountSettingActivity extends BaseActivity {
    private TextView mobileTv;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_setting);
        findViews();
        bindClicks();
    }

    private void findViews() {
        initToolbar("账号设置");
        mobileTv = findViewById(R.id.mobile_tv);

        // Reads mobile straight from UserSession.getLoginUser(), so a logged-in user must exist
        // when this screen opens.
        mobileTv.setText(UserSession.getLoginUser().mobile);
    }

    private void bindClicks() {
        // Clicks are registered through ClickUtil.setOnClick. Each handler ignores the View it
        // receives and just navigates or toasts.
        ClickUtil.setOnClick(findViewById(R.id.modify_pwd_layout), v -> onModifyPwdClick(v));
        ClickUtil.setOnClick(findViewById(R.id.modify_mobile_layout), v -> onModifyMobileClick(v));
        ClickUtil.setOnClick(findViewById(R.id.account_apply_layout), v -> onApplyClick(v));
    }

    private static void onModifyPwdClick(View v) {
        ARouter.getInstance().build("/account/ModifyPwdActivity").navigation();
    }

    private static void onModifyMobileClick(View v) {
        ARouter.getInstance().build("/account/ModifyMobileActivity").navigation();
    }

    private static void onApplyClick(View v) {
        ToastUtil.show("正在开发中...");
    }
}
