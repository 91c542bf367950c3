/*
 * Runs the sign-up screen. A mobile number and SMS code are checked on the device and posted to
 * the register endpoint. When the reply parses to a user, the same number and password are posted
 * to login to sign in at once. Clicks on the code and register buttons pass a one-second throttle
 * and a validator that emits true or nothing, so network calls start only after every check
 * passes. The three NetworkTask fields are created lazily, reused across clicks and handed to
 * cancel in onDestroy. A successful login fills UserSession, posts two EventBus events and closes
 * the screen.
 */
package com.dallavan.account.activity;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.account.R;
import com.dallavan.account.R2;
import com.dallavan.account.event.RegisterSuccessEvent;
import com.dallavan.account.event.LoginSuccessEvent;
import com.dallavan.baselib.UserSession;
import com.dallavan.baselib.activity.base.Base2Activity;
import com.dallavan.baselib.arouter.IAppService;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.model.LoginUserVo;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.utils.EncryptUtil;
import com.dallavan.baselib.util.KeyboardUtil;
import com.dallavan.baselib.utils.ValidateUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.util.CountDownHelper;
import com.dallavan.baselib.view.round.RoundTextView;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.TimeUnit;

/**
 * 功能：注册页面
 * 注册成功后自动登录
 */
@Route(path = "/account/RegisterActivity")
public class RegisterActivity extends Base2Activity {
    /**
     * These eight view fields are assigned by RegisterActivity_ViewBinding, which fails if the
     * layout lacks any of them or holds the wrong view type.
     */
    @BindView(R2.id.mobile_edt)
    EditText mMobileEdt;
    @BindView(R2.id.clear_iv)
    ImageView mClearIv;

    @BindView(R2.id.verify_code_edt)
    EditText mVerifyCodeEdt;
    @BindView(R2.id.get_code_tv)
    RoundTextView mGetCodeTv;

    @BindView(R2.id.pwd_edt)
    EditText mPwdEdt;
    @BindView(R2.id.pwd_show_iv)
    ImageView mPwdShowIv;
    @BindView(R2.id.confirm_pwd_edt)
    EditText mConfirmPwdEdt;
    @BindView(R2.id.confirm_pwd_show_iv)
    ImageView mConfirmPwdShowIv;

    /**
     * Each task is built on its first use and then reconfigured on later clicks rather than
     * replaced.
     */
    private NetworkTask smsRequest;
    private NetworkTask registerRequest;
    private NetworkTask loginRequest;

    @Override
    protected void initViews() {
        initToolbar(getResources().getString(R.string.account_register));
        // The tag records whether the password is shown. It must hold a Boolean before the first
        // tap, because the toggle methods unbox it with no null check.
        mPwdShowIv.setTag(false);
        mConfirmPwdShowIv.setTag(false);
        bindListeners();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_activity_register;
    }

