/*
 * Lets a user reset a password using a mobile number and an SMS code. onCreate inflates the
 * layout, findViews caches the views and seeds both show-password tags, and bindEvents connects
 * the text and click streams. Get-code and submit clicks each pass through a validator that
 * returns an empty Observable on failure. The click then produces nothing and no request is sent.
 * On success, a lazily created NetworkTask is configured and executed, and onDestroy cancels both
 * tasks.
 */
package com.dallavan.account.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.account.R;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.util.CountDownHelper;
import com.dallavan.baselib.utils.EncryptUtil;
import com.dallavan.baselib.util.KeyboardUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.utils.ValidateUtil;
import com.dallavan.baselib.view.round.RoundTextView;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.TimeUnit;

/**
 * 忘记密码
 */
@Route(path = "/account/ForgetPwdActivity")
public class ForgetPwdActivity extends BaseActivity {

    private EditText mobileEdt;
    private ImageView clearMobileIv;
    private EditText verifyCodeEdt;
    private RoundTextView getCodeTv;
    private EditText pwdEdt;
    private ImageView pwdShowIv;
    private EditText confirmPwdEdt;
    private ImageView confirmPwdShowIv;

    /**
     * Each task is created on its first request and reused on later clicks. The same instance is
     * reconfigured with setUrl each time, and it is the one cancelled in onDestroy.
     */
    private NetworkTask findPwdRequest;
    private NetworkTask modifyPwdRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_forget_pwd);
        findViews();
        bindEvents();
    }

    private void findViews() {
        initToolbar(getResString(R.string.account_forget_pwd));
        mobileEdt = findViewById(R.id.mobile_edt);
        clearMobileIv = findViewById(R.id.clear_iv);
        verifyCodeEdt = findViewById(R.id.verify_code_edt);
        getCodeTv = findViewById(R.id.get_code_tv);
        pwdEdt = findViewById(R.id.pwd_edt);
        pwdShowIv = findViewById(R.id.pwd_show_iv);
        confirmPwdEdt = findViewById(R.id.confirm_pwd_edt);
        confirmPwdShowIv = findViewById(R.id.confirm_pwd_show_iv);

        // The show/hide toggles store their state as a Boolean tag on the icon. The cast and
        // unboxing in the toggle methods need this initial false, because unboxing a missing tag
        // would throw a NullPointerException.
        pwdShowIv.setTag(false);
        confirmPwdShowIv.setTag(false);
    }

    /**
     * The subscriptions' Disposables are not kept. The get-code and submit streams are composed
     * with bindToLifecycle, and throttleFirst passes only the first click in each one-second
     * window. flatMap then replaces the click with the validator's result, so only a passing check
     * reaches onCodeChecked or onSubmitChecked.
     */
    @SuppressLint("CheckResult")
    private void bindEvents() {
        //手机号TextWatcher
        RxTextView.textChanges(mobileEdt)
                .map(CharSequence::toString)
                .subscribe(content -> updateClearIcon(content));

        // Setting empty text fires the mobile textChanges stream again, and updateClearIcon then
        // hides this icon.
        clearMobileIv.setOnClickListener(v -> clearMobile(v));

        //密码TextWatcher
        RxTextView.afterTextChangeEvents(pwdEdt)
                .map(ForgetPwdActivity::readEventText)
                .subscribe(content -> filterPwdInput(content));

        //确认密码TextWatcher
        RxTextView.afterTextChangeEvents(confirmPwdEdt)
                .map(ForgetPwdActivity::readEventText)
                .subscribe(content -> filterConfirmPwdInput(content));

        //显示/隐藏密码
        pwdShowIv.setOnClickListener(v -> togglePwdVisible(v));

        //显示/隐藏确认密码
        confirmPwdShowIv.setOnClickListener(v -> toggleConfirmPwdVisible(v));

        //获取验证码点击
        RxView.clicks(getCodeTv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .flatMap(o -> requestCodeCheck(o))
                .compose(bindToLifecycle())
                .subscribe(b -> onCodeChecked(b));

        //提交
        RxView.clicks(findViewById(R.id.submit_tv))
                .throttleFirst(1, TimeUnit.SECONDS)
                .flatMap(o -> submitCheck(o))
                .compose(bindToLifecycle())
                .subscribe(b -> onSubmitChecked(b));
    }

    /**
     * Runs for the text emitted when the stream subscribes and for every later change. The icon is
     * visible only while the field is non-empty.
     */
    private void updateClearIcon(String content) throws Exception {
        clearMobileIv.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
    }

    private void clearMobile(View v) {
        mobileEdt.setText("");
    }

    /**
     * Only the last character is examined: if the allowed set in R.string.filter_pwd does not
     * contain it, that character is removed. Example: "abc!" with '!' not allowed becomes "abc"
     * with the cursor at 3. That setText raises a new after-change event, which then checks 'c'.
     * Empty content is skipped.
     */
    private void filterPwdInput(String content) throws Exception {
        if (content.length() > 0 &&
                !getResString(R.string.filter_pwd).contains(
                        content.substring(content.length() - 1))) {
            //不可输入的密码
            pwdEdt.setText(content.substring(0, content.length() - 1));
            // content.length() - 1 equals the length of the trimmed text, so the cursor lands at
            // the end.
            pwdEdt.setSelection(content.length() - 1);
        }
    }

    /**
     * Turns an after-change event into the view's current text. It is shared by the password and
     * confirm streams.
     */
    private static String readEventText(TextViewAfterTextChangeEvent event) throws Exception {
        return event.view().getText().toString();
    }

    /**
     * Applies the same last-character trimming as filterPwdInput, but to the confirm field only,
     * so each field filters itself.
     */
    private void filterConfirmPwdInput(String content) throws Exception {
        if (content.length() > 0 &&
                !getResString(R.string.filter_pwd).contains(
                        content.substring(content.length() - 1))) {
            //不可输入的密码
            confirmPwdEdt.setText(content.substring(0, content.length() - 1));
            confirmPwdEdt.setSelection(content.length() - 1);
        }
    }

    /**
     * The tag records whether the password is currently visible. When it is true, the field
     * switches to a masked input type with the hide icon; when false, to the visible-password type
     * with the show icon. The tag is flipped after the change, and the cursor is put back at the
     * end of the text.
     */
    private void togglePwdVisible(View v) {
        Boolean pwdShow = (Boolean) pwdShowIv.getTag();
        if (pwdShow) {//显示密码
            pwdShowIv.setImageResource(R.drawable.account_pwd_hide);
            pwdEdt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {//隐藏密码
            pwdShowIv.setImageResource(R.drawable.account_pwd_show);
            pwdEdt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
        Editable text = pwdEdt.getText();
        Selection.setSelection(text, text.length());
        pwdShowIv.setTag(!pwdShow);
    }

    /**
     * Same toggle for the confirm field. It has its own tag, so the two fields switch visibility
     * independently.
     */
    private void toggleConfirmPwdVisible(View v) {
        Boolean pwdShow = (Boolean) confirmPwdShowIv.getTag();
        if (pwdShow) {//显示密码
            confirmPwdShowIv.setImageResource(R.drawable.account_pwd_hide);
            confirmPwdEdt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {//隐藏密码
            confirmPwdShowIv.setImageResource(R.drawable.account_pwd_show);
            confirmPwdEdt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
        Editable text = confirmPwdEdt.getText();
        Selection.setSelection(text, text.length());
        confirmPwdShowIv.setTag(!pwdShow);
    }

    /**
     * The click object is ignored. validateMobile alone decides whether a value flows on to
     * onCodeChecked.
     */
    private ObservableSource<Boolean> requestCodeCheck(Object o) throws Exception {
        return validateMobile();
    }

    /**
     * Only called with the true from a passing validateMobile, so the value itself is not read.
     */
    private void onCodeChecked(Boolean b) throws Exception {
        requestSmsCode();
    }

    /**
     * Adapts the submit click to validateSubmit; the click value is unused.
     */
    private ObservableSource<Boolean> submitCheck(Object o) throws Exception {
        return validateSubmit();
    }

    /**
     * Reached only after every submit check passed.
     */
    private void onSubmitChecked(Boolean b) throws Exception {
        requestModifyPwd();
    }

    /**
     * 检查校验提交
     */
    private ObservableSource<Boolean> validateSubmit() {
        // Checks run in order and stop at the first failure, each showing a toast and opening the
        // keyboard on the field to fix. The four fields are checked for emptiness first, then the
        // password length, then that the two passwords match. The mobile number is only checked
        // for emptiness here, not with ValidateUtil.isMobile.
        if (TextUtils.isEmpty(mobileEdt.getText().toString())) {
            ToastUtil.show(getResString(R.string.base_input_mobile_number_please));
            KeyboardUtil.showKeyboard(context, mobileEdt);
            // Observable.empty completes without a value, so flatMap emits nothing and no request
            // is made.
            return Observable.empty();
        } else if (TextUtils.isEmpty(verifyCodeEdt.getText().toString())) {
            ToastUtil.show(getResString(R.string.base_input_verify_code_please));
            KeyboardUtil.showKeyboard(context, verifyCodeEdt);
            return Observable.empty();
        } else if (TextUtils.isEmpty(pwdEdt.getText().toString())) {
            ToastUtil.show(getResString(R.string.account_input_new_pwd_please));
            KeyboardUtil.showKeyboard(context, pwdEdt);
            return Observable.empty();
        } else if (TextUtils.isEmpty(confirmPwdEdt.getText().toString())) {
            ToastUtil.show(getResString(R.string.account_input_confirm_pwd_please));
            KeyboardUtil.showKeyboard(context, confirmPwdEdt);
            return Observable.empty();
        }
        String pwd = pwdEdt.getText().toString();
        // Bounds are inclusive: 6 and 20 characters pass, while 5 or 21 fail, even when the
        // confirmation matches.
        if (pwd.length() < 6 || pwd.length() > 20) {
            ToastUtil.show(getResString(R.string.account_new_pwd_is_not_legal));
            KeyboardUtil.showKeyboard(context, pwdEdt);
            return Observable.empty();
        } else if (!pwd.equals(confirmPwdEdt.getText().toString())) {
            ToastUtil.show(getResString(R.string.account_two_pwd_is_not_same));
            KeyboardUtil.showKeyboard(context, confirmPwdEdt);
            return Observable.empty();
        }
        // This single true is what flatMap passes to onSubmitChecked.
        return Observable.just(true);
    }

    /**
     * 验证手机号
     */
    private ObservableSource<Boolean> validateMobile() {
        // The text is read from the field on each click. It must be non-empty and accepted by
        // ValidateUtil.isMobile.
        if (TextUtils.isEmpty(mobileEdt.getText().toString())) {
            ToastUtil.show(getResString(R.string.base_input_mobile_number_please));
            KeyboardUtil.showKeyboard(context, mobileEdt);
            return Observable.empty();
        } else if (!ValidateUtil.isMobile(mobileEdt.getText().toString())) {
            ToastUtil.show(getResString(R.string.base_input_correct_mobile_number_please));
            KeyboardUtil.showKeyboard(context, mobileEdt);
            return Observable.empty();
        }
        return Observable.just(true);
    }

    /**
     * 请求获取验证码
     */
    private void requestSmsCode() {
        // The button is disabled and relabelled before the call. onSmsFailed re-enables it and
        // restores the label; on success it is handed to CountDownHelper instead.
        getCodeTv.setClickable(false);
        getCodeTv.setText("获取中...");
        if (findPwdRequest == null) {
            findPwdRequest = new NetworkTask();
        }
        // Sends the mobile number to findpsw/mobileisexists. A success callback is treated as the
        // code having been sent.
        findPwdRequest.setUrl("findpsw/mobileisexists")
                .addParameter("mobile", mobileEdt.getText().toString())
                .onSuccess((code, data, msg) -> onSmsSent(code, data, msg))
                .onFail((code, msg) -> onSmsFailed(code, msg))
                .execute();
    }

    private void onSmsSent(String code, String data, String msg) {
        // The button stays disabled here and is given to CountDownHelper together with this
        // activity.
        new CountDownHelper(ForgetPwdActivity.this, getCodeTv).start();
        ToastUtil.show(getResString(R.string.base_sms_is_send));
    }

    private void onSmsFailed(int code, String msg) {
        // Shows the server message and restores the button so the user can request a code again.
        ToastUtil.show(msg);
        getCodeTv.setClickable(true);
        getCodeTv.setText(getResString(R.string.base_get_verify_code));
    }

    /**
     * 请求修改密码
     */
    private void requestModifyPwd() {
        // The loading dialog shown here is dismissed by the method registered through onFinish on
        // the request below.
        showDefaultLoading();
        if (modifyPwdRequest == null) {
            modifyPwdRequest = new NetworkTask();
        }
        // Only pwdEdt is sent, because validateSubmit already required the confirmation to match.
        // The password goes through EncryptUtil.encrypt, while the mobile number and code are sent
        // as typed.
        modifyPwdRequest.setUrl("findpsw/modifypwd")
                .addParameter("mobile", mobileEdt.getText().toString())
                .addParameter("password", EncryptUtil.encrypt(pwdEdt.getText().toString()))
                .addParameter("code", verifyCodeEdt.getText().toString())
                .onSuccess((code, data, msg) -> onModifySuccess(code, data, msg))
                .onFail((code, msg) -> onModifyFailed(code, msg))
                .onFinish(this::dismissLoadingDialog)
        .execute();
    }

    private void onModifySuccess(String code, String data, String msg) {
        ToastUtil.show(getResString(R.string.account_new_pwd_set_success));
        // Closes the screen once the new password is accepted.
        finish();
    }

    private static void onModifyFailed(int code, String msg) {
        ToastUtil.show(msg);
    }

    @Override
    public void onDestroy()
    {
        // Both tasks are passed to NetworkTaskUtil.cancel after super.onDestroy. A field is still
        // null if its request was never made.
        super.onDestroy();
        NetworkTaskUtil.cancel(findPwdRequest);
        NetworkTaskUtil.cancel(modifyPwdRequest);
    }
}
