/*
 * Binds SettingActivity's four views (account, feedback, logout and reminder controls) from a root
 * view on construction, and nulls all four in unbind. Each binding can be unbound only once.
 */
package com.dallavan.lysy.pub.activity.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavan.lysy.pub.R;

/**
 * 系统设置
 */
public class SettingActivity_ViewBinding implements Unbinder {
    private SettingActivity target;

    @UiThread
    public SettingActivity_ViewBinding(SettingActivity target, View source) {
        this.target = target;

        // Each lookup is required and typed: a missing view, or one of another class, throws with
        // the quoted field name in the message.
        target.mAccountSettingLayout = Utils.findRequiredViewAsType(source, R.id.account_setting_layout, "field 'mAccountSettingLayout'", LinearLayout.class);//账号管理
        target.mSuggestLayout = Utils.findRequiredViewAsType(source, R.id.suggest_layout, "field 'mSuggestLayout'", LinearLayout.class);//意见反馈
        target.mExitTv = Utils.findRequiredViewAsType(source, R.id.exit_tv, "field 'mExitTv'", TextView.class);//退出登录
        target.mRemindIv = Utils.findRequiredViewAsType(source, R.id.remind_iv, "field 'mRemindIv'", ImageView.class);//消息推送
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingActivity target = this.target;
        // target is cleared before the fields, so a second unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields drops the activity's references to the views.
        target.mAccountSettingLayout = null;
        target.mSuggestLayout = null;
        target.mExitTv = null;
        target.mRemindIv = null;
    }
}
