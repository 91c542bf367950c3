/*
 * Logs a user in by mobile number with either a password or an SMS code, using one input field
 * whose role depends on pwdMode. Text streams copy the mobile number and the password-or-code text
 * into the mobile and pwdOrCode fields, which validation and requests read instead of the views. A
 * login click passes validateLogin, then onLoginChecked picks the password or code request, and
 * both successes end in handleLoginResult. A checkCoverWarn flag is set again in onResume and
 * cleared by deliberate exits. If it is still set when the activity pauses, onPause warns that the
 * screen was covered.
 */
package com.dallavan.account.activity;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.account.R;
import com.dallavan.account.event.LoginSuccessEvent;
import com.dallavan.account.event.RegisterSuccessEvent;
import com.dallavan.baselib.UserSession;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.model.LoginUserVo;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.CountDownHelper;
import com.dallavan.baselib.utils.EncryptUtil;
import com.dallavan.baselib.utils.HomeWatcher;
import com.dallavan.baselib.util.KeyboardUtil;
import com.dallavan.baselib.utils.LogUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.utils.ValidateUtil;
import com.dallavan.baselib.view.round.RoundTextView;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录页
 */
@Route(path = "/account/LoginActivity")
public class LoginActivity extends BaseActivity {

    private LinearLayout pwdIndicatorLayout;
    private LinearLayout codeIndicatorLayout;
    private TextView pwdLoginTv;
    private TextView codeLoginTv;
    /**
     * The two input panels; switchToPwdMode and switchToCodeMode each show one and hide the other.
     */
    private RoundTextView pwdLoginView;
    private RoundTextView codeLoginView;
    private EditText mobileEdt;
    private ImageView clearMobileIv;
    /**
     * One shared field: it holds the password in password mode and the SMS code in code mode.
     */
    private EditText pwdEdt;
    private ImageView pwdShowIv;
    private RoundTextView getCodeTv;
    private TextView loginTv;

    /**
     * Each request task is created on first use, reused afterwards, and passed to
     * NetworkTaskUtil.cancel in onDestroy.
     */
    private NetworkTask smsRequest;
    private NetworkTask loginRequest;
    private NetworkTask phoneCodeLoginRequest;

    /**
     * Starts in password mode. validateLogin reads it to choose the message, and onLoginChecked
     * reads it to choose between the password and code requests.
     */
    private boolean pwdMode = true;
    /**
     * Cleared by the close button, the register and forget-password links, the back and home keys,
     * the HomeWatcher callbacks and a successful login. onResume sets it to true again.
     */
    private boolean checkCoverWarn = true;//检测覆盖界面提示

    /**
     * startWatch is called in onResume and stopWatch in onPause.
     */
    private HomeWatcher homeKeyListener;

