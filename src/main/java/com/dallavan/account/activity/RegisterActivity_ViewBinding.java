/*
 * Links the eight view fields of RegisterActivity to views inside a given root. The constructor
 * finds each by id and casts it to the field's type, and unbind sets them back to null.
 * findRequiredViewAsType puts the quoted field name in its error when a view is missing or of
 * another type.
 */
package com.dallavan.account.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavan.account.R;
import com.dallavan.baselib.view.round.RoundTextView;

public class RegisterActivity_ViewBinding implements Unbinder {
    private RegisterActivity target;

    @UiThread
    public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
        this.target = target;

        target.mMobileEdt = Utils.findRequiredViewAsType(source, R.id.mobile_edt, "field 'mMobileEdt'", EditText.class);
        target.mClearIv = Utils.findRequiredViewAsType(source, R.id.clear_iv, "field 'mClearIv'", ImageView.class);
        target.mVerifyCodeEdt = Utils.findRequiredViewAsType(source, R.id.verify_code_edt, "field 'mVerifyCodeEdt'", EditText.class);
        target.mGetCodeTv = Utils.findRequiredViewAsType(source, R.id.get_code_tv, "field 'mGetCodeTv'", RoundTextView.class);
        target.mPwdEdt = Utils.findRequiredViewAsType(source, R.id.pwd_edt, "field 'mPwdEdt'", EditText.class);
        target.mPwdShowIv = Utils.findRequiredViewAsType(source, R.id.pwd_show_iv, "field 'mPwdShowIv'", ImageView.class);
        target.mConfirmPwdEdt = Utils.findRequiredViewAsType(source, R.id.confirm_pwd_edt, "field 'mConfirmPwdEdt'", EditText.class);
        target.mConfirmPwdShowIv = Utils.findRequiredViewAsType(source, R.id.confirm_pwd_show_iv, "field 'mConfirmPwdShowIv'", ImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        // target is cleared before the fields, so a second unbind throws instead of running twice.
        // The local copy keeps the activity reachable while its fields are nulled.
        RegisterActivity tar = target;
        if (tar == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        tar.mMobileEdt = null;
        tar.mClearIv = null;
        tar.mVerifyCodeEdt = null;
        tar.mGetCodeTv = null;
        tar.mPwdEdt = null;
        tar.mPwdShowIv = null;
        tar.mConfirmPwdEdt = null;
        tar.mConfirmPwdShowIv = null;
    }
}