    //点击事件监听
    @SuppressLint("CheckResult")
    private void bindListeners() {
        // 根据手机号是否为空显示或隐藏清除按钮
        RxTextView.textChanges(mMobileEdt)
                .map(CharSequence::toString)
                .subscribe(this::updateClearIcon);

        // 屏蔽密码框非法字符
        RxTextView.afterTextChangeEvents(mPwdEdt)
                .map(RegisterActivity::getPwdText)
                .subscribe(this::filterPwdInput);

        // 屏蔽确认密码框非法字符
        RxTextView.afterTextChangeEvents(mConfirmPwdEdt)
                .map(RegisterActivity::getConfirmPwdText)
                .subscribe(this::filterConfirmPwdInput);

        // 点击清除按钮清除手机号
        mClearIv.setOnClickListener(this::clearMobile);

        // 显示或隐藏密码
        mPwdShowIv.setOnClickListener(this::togglePwdVisible);

        // 显示或隐藏确认密码
        mConfirmPwdShowIv.setOnClickListener(this::toggleConfirmPwdVisible);

        // 点击获取验证码按钮，检测输入合法性
        RxView.clicks(mGetCodeTv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .flatMap(this::checkMobileForCode)
                .compose(bindToLifecycle())
                .subscribe(this::onMobileValid);

        // 点击注册按钮，检测输入合法性
        RxView.clicks(findViewById(R.id.register_tv))
                .throttleFirst(1, TimeUnit.SECONDS)
                .flatMap(this::checkRegisterInput)
                .compose(bindToLifecycle())
                .subscribe(this::onRegisterInputValid);

        // 打开注册协议
        ClickUtil.setOnClick(findViewById(R.id.protocal_tv), RegisterActivity::openProtocol);
    }

    /**
     * RxTextView.textChanges also emits the field's current text on subscribe, so the clear icon
     * starts hidden when the number field is empty.
     */
    private void updateClearIcon(String str) throws Exception {
        mClearIv.setVisibility(TextUtils.isEmpty(str) ? View.GONE : View.VISIBLE);
    }

    private static String getPwdText(TextViewAfterTextChangeEvent event) throws Exception {
        return event.view().getText().toString();
    }

    /**
     * Only the last character is tested against the allowed set in filter_pwd. If it is not in the
     * set it is dropped and the cursor moves to the end. E.g. "abc" plus a character outside the
     * set has length 4, so it is cut to "abc" with the cursor at 3. Empty text is skipped, so the
     * substring calls never see length 0. setText raises another after-change event, which then
     * checks the shortened text.
     */
    private void filterPwdInput(String text) throws Exception {
        if (text.length() > 0 && !getResString(R.string.filter_pwd).contains(text.substring(text.length() - 1))) {
            mPwdEdt.setText(text.substring(0, text.length() - 1));
            mPwdEdt.setSelection(text.length() - 1);
        }
    }

    private static String getConfirmPwdText(TextViewAfterTextChangeEvent event) throws Exception {
            return event.view().getText().toString();
    }

    /**
     * Applies the same last-character rule as filterPwdInput to the confirmation field.
     */
    private void filterConfirmPwdInput(String text) throws Exception {
        if (text.length() > 0 && !getResString(R.string.filter_pwd).contains(text.substring(text.length() - 1))) {
            mConfirmPwdEdt.setText(text.substring(0, text.length() - 1));
            mConfirmPwdEdt.setSelection(text.length() - 1);
        }
    }

    private void clearMobile(View view) {
        mMobileEdt.setText("");
    }

    /**
     * A tag of true means the text is shown, so a tap switches to the password input type and the
     * hide icon. Otherwise it switches to the visible-password type and the show icon. The cursor
     * is then put back at the end of the text before the tag is flipped.
     */
    private void togglePwdVisible(View view) {
        Boolean isShow = (Boolean) mPwdShowIv.getTag();
        // 显示或隐藏密码
        if (isShow) {
            mPwdShowIv.setImageResource(R.drawable.account_pwd_hide);
            mPwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            mPwdShowIv.setImageResource(R.drawable.account_pwd_show);
            mPwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        Editable etable = mPwdEdt.getText();
        Selection.setSelection(etable, etable.length());
        mPwdShowIv.setTag(!isShow);
    }

    /**
     * Mirrors togglePwdVisible, using the confirmation field and its own icon tag.
     */
    private void toggleConfirmPwdVisible(View view) {
        Boolean isShow = (Boolean) mConfirmPwdShowIv.getTag();
        // 显示或隐藏确认密码
        if (isShow) {
            mConfirmPwdShowIv.setImageResource(R.drawable.account_pwd_hide);
            mConfirmPwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            mConfirmPwdShowIv.setImageResource(R.drawable.account_pwd_show);
            mConfirmPwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        Editable etable = mConfirmPwdEdt.getText();
        Selection.setSelection(etable, etable.length());
        mConfirmPwdShowIv.setTag(!isShow);
    }

    /**
     * Runs inside flatMap for each throttled click and ignores the click item. When validation
     * fails it returns an empty source, so nothing reaches onMobileValid and the click stream
     * stays subscribed.
     */
    private ObservableSource<Boolean> checkMobileForCode(Object unused) throws Exception {
        return validateMobile();
    }

    /**
     * Only ever receives true, because the validator emits nothing on failure.
     */
    private void onMobileValid(Boolean valid) throws Exception {
        sendSmsCode();
    }

    private ObservableSource<Boolean> checkRegisterInput(Object unused) throws Exception {
        return validateRegisterInput();
    }

    /**
     * Reached only when every check in validateRegisterInput passed.
     */
    private void onRegisterInputValid(Boolean valid) throws Exception {
        register();
    }

    /**
     * The protocol page address is the value of getServerUrl() followed by "/static/protocol.html".
     */
    private static void openProtocol(View v) {
        String serverUrl = ARouter.getInstance().navigation(IAppService.class).getServerUrl();
        ARouter.getInstance().build("/baselib/WebActivity")
                .withString("title", "注册协议")
                .withString("url", serverUrl + "/static/protocol.html")
                .navigation();
    }

    /**
     * The number must be non-empty and must then pass ValidateUtil.isMobile. The first check that
     * fails shows its toast and opens the keyboard on the number field.
     */
    private ObservableSource<Boolean> validateMobile() {
        if (TextUtils.isEmpty(mMobileEdt.getText().toString())) {
            ToastUtil.show(getResString(R.string.base_input_mobile_number_please));
            KeyboardUtil.showKeyboard(context,mMobileEdt);
            return Observable.empty();
        }
        if (!ValidateUtil.isMobile(mMobileEdt.getText().toString())) {
            ToastUtil.show(getResString(R.string.base_input_correct_mobile_number_please));
            KeyboardUtil.showKeyboard(context,mMobileEdt);
            return Observable.empty();
        }

        return Observable.just(true);
    }

    //注册最后验证
    private ObservableSource<Boolean> validateRegisterInput() {
        // Checks run in field order and stop at the first failure, which gets its own toast and
        // keyboard focus. The number is only tested for emptiness here, not for its format.
        if (TextUtils.isEmpty(mMobileEdt.getText().toString())) {
            ToastUtil.show(getResString(R.string.base_input_mobile_number_please));
            KeyboardUtil.showKeyboard(context,mMobileEdt);
            return Observable.empty();
        }
        if (TextUtils.isEmpty(mVerifyCodeEdt.getText().toString())) {
            ToastUtil.show(getResString(R.string.base_input_verify_code_please));
            KeyboardUtil.showKeyboard(context,mVerifyCodeEdt);
            return Observable.empty();
        }

        if (TextUtils.isEmpty(mPwdEdt.getText().toString())) {
            ToastUtil.show(getResString(R.string.account_input_pwd_please));
            KeyboardUtil.showKeyboard(context,mPwdEdt);
            return Observable.empty();
        }

        if (TextUtils.isEmpty(mConfirmPwdEdt.getText().toString())) {
            ToastUtil.show(getResString(R.string.account_input_confirm_pwd_please));
            KeyboardUtil.showKeyboard(context,mConfirmPwdEdt);
            return Observable.empty();
        }

        String pwd = mPwdEdt.getText().toString();
        // Length must be 6 to 20 inclusive: 5 characters fail, 6 and 20 pass, 21 fail.
        if (pwd.length() < 6 || pwd.length() > 20) {
            ToastUtil.show(getResString(R.string.account_new_pwd_is_not_legal));
            KeyboardUtil.showKeyboard(context,mPwdEdt);
            return Observable.empty();
        }

        if (!pwd.equals(mConfirmPwdEdt.getText().toString())) {
            ToastUtil.show(getResString(R.string.account_two_pwd_is_not_same));
            KeyboardUtil.showKeyboard(context,mConfirmPwdEdt);
            return Observable.empty();
        }

        return Observable.just(true);
    }


    // 发送短信验证码
    private void sendSmsCode() {
        // The button is disabled and relabelled before the request so further taps cannot ask for
        // another code. onSmsFailed restores it.
        mGetCodeTv.setClickable(false);
        mGetCodeTv.setText("获取中...");
        if (smsRequest == null) {
            smsRequest = new NetworkTask();
        }
        // The number is read from the field again at send time.
        smsRequest.setUrl("util/sendsmscode4auth")
                .addParameter("mobile", mMobileEdt.getText().toString())
                .onSuccess(this::onSmsSent)
                .onFail(this::onSmsFailed)
                .execute();
    }

    private void onSmsSent(String code, String data, String msg) {
        // On success the button goes to CountDownHelper and stays unclickable here.
        new CountDownHelper(this, mGetCodeTv).start();
        ToastUtil.show(getResString(R.string.base_sms_is_send));
    }

    /**
     * Puts back the clickable state and label that sendSmsCode changed, so the user can ask again.
     */
    private void onSmsFailed(int code, String message) {
        ToastUtil.show(message);
        mGetCodeTv.setClickable(true);
        mGetCodeTv.setText(getResString(R.string.base_get_verify_code));
    }

    private void register() {
        // This dialog stays up until onRegisterFailed or handleRegisterResult dismisses it.
        showLoading("注册中...");

        if (registerRequest == null) {
            registerRequest = new NetworkTask();
        }
        // The password is passed through EncryptUtil.encrypt, the same form login later sends. The
        // confirmation field is not sent.
        registerRequest.setUrl("register")
                .addParameter("mobile", mMobileEdt.getText().toString())
                .addParameter("password", EncryptUtil.encrypt(mPwdEdt.getText().toString()))
                .addParameter("code", mVerifyCodeEdt.getText().toString())
                .onSuccess(this::onRegisterResponse)
                .onFail(this::onRegisterFailed)
                .execute();
    }

    private void onRegisterResponse(String code, String data, String msg) {
        handleRegisterResult(data);
   }

    private void onRegisterFailed(int code, String message) {
        ToastUtil.show(message);
        dismissLoadingDialog();
    }

    private void handleRegisterResult(String content) {
        // The dialog closes before parsing, so it goes away whether or not a user is found. login
        // then opens its own dialog.
        dismissLoadingDialog();
        LoginUserVo userVo = JSON.parseObject(content, LoginUserVo.class);
        // A null parse result counts as a failed registration even though the request itself
        // succeeded, and no login is tried.
        if (userVo != null) {
            ToastUtil.show(getResString(R.string.account_register_success));
            // login reads the number and password fields again, so it sends the values just
            // registered unless they were edited in the meantime.
            login();
        } else {
            ToastUtil.show(getResString(R.string.account_register_failed));
        }
    }


    //自动登录
    private void login() {
        showLoading("登录中...");

        if (loginRequest == null) {
            loginRequest = new NetworkTask();
        }
        // orgid is sent as an empty value. For this request the loading dialog is dismissed only
        // through onFinish.
        loginRequest.setUrl("login")
                .addParameter("username", mMobileEdt.getText().toString())
                .addParameter("password", EncryptUtil.encrypt(mPwdEdt.getText().toString()))
                .addParameter("orgid", "")
                .onSuccess(this::onLoginResponse)
                .onFail(RegisterActivity::onLoginFailed)
                .onFinish(this::dismissLoadingDialog)
                .execute();
    }

    private void onLoginResponse(String code, String data, String msg) {
        handleLoginResult(data);
    }

    /**
     * Only shows the server message; the screen stays open so the user can retry.
     */
    private static void onLoginFailed(int code, String message) {
        ToastUtil.show(message);
    }

    private void handleLoginResult(String content) {
        LoginUserVo userVo = JSON.parseObject(content, LoginUserVo.class);
        if (userVo != null) {
            // The cache is filled before the events are posted, so subscribers that read UserSession
            // see the new login.
            UserSession.setLoginUser(userVo);
            UserSession.setToken(userVo.token);
            UserSession.setSn(userVo.sn);
            UserSession.setLogin(true);
            UserSession.setMobile(userVo.mobile);
            ToastUtil.show(getResString(R.string.account_login_success));
            // 发送登录广播
            EventBus.getDefault().post(new LoginSuccessEvent());
            EventBus.getDefault().post(new RegisterSuccessEvent());
            // The screen closes only after a parsed login; otherwise the fields stay filled.
            finish();
        } else {
            ToastUtil.show(getResString(R.string.account_login_failed));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any task field that was never used is still null when it reaches NetworkTaskUtil.cancel.
        NetworkTaskUtil.cancel(smsRequest);
        NetworkTaskUtil.cancel(registerRequest);
        NetworkTaskUtil.cancel(loginRequest);
    }
}