    //TextWatcher数据临时缓存
    private String mobile;
    /**
     * Kept current by textChanges subscriptions, including the value emitted at subscription.
     * Clearing or trimming a field therefore updates these too.
     */
    private String pwdOrCode;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_login);
        findViews();
        bindEvents();
        // Must run in onCreate, because onResume calls startWatch on the watcher this creates.
        initHomeKeyListener();
    }

    private void findViews() {
        pwdIndicatorLayout = findViewById(R.id.pwd_indicator_layout);
        codeIndicatorLayout = findViewById(R.id.code_indicator_layout);
        pwdLoginTv = findViewById(R.id.pwd_login_tv);
        codeLoginTv = findViewById(R.id.code_login_tv);
        pwdLoginView = findViewById(R.id.pwd_login_view);
        codeLoginView = findViewById(R.id.code_login_view);
        mobileEdt = findViewById(R.id.mobile_edt);
        clearMobileIv = findViewById(R.id.clear_iv);
        pwdEdt = findViewById(R.id.pwd_edt);
        pwdShowIv = findViewById(R.id.pwd_show_iv);
        getCodeTv = findViewById(R.id.get_code_tv);
        loginTv = findViewById(R.id.login_tv);

        // The initial show-password state. togglePwdVisible casts and unboxes this tag, and
        // switchToPwdMode does the same, so it must not be missing.
        pwdShowIv.setTag(false);

        // Prefills the last mobile number stored in UserSession, which handleLoginResult sets, and
        // moves the cursor after it. The mobile field itself is filled later, when bindEvents
        // subscribes to textChanges and receives this text as the initial value.
        if (!TextUtils.isEmpty(UserSession.getMobile())) {
            mobileEdt.setText(UserSession.getMobile());
            clearMobileIv.setVisibility(View.VISIBLE);

            //添加光标
            Editable text = mobileEdt.getText();
            Selection.setSelection(text, text.length());
        }
    }

    /**
     * Get-code and login clicks pass only the first click per second. Each is then replaced by a
     * validator result, and an empty result stops it before onCodeChecked or onLoginChecked.
     */
    @SuppressLint("CheckResult")
    private void bindEvents() {
        //关闭点击
        findViewById(R.id.close_iv).setOnClickListener(v -> onCloseClick(v));

        //手机号TextWatcher
        RxTextView.textChanges(mobileEdt)
                  .map(CharSequence::toString)
                  .subscribe(new Consumer<String>() {
                      // Forwards each text to onMobileChanged. That method caches the text in
                      // mobile for validation and requests, and shows the clear icon only while
                      // the text is non-empty.
                      @Override
                      public void accept(String s) throws Exception
                      {
                          onMobileChanged(s);
                      }

                      public void onMobileChanged(String s) throws Exception
                      {
                          mobile = s;
                          clearMobileIv.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                      }

                  });
        clearMobileIv.setOnClickListener(v -> onClearMobileClick(v));

        //密码TextWatcher
        RxTextView.textChanges(pwdEdt)
                .map(CharSequence::toString)
                .subscribe(new Consumer<String>() {
                    // Caches the shared field's text in pwdOrCode. Because the field is reused,
                    // the cached value is a password or a code depending on pwdMode.
                    @Override
                    public void accept(String s) throws Exception
                    {
                        onPwdChanged(s);
                    }

                    public void onPwdChanged(String s) throws Exception
                    {
                        pwdOrCode = s;
                    }

                });

        // A second stream on the same field trims disallowed characters. That stream is not gated
        // on pwdMode, so it also runs in code mode. Its setText fires the textChanges stream
        // above, so pwdOrCode ends up holding the trimmed text.
        RxTextView.afterTextChangeEvents(pwdEdt)
                .map(LoginActivity::readEventText)
                .subscribe(content -> filterPwdInput(content));

        //密码登录点击
        pwdIndicatorLayout.setOnClickListener(v -> switchToPwdMode(v));

        //验证码登录点击
        codeIndicatorLayout.setOnClickListener(v -> switchToCodeMode(v));

        //显示/隐藏密码
        pwdShowIv.setOnClickListener(v -> togglePwdVisible(v));

        //获取验证码点击
        RxView.clicks(getCodeTv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .flatMap(o -> requestCodeCheck(o))
                .subscribe(b -> onCodeChecked(b));

        //登录按钮点击
        RxView.clicks(loginTv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .flatMap(o -> loginCheck(o))
                .subscribe(b -> onLoginChecked(b));

        // Register and forget-password clicks clear checkCoverWarn before navigating, so opening
        // those screens produces no cover warning.
        ClickUtil.setOnClick(findViewById(R.id.register_tv), v -> onRegisterClick(v));
        ClickUtil.setOnClick(findViewById(R.id.forget_pwd_tv), v -> onForgetPwdClick(v));
    }

    private void onCloseClick(View v) {
        // Cleared before finish so the onPause that follows does not show the cover warning.
        checkCoverWarn = false;
        finish();
    }

    private void onClearMobileClick(View v) {
        mobileEdt.setText("");
    }

    private static String readEventText(TextViewAfterTextChangeEvent event) throws Exception {
        return event.view().getText().toString();
    }

    /**
     * Removes the last character when R.string.filter_pwd does not contain it. Example: "ab#" with
     * '#' not allowed becomes "ab" with the cursor at 2, and the resulting change event checks
     * 'b'.
     */
    private void filterPwdInput(String content) throws Exception {
        if (content.length() > 0 &&
                !getResString(R.string.filter_pwd).contains(
                        content.substring(content.length() - 1))) {
            //不可输入的密码
            pwdEdt.setText(content.substring(0, content.length() - 1));
            pwdEdt.setSelection(content.length() - 1);
        }
    }

    /**
     * Clearing the text also empties pwdOrCode through the text stream. A DigitsKeyListener limits
     * typing to R.string.filter_pwd. The masked or visible type is then applied from the tag, so a
     * show-password choice made earlier survives a trip through code mode.
     */
    private void switchToPwdMode(View v) {
        pwdMode = true;
        pwdLoginView.setVisibility(View.VISIBLE);
        codeLoginView.setVisibility(View.GONE);
        pwdLoginTv.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
        codeLoginTv.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
        pwdLoginTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        codeLoginTv.setTypeface(Typeface.DEFAULT);
        pwdShowIv.setVisibility(View.VISIBLE);
        getCodeTv.setVisibility(View.GONE);
        pwdEdt.setText("");
        pwdEdt.setHint(getResString(R.string.account_input_pwd_please));
        pwdEdt.setKeyListener(DigitsKeyListener.getInstance(getResources().getString(R.string.filter_pwd)));
        boolean pwdShow = (boolean) pwdShowIv.getTag();
        if (pwdShow) {//显示密码
            pwdEdt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {//隐藏密码
            pwdEdt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Clears the shared field and switches it to numeric input for the code. It hides the
     * show-password icon and shows the get-code button, and it leaves the tag untouched for a
     * later switch back.
     */
    private void switchToCodeMode(View v) {
        pwdMode = false;
        pwdLoginView.setVisibility(View.GONE);
        codeLoginView.setVisibility(View.VISIBLE);
        pwdLoginTv.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
        codeLoginTv.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
        pwdLoginTv.setTypeface(Typeface.DEFAULT);
        codeLoginTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        pwdShowIv.setVisibility(View.GONE);
        getCodeTv.setVisibility(View.VISIBLE);
        pwdEdt.setText("");
        pwdEdt.setHint(getResString(R.string.base_input_verify_code_please));
        pwdEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * When the tag is true (visible), the field is masked with the hide icon; otherwise it shows
     * the password with the show icon. The cursor is moved to the end after the type change, and
     * then the tag flips.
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
     * The click value is ignored; validateMobile decides whether onCodeChecked runs.
     */
    private ObservableSource<Boolean> requestCodeCheck(Object o) throws Exception {
        return validateMobile();
    }

    private void onCodeChecked(Boolean b) throws Exception {
        requestSmsCode();
    }

    /**
     * The click value is ignored; validateLogin decides whether onLoginChecked runs.
     */
    private ObservableSource<Boolean> loginCheck(Object o) throws Exception {
        return validateLogin();
    }

    /**
     * b can only be the true from validateLogin. The request is chosen by pwdMode as it stands at
     * this click.
     */
    private void onLoginChecked(Boolean b) throws Exception {
        if (pwdMode) {//密码登录
            requestPwdLogin();
        } else {//验证码登录
            requestCodeLogin();
        }
    }

    private void onRegisterClick(View v) {
        checkCoverWarn = false;
        ARouter.getInstance().build("/account/RegisterActivity").navigation();
    }

    private void onForgetPwdClick(View v) {
        checkCoverWarn = false;
        ARouter.getInstance().build("/account/ForgetPwdActivity").navigation();
    }

    /**
     * 验证手机号
     */
    private ObservableSource<Boolean> validateMobile() {
        // Uses the cached mobile rather than the view. It must be non-empty and accepted by
        // ValidateUtil.isMobile.
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show(getResString(R.string.base_input_mobile_number_please));
            KeyboardUtil.showKeyboard(context, mobileEdt);
            return Observable.empty();
        } else if (!ValidateUtil.isMobile(mobile)) {
            ToastUtil.show(getResString(R.string.base_input_correct_mobile_number_please));
            KeyboardUtil.showKeyboard(context, mobileEdt);
            return Observable.empty();
        }
        return Observable.just(true);
    }

    /**
     * 检测校验登录
     */
    private ObservableSource<Boolean> validateLogin() {
        // The mobile number is checked only for emptiness here, not for format. Then pwdOrCode
        // must be non-empty: the toast differs by mode, but both branches reopen the keyboard on
        // pwdEdt. No length rule is applied to the password.
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show(getResString(R.string.base_input_mobile_number_please));
            KeyboardUtil.showKeyboard(context, mobileEdt);
            return Observable.empty();
        } else if (pwdMode) {//密码登录
            if (TextUtils.isEmpty(pwdOrCode)) {
                ToastUtil.show(getResString(R.string.account_input_pwd_please));
                KeyboardUtil.showKeyboard(context, pwdEdt);
                return Observable.empty();
            }
        } else {//验证码登录
            if (TextUtils.isEmpty(pwdOrCode)) {
                ToastUtil.show(getResString(R.string.base_input_verify_code_please));
                KeyboardUtil.showKeyboard(context, pwdEdt);
                return Observable.empty();
            }
        }
        return Observable.just(true);
    }

    /**
     * 请求获取验证码
     */
    private void requestSmsCode() {
        // Disables and relabels the button before calling util/phonecode with the cached mobile
        // number. onSmsFailed undoes both changes.
        getCodeTv.setClickable(false);
        getCodeTv.setText("获取中...");
        if (smsRequest == null) {
            smsRequest = new NetworkTask();
        }
        smsRequest.setUrl("util/phonecode")
                .addParameter("mobile", mobile)
                    .onSuccess((code, data, msg) -> onSmsSent(code, data, msg))
                    .onFail((code, msg) -> onSmsFailed(code, msg))
                    .execute();
    }

    private void onSmsSent(String code, String data, String msg) {
        // The button remains disabled and is handed to CountDownHelper with this activity.
        new CountDownHelper(LoginActivity.this, getCodeTv).start();
        ToastUtil.show(getResString(R.string.base_sms_is_send));
    }

    private void onSmsFailed(int code, String msg) {
        // Shows the server message and restores the button so another code can be requested.
        ToastUtil.show(msg);
        getCodeTv.setClickable(true);
        getCodeTv.setText(getResString(R.string.base_get_verify_code));
    }

    private void requestPwdLogin() {
        // The dialog is dismissed by the method registered through onFinish below.
        showLoading("登录中...");
        if (loginRequest == null) {
            loginRequest = new NetworkTask();
        }
        // Password login sends the mobile number as username, the password through
        // EncryptUtil.encrypt, and an empty orgid.
        loginRequest.setUrl("login")
                    .addParameter("username", mobile)
                    .addParameter("password", EncryptUtil.encrypt(pwdOrCode))
                    .addParameter("orgid", "")
                    .onSuccess((code, data, msg) -> onPwdLoginSuccess(code, data, msg))
                    .onFail((code, msg) -> onPwdLoginFailed(code, msg))
                    .onFinish(this::dismissLoadingDialog)
                    .execute();
    }

    private void onPwdLoginSuccess(String code, String data, String msg) {
        // Passes the raw data string to handleLoginResult, which the code path shares.
        handleLoginResult(data);
    }

    private static void onPwdLoginFailed(int code, String msg) {
        ToastUtil.show(msg);
    }

    private void requestCodeLogin() {
        showLoading("登录中...");
        if (phoneCodeLoginRequest == null) {
            phoneCodeLoginRequest = new NetworkTask();
        }
        // Code login sends the mobile number and the code as typed, with the same empty orgid.
        phoneCodeLoginRequest.setUrl("phonecodelogin")
                        .addParameter("mobile", mobile)
                        .addParameter("code", pwdOrCode)
                        .addParameter("orgid", "")
                        .onSuccess((code, data, msg) -> onCodeLoginSuccess(code, data, msg))
                        .onFail((code, msg) -> onCodeLoginFailed(code, msg))
                        .onFinish(this::dismissLoadingDialog)
                        .execute();

    }

    private void onCodeLoginSuccess(String code, String data, String msg) {
        handleLoginResult(data);
    }

    private static void onCodeLoginFailed(int code, String msg) {
        ToastUtil.show(msg);
    }

    /**
     * Both login paths parse the user from the payload, and a null result counts as failure. The
     * cache is filled before LoginSuccessEvent is posted, so subscribers reading UserSession
     * find the new user. The flag is cleared before finish, so onPause does not warn.
     */
    private void handleLoginResult(String result) {
        LoginUserVo user = JSON.parseObject(result, LoginUserVo.class);
        if (user != null) {
            UserSession.setLoginUser(user);
            UserSession.setToken(user.token);
            UserSession.setSn(user.sn);
            UserSession.setLogin(true);
            // The stored mobile number is what findViews prefills the next time this screen opens.
            UserSession.setMobile(user.mobile);
            ToastUtil.show(getResString(R.string.account_login_success));
            EventBus.getDefault().post(new LoginSuccessEvent());
            checkCoverWarn = false;
            finish();
        } else {
            ToastUtil.show(getResString(R.string.account_login_failed));
        }
    }

    /**
     * Both callbacks only log and clear checkCoverWarn, which onPause reads before deciding
     * whether to warn.
     */
    private void initHomeKeyListener() {
        homeKeyListener = new HomeWatcher(context);
        homeKeyListener.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                //按下Home键
                LogUtil.d("TAG", "Home键短按");
                //不提示
                checkCoverWarn = false;
            }
            @Override
            public void onHomeLongPressed() {
                //长按Home键盘
                LogUtil.d("TAG", "Home键长按");
                //不提示
                checkCoverWarn = false;
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Re-arms the warning each time the screen returns to the front, after any exit path has
        // cleared it.
        checkCoverWarn = true;
        homeKeyListener.startWatch();
    }

    @Override
    protected void onPause()
    {
        // Checked before super.onPause. If nothing marked this pause as user-initiated, the flag
        // is still true and the toast warns that the login screen has been covered.
        if (checkCoverWarn) {
            ToastUtil.show("您的登录界面被覆盖，请确认登录环境是否安全");
        }
        super.onPause();
        homeKeyListener.stopWatch();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back and home key presses clear the flag. The event still goes to super.onKeyDown, so
        // back behaves as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkCoverWarn = false;
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            checkCoverWarn = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Cancels all three request tasks; any that were never created are still null here.
        super.onDestroy();
        NetworkTaskUtil.cancel(loginRequest);
        NetworkTaskUtil.cancel(phoneCodeLoginRequest);
        NetworkTaskUtil.cancel(smsRequest);
    }

    /**
     * Runs on the main thread when a RegisterSuccessEvent is posted, and closes this screen after
     * a registration completes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterSuccesEvent(RegisterSuccessEvent event) {
        finish();
    }
}
