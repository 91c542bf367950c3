/*
 * Lets a logged-in user change the password. The old, new and confirm entries are checked locally
 * in a fixed order, then the old and new passwords are encrypted and posted, and a success closes
 * the screen. The four view fields are filled by ModifyPwdActivity_ViewBinding. initViews then
 * wires an input-type toggle on each password field and the submit click.
 */
package com.dallavan.account.activity;

import android.annotation.SuppressLint;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.account.R;
import com.dallavan.account.R2;
import com.dallavan.baselib.activity.base.Base2Activity;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.utils.EncryptUtil;
import com.dallavan.baselib.util.KeyboardUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.view.ExpandEditText;

/**
 * 类介绍：修改密码
 */
@Route(path = "/account/ModifyPwdActivity")
public class ModifyPwdActivity extends Base2Activity {

    /**
     * R2 ids serve the annotation; the binding class looks the views up by the matching R ids.
     */
    @BindView(R2.id.old_pwd_epedt)
    ExpandEditText mOldPwdEpEdt;
    @BindView(R2.id.new_pwd_epedt)
    ExpandEditText mNewPwdEpEdt;
    @BindView(R2.id.confirm_pwd_epedt)
    ExpandEditText mConfirmPwdEpEdt;
    @BindView(R2.id.submit_tv)
    TextView mSubmitTv;

    /**
     * Snapshot of the three inputs taken on each submit; modifyPassword reads oldPwd and newPwd
     * from here.
     */
    private String oldPwd, newPwd, confirmPwd;

    private NetworkTask modifyPwdRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.account_activity_modify_pwd;
    }

    @Override
    protected void initViews() {
        initToolbar(getResString(R.string.account_modify_pwd));
        bindPwdToggles();
    }

    /**
     * Each field's right icon switches only that field between plain-text and number input. The
     * submit click goes through ClickUtil.setOnClick.
     */
    @SuppressLint("CheckResult")
    private void bindPwdToggles() {
        // 监听右侧图标切换事件
        mOldPwdEpEdt.setOnRightIconChangeListener(new ExpandEditText.OnRightIconChangeListener() {
            @Override
            public void onDefaultIcon() {
                mOldPwdEpEdt.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            @Override
            public void onAlternateIcon() {
                mOldPwdEpEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        });

        // 监听右侧图标切换事件
        mNewPwdEpEdt.setOnRightIconChangeListener(new ExpandEditText.OnRightIconChangeListener() {
            @Override
            public void onDefaultIcon() {
                mNewPwdEpEdt.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            @Override
            public void onAlternateIcon() {
                mNewPwdEpEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        });

        // 监听右侧图标切换事件
        mConfirmPwdEpEdt.setOnRightIconChangeListener(new ExpandEditText.OnRightIconChangeListener() {
            @Override
            public void onDefaultIcon() {
                mConfirmPwdEpEdt.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            @Override
            public void onAlternateIcon() {
                mConfirmPwdEpEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        });

        ClickUtil.setOnClick(mSubmitTv, this::onSubmitClick);
    }

    private void onSubmitClick(View view) {
        validateAndSubmit();
    }

    /**
     * 验证并发送上传修改密码
     */
    private void validateAndSubmit() {
        // Only when every check passes is the request sent. Each failure shows a toast and opens
        // the keyboard on the field at fault.
        oldPwd = mOldPwdEpEdt.getContentText();
        newPwd = mNewPwdEpEdt.getContentText();
        confirmPwd = mConfirmPwdEpEdt.getContentText();
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtil.show("请输入原密码");
            KeyboardUtil.showKeyboard(context, mOldPwdEpEdt.getEditText());
            return;
        } else if (TextUtils.isEmpty(newPwd)) {
            ToastUtil.show("请输入新密码");
            KeyboardUtil.showKeyboard(context, mNewPwdEpEdt.getEditText());
            return;
        } else if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtil.show("请输入确认密码");
            KeyboardUtil.showKeyboard(context, mConfirmPwdEpEdt.getEditText());
            return;
        } else if (newPwd.length() < 6 || newPwd.length() > 20) {
            ToastUtil.show("新密码不符合规则，请重新输入");
            KeyboardUtil.showKeyboard(context, mNewPwdEpEdt.getEditText());
            return;
        } else if (oldPwd.equals(newPwd)) {
            ToastUtil.show("新密码不能与原密码相同，请重新输入");
            KeyboardUtil.showKeyboard(context, mNewPwdEpEdt.getEditText());
            return;
        } else if (!newPwd.equals(confirmPwd)) {
            ToastUtil.show("确认密码和新密码不一致，请重新输入");
            KeyboardUtil.showKeyboard(context, mConfirmPwdEpEdt.getEditText());
            return;
        }
        modifyPassword();
    }

    /**
     * 根据输入的旧密码修改密码
     */
    private void modifyPassword() {
        // confirmPwd is never sent; it only guards against typing mistakes. The loading dialog is
        // dismissed through onFinish whether the request succeeds or fails.
        this.showDefaultLoading();
        if (modifyPwdRequest == null) modifyPwdRequest = new NetworkTask();
        modifyPwdRequest.setUrl("auth/ainfo/modifypassword")
                .addParameter("oldpwd", EncryptUtil.encrypt(oldPwd))
                .addParameter("newpwd", EncryptUtil.encrypt(newPwd))
                .onSuccess(this::onModifyPwdSuccess).onFail(ModifyPwdActivity::onModifyPwdError)
                .onFinish(this::dismissLoadingDialog).execute();
    }

    /**
     * On success the screen closes; on failure only the server message is shown and the fields
     * keep their text for a retry.
     */
    private void onModifyPwdSuccess(String code, String data, String msg) {
        ToastUtil.show("修改成功");
        finish();
    }

    private static void onModifyPwdError(int errorCode, String msg) {
        ToastUtil.show(msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending request so that its callbacks do not run after the screen is gone.
        NetworkTaskUtil.cancel(modifyPwdRequest);
    }
}
