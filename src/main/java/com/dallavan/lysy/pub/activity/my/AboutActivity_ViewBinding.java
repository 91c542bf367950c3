/*
 * Binds AboutActivity's phone-number and version text views from a root view on construction, and
 * nulls both in unbind, which may run once.
 */
package com.dallavan.lysy.pub.activity.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavan.lysy.pub.R;

/**
 * 关于
 */
public class AboutActivity_ViewBinding implements Unbinder {
    private AboutActivity target;

    @UiThread
    public AboutActivity_ViewBinding(AboutActivity target, View source) {
        this.target = target;

        // If either view is missing or of another type, the lookup throws and names the field in
        // the message.
        target.servicePhoneNumTv = Utils.findRequiredViewAsType(source, R.id.service_phone_num_tv, "field 'servicePhoneNumTv'", TextView.class);//客服电话
        target.versionTv = Utils.findRequiredViewAsType(source, R.id.version_tv, "field 'versionTv'", TextView.class);//版本号
    }

    @Override
    @CallSuper
    public void unbind() {
        AboutActivity target = this.target;
        // Throws on a second unbind, since the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.servicePhoneNumTv = null;
        target.versionTv = null;
    }
}
