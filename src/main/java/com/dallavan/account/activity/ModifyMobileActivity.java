/*
 * Drives a three-step flow that changes the logged-in user's phone number. The user first picks a
 * verification method, then proves identity against the current number by SMS code or ID number,
 * then enters a new number with its own SMS code. Each move between steps slides a progress image
 * by stepOffset, and only when the slide ends does currentStep change and the matching enter or
 * reset method swap fields and recolor the step indicators. Forward taps go through advanceStep,
 * which at steps 2 and 3 waits for a server success before sliding. A successful change clears the
 * session, posts logout events and opens the login screen.
 */
package com.dallavan.account.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.account.R;
import com.dallavan.baselib.UserSession;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.event.CloseActivityEvent;
import com.dallavan.baselib.event.LogoutEvent;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.util.CountDownHelper;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.util.KeyboardUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.utils.ValidateUtil;
import com.dallavan.baselib.view.round.RoundTextView;

import org.greenrobot.eventbus.EventBus;

/**
 * 类介绍：修改手机号
 */
@Route(path = "/account/ModifyMobileActivity")
public class ModifyMobileActivity extends BaseActivity {

    /**
     * Horizontal distance each progress image slides between steps, read once from the dp_86
     * dimension when the class loads.
     */
    private static final int stepOffset = DimenUtil.getDimen(R.dimen.dp_86);
    /**
     * Bound to getCodeTv, so its countdown runs on the get-code button; every step change resets
     * it.
     */
    private CountDownHelper countDownHelper;

    /**
     * Each request stays null until first used and is then reused, so onDestroy can cancel
     * whatever was started.
     */
    private NetworkTask phoneCodeRequest;
    private NetworkTask verifyMobileRequest;
    private NetworkTask checkCardRequest;
    private NetworkTask modifyMobileRequest;

    /**
     * processIv slides for the step 1 to 2 move and processIv02 for the step 2 to 3 move.
     */
    private ImageView processIv, processIv02;
    /**
     * The stroke and text colors of these circles, labels and connectors mark progress:
     * deep_orange once a step is entered, stroke or text_tips after backing out of it.
     */
    private RoundTextView stepOneTv, stepTwoTv, stepThreeTv;
    private TextView stepOneLabel, stepTwoLabel, stepThreeLabel;
    private RoundTextView stepOneRightView;
    private RoundTextView stepTwoLeftView;
    private RoundTextView stepTwoRightView;
    private RoundTextView stepThreeLeftView;
    private RoundTextView stepThreeRightView;

    /**
     * stepLayout01 holds the two method buttons of step 1, and stepLayout02 holds the number and
     * code inputs shared by steps 2 and 3.
     */
    private LinearLayout stepLayout01;
    private RoundTextView verifyByCodeRtv, verifyByCertificationRtv;
    private LinearLayout stepLayout02;
    private TextView verifyNameTv;
    /**
     * verifyCodeEdt holds the SMS code or the ID number in step 2, and the new number's SMS code
     * in step 3.
     */
    private EditText mobileEdt, verifyCodeEdt;
    private RoundTextView getCodeTv;
    private TextView nextText;

    /**
     * Start and end X offsets that animateStep reads; each slide method sets them just before
     * animating.
     */
    private float translateStart = 0f;
    private int translateEnd = 0;

    /**
     * Ranges over 1 to 3 and changes only in the animation end callback, so it still names the old
     * step while a slide runs.
     */
    private int currentStep = 1;
    private int verifyMode = 1;                 //验证方式:  1 短信验证码 ； 2 身份证号
    /**
     * Set by the action that starts a slide; each slide keeps the value it started with and
     * applies it when it ends, so a back tap during a forward slide undoes it.
     */
    private StepDirection direction;

    /** 步骤进度方向 */
    public enum StepDirection {
        /** 步骤前进 */
        ADD_TO_HERE,
        /** 步骤后退 */
        REDUCE_TO_HERE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must run before bindClickListeners, because the listeners are attached to
        // fields that findViews fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_modify_mobile);
        this.findViews();
        this.bindClickListeners();
    }

    private void findViews() {

        initToolbar("修改手机");

        processIv = (ImageView) findViewById(R.id.process_iv);
        processIv02 = (ImageView) findViewById(R.id.process_iv_02);

        stepOneTv = (RoundTextView) findViewById(R.id.tv_step_one);
        stepTwoTv = (RoundTextView) findViewById(R.id.tv_step_two);
        stepThreeTv = (RoundTextView) findViewById(R.id.tv_step_three);

        stepOneLabel = (TextView) findViewById(R.id.tv_step_one_label);
        stepTwoLabel = (TextView) findViewById(R.id.tv_step_two_label);
        stepThreeLabel = (TextView) findViewById(R.id.tv_step_three_label);

        stepOneRightView = (RoundTextView) findViewById(R.id.step_one_right_view);

        stepTwoLeftView = (RoundTextView) findViewById(R.id.step_two_left_view);
        stepTwoRightView = (RoundTextView) findViewById(R.id.step_two_right_view);

        stepThreeLeftView = (RoundTextView) findViewById(R.id.step_three_left_view);
        stepThreeRightView = (RoundTextView) findViewById(R.id.step_three_right_view);

        stepLayout01 = (LinearLayout) findViewById(R.id.step_layout_01);
        verifyByCodeRtv = (RoundTextView) findViewById(R.id.verify_by_code_rtv);
        verifyByCertificationRtv = (RoundTextView) findViewById(R.id.verify_by_certification_rtv);

        stepLayout02 = (LinearLayout) findViewById(R.id.step_layout_02);

        verifyNameTv = (TextView) findViewById(R.id.verify_name_tv);
        mobileEdt = (EditText) findViewById(R.id.mobile_edt);
        verifyCodeEdt = (EditText) findViewById(R.id.verify_code_edt);
        getCodeTv = (RoundTextView) findViewById(R.id.get_code_tv);
        nextText = (TextView) findViewById(R.id.next_tv);

        // Created after getCodeTv is found, since the helper needs that button.
        countDownHelper = new CountDownHelper(this, getCodeTv);
    }

    /**
     * Forward slides run from 0 to stepOffset and make their image visible first; when the slide
     * ends the step number goes up.
     */
    private void slideInStepOne() {
        translateStart = 0f;
        translateEnd = stepOffset;
        processIv.setVisibility(View.VISIBLE);
        animateStep(processIv);
    }

    private void slideInStepTwo() {
        translateStart = 0f;
        translateEnd = stepOffset;
        processIv02.setVisibility(View.VISIBLE);
        animateStep(processIv02);
    }

    /**
     * Backward slides run from stepOffset to 0 and leave the image visible; the reset method hides
     * it after the slide ends.
     */
    private void slideOutStepOne() {
        translateStart = stepOffset;
        translateEnd = 0;
        animateStep(processIv);
    }

    private void slideOutStepTwo() {
        translateStart = stepOffset;
        translateEnd = 0;
        animateStep(processIv02);
    }

    /**
     * Every forward action funnels into advanceStep, the code button into requestVerifyCode and
     * the toolbar arrow into onNavigationClick.
     */
    private void bindClickListeners() {
        verifyByCodeRtv.setOnClickListener(this::onVerifyByCodeClick);
        verifyByCertificationRtv.setOnClickListener(this::onVerifyByCertClick);
        nextText.setOnClickListener(this::onNextClick);
        getCodeTv.setOnClickListener(this::onGetCodeClick);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    /**
     * Choosing a method only records verifyMode and slides to step 2; nothing is sent until Next
     * is tapped there.
     */
    private void onVerifyByCodeClick(View view) {
        verifyMode = 1;
        advanceStep();
    }

    private void onVerifyByCertClick(View view) {
        verifyMode = 2;
        advanceStep();
    }

    private void onNextClick(View view) {
        advanceStep();
    }

    private void onGetCodeClick(View view) {
        requestVerifyCode();
    }

    /**
     * The direction is set before the slide starts because animateStep copies it when the
     * animation begins. At step 1 the screen closes; at steps 2 and 3 the previous image slides
     * back and currentStep drops when that slide ends.
     */
    private void onNavigationClick(View view) {
        direction = StepDirection.REDUCE_TO_HERE;
        switch (currentStep) {
            case 1:
                finish();
                break;
            case 2:
                slideOutStepOne();
                break;
            case 3:
                slideOutStepTwo();
                break;
        }
    }

    /**
     * Step 1 slides at once. Steps 2 and 3 first validate, then send a request, and only a success
     * moves on. For example, at step 2 with verifyMode 2 and an ID entered, checkIdCard succeeds,
     * slideInStepTwo runs, the slide ends with currentStep 3, and enterStepThree follows.
     */
    private void advanceStep() {
        direction = StepDirection.ADD_TO_HERE;
        switch (currentStep) {
            case 1: slideInStepOne(); break;
            case 2:
                if (!this.validateStep()) {
                    break;
                }
                if (verifyMode == 1) {
                    this.verifyMobileCode();
                } else {
                    this.checkIdCard();
                }
                break;
            case 3:
                if (!this.validateStep()) {
                    return;
                }
                this.modifyMobile();
                break;
        }
    }

    /**
     * Runs after a backward slide lands on step 1. It shows the method buttons again, hides Next,
     * clears the code field, returns the step-2 indicators to neutral colors and restores the code
     * button.
     */
    private void resetToStepOne() {
        processIv.setVisibility(View.GONE);
        verifyCodeEdt.setText("");
        stepLayout01.setVisibility(View.VISIBLE);
        stepLayout02.setVisibility(View.GONE);
        nextText.setVisibility(View.GONE);
        stepTwoTv.getDelegate().setStrokeColor(ContextCompat.getColor(context, R.color.stroke));
        stepTwoLabel.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
        stepOneRightView.getDelegate().setStrokeColor(ContextCompat.getColor(context, R.color.stroke));
        stepTwoLeftView.getDelegate().setStrokeColor(ContextCompat.getColor(context, R.color.stroke));
        countDownHelper.reset();
    }

    /**
     * Runs after backing out of step 3. It puts the logged-in number back as read-only grey text,
     * restores the Next label, neutralizes the step-3 indicators and reapplies the step-2 hints
     * for the saved verifyMode.
     */
    private void resetToStepTwo() {
        processIv02.setVisibility(View.GONE);
        nextText.setText("下一步");
        mobileEdt.setText(UserSession.getLoginUser().mobile);
        mobileEdt.setFocusable(false);
        mobileEdt.setFocusableInTouchMode(false);
        mobileEdt.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
        verifyCodeEdt.setText("");
        stepThreeTv.getDelegate().setStrokeColor(ContextCompat.getColor(context, R.color.stroke));
        stepThreeLabel.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
        stepTwoRightView.getDelegate().setStrokeColor(ContextCompat.getColor(context, R.color.stroke));
        stepThreeLeftView.getDelegate().setStrokeColor(ContextCompat.getColor(context, R.color.stroke));
        this.updateVerifyHints();
        countDownHelper.reset();
    }

    /**
     * The current number is filled in here because both verification requests and the step-2 code
     * request send whatever mobileEdt holds. updateVerifyHints runs last because it branches on
     * currentStep, which is already 2 at this point.
     */
    private void enterStepTwo() {
        mobileEdt.setText(UserSession.getLoginUser().mobile);
        stepLayout01.setVisibility(View.GONE);
        stepLayout02.setVisibility(View.VISIBLE);
        nextText.setVisibility(View.VISIBLE);
        stepTwoTv.getDelegate().setStrokeColor(ContextCompat.getColor(context, R.color.deep_orange));
        stepTwoLabel.setTextColor(ContextCompat.getColor(context, R.color.deep_orange));
        stepOneRightView.getDelegate().setStrokeColor(ContextCompat.getColor(context, R.color.deep_orange));
        stepTwoLeftView.getDelegate().setStrokeColor(ContextCompat.getColor(context, R.color.deep_orange));
        this.updateVerifyHints();
    }

    /**
     * Unlocks mobileEdt for the new number and clears both inputs. It also resets the countdown so
     * that a fresh code can be requested for the new number at once.
     */
    private void enterStepThree() {
        nextText.setText("确定");
        mobileEdt.setText("");
        mobileEdt.setFocusable(true);
        mobileEdt.setFocusableInTouchMode(true);
        mobileEdt.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
        mobileEdt.requestFocus();
        verifyCodeEdt.setText("");
        stepThreeTv.getDelegate().setStrokeColor(ContextCompat.getColor(context, R.color.deep_orange));
        stepThreeLabel.setTextColor(ContextCompat.getColor(context, R.color.deep_orange));
        stepTwoRightView.getDelegate().setStrokeColor(ContextCompat.getColor(context, R.color.deep_orange));
        stepThreeLeftView.getDelegate().setStrokeColor(ContextCompat.getColor(context, R.color.deep_orange));
        this.updateVerifyHints();
        countDownHelper.reset();
    }

    private void animateStep(ImageView target) {
        // The local copy makes the end callback apply the direction that was in force when this
        // slide began, even if the field changes during the 600 ms animation.
        final StepDirection direction = this.direction;
        TranslateAnimation animation = new TranslateAnimation(translateStart, translateEnd, 0f, 0f);
        animation.setDuration(600);
        target.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Steps animation complete
                if (direction == StepDirection.ADD_TO_HERE) {
                    // For example, a forward slide from step 1 ends with currentStep 2 and calls
                    // enterStepTwo. Step 3 never slides forward, because its success finishes the
                    // activity instead.
                    currentStep++;
                    switch (currentStep) {
                        case 2: enterStepTwo(); break;
                        case 3: enterStepThree(); break;
                    }
                } else if (direction == StepDirection.REDUCE_TO_HERE) {
                    // For example, a backward slide from step 3 ends with currentStep 2 and calls
                    // resetToStepTwo.
                    currentStep--;
                    switch (currentStep) {
                        case 1: resetToStepOne(); break;
                        case 2: resetToStepTwo(); break;
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Sets the meaning of verifyCodeEdt: an SMS code of at most 8 digits with the get-code button
     * shown, or an ID number of at most 18 characters drawn from filter_vcode with the button
     * hidden. Step 3 always uses the SMS code, and step 1 changes nothing. setFilters replaces the
     * whole filter array, so the length limits never stack.
     */
    private void updateVerifyHints() {
        if (currentStep == 2) {
            if (verifyMode == 1) {
                verifyNameTv.setText("验证码");
                verifyCodeEdt.setHint("请输入验证码");
                verifyCodeEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                verifyCodeEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
                getCodeTv.setVisibility(View.VISIBLE);
            } else {
                verifyNameTv.setText("证件号码");
                verifyCodeEdt.setHint("请输入证件号");
                verifyCodeEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
                verifyCodeEdt.setKeyListener(DigitsKeyListener.getInstance(getResString(R.string.filter_vcode)));
                getCodeTv.setVisibility(View.GONE);
            }
        }

        if (currentStep == 3) {
            verifyNameTv.setText("验证码");
            verifyCodeEdt.setHint("请输入验证码");
            verifyCodeEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
            verifyCodeEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
            getCodeTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows a toast and focuses the
     * offending field with the keyboard open. For example, at step 2 with verifyMode 2 and an
     * empty field, the first three checks do not apply and the fourth shows 请输入证件号码.
     */
    private boolean validateStep() {
        if (currentStep == 3 && TextUtils.isEmpty(mobileEdt.getText().toString())) {
            ToastUtil.show("请输入手机号");
            mobileEdt.requestFocus();
            KeyboardUtil.showKeyboard(context, mobileEdt);
            return false;
        }

        // The empty check comes first, so an empty number and a malformed number get different
        // messages. The format check trims spaces but the request sends the raw text.
        if (currentStep == 3 && !ValidateUtil.isMobile(mobileEdt.getText().toString().trim())) {
            ToastUtil.show("请输入正确的手机号");
            mobileEdt.requestFocus();
            KeyboardUtil.showKeyboard(context, mobileEdt);
            return false;
        }

        if ((verifyMode == 1 || currentStep == 3) && TextUtils.isEmpty(verifyCodeEdt.getText().toString())) {
            ToastUtil.show("请输入验证码");
            verifyCodeEdt.requestFocus();
            KeyboardUtil.showKeyboard(context, verifyCodeEdt);
            return false;
        }

        if (verifyMode == 2 && currentStep == 2 && TextUtils.isEmpty(verifyCodeEdt.getText().toString())) {
            ToastUtil.show("请输入证件号码");
            verifyCodeEdt.requestFocus();
            KeyboardUtil.showKeyboard(context, verifyCodeEdt);
            return false;
        }

        return true;
    }

    /**
     * At step 3 the typed new number is checked first; at step 2 the number filled in by
     * enterStepTwo is sent without checks. The button stays disabled with a loading label until
     * one of the two callbacks runs.
     */
    private void requestVerifyCode() {
        if (currentStep == 3 && TextUtils.isEmpty(mobileEdt.getText().toString())) {
            ToastUtil.show("请输入手机号");
            mobileEdt.requestFocus();
            KeyboardUtil.showKeyboard(context, mobileEdt);
            return;
        }

        if (currentStep == 3 && !ValidateUtil.isMobile(mobileEdt.getText().toString().trim())) {
            ToastUtil.show("请输入正确的手机号");
            mobileEdt.requestFocus();
            KeyboardUtil.showKeyboard(context, mobileEdt);
            return;
        }

        getCodeTv.setClickable(false);
        getCodeTv.setText("获取中...");

        if (phoneCodeRequest == null) phoneCodeRequest = new NetworkTask();
        phoneCodeRequest.setUrl("util/phonecode")
                .addParameter("mobile", mobileEdt.getText().toString())
                .onSuccess(this::onSendCodeSuccess).onFail(this::onSendCodeError).execute();
    }

    /**
     * Leaves the button to the countdown helper that is bound to it.
     */
    private void onSendCodeSuccess(String code, String data, String msg) {
        countDownHelper.start();
        ToastUtil.show(getResString(R.string.base_sms_is_send));
    }

    /**
     * Restores the button's label and clickability so that the user can retry.
     */
    private void onSendCodeError(int errorCode, String msg) {
        ToastUtil.show(msg);
        getCodeTv.setClickable(true);
        getCodeTv.setText(getResString(R.string.base_get_verify_code));
    }

    /**
     * The loading dialog is dismissed through onFinish on both success and failure. Success slides
     * on to step 3; failure only shows the server message, so the user stays on step 2.
     */
    private void verifyMobileCode() {
        this.showDefaultLoading();
        if (verifyMobileRequest == null) verifyMobileRequest = new NetworkTask();
        verifyMobileRequest.setUrl("auth/ainfo/verify/mobile")
                .addParameter("mobile", mobileEdt.getText().toString())
                .addParameter("code", verifyCodeEdt.getText().toString())
                .onSuccess(this::onVerifyMobileSuccess).onFail(ModifyMobileActivity::onVerifyMobileError)
                .onFinish(this::dismissLoadingDialog).execute();
    }

    private void onVerifyMobileSuccess(String code, String data, String msg) {
        this.slideInStepTwo();
    }

    private static void onVerifyMobileError(int errorCode, String msg) {
        ToastUtil.show(msg);
    }

    /**
     * Same pattern as verifyMobileCode, but it sends the ID number instead of an SMS code.
     */
    private void checkIdCard() {
        this.showDefaultLoading();
        if (checkCardRequest == null) checkCardRequest = new NetworkTask();
        checkCardRequest.setUrl("findpsw/checkcard")
                .addParameter("mobile", mobileEdt.getText().toString())
                .addParameter("idcard", verifyCodeEdt.getText().toString())
                .onSuccess(this::onCheckCardSuccess).onFail(ModifyMobileActivity::onCheckCardError)
                .onFinish(this::dismissLoadingDialog).execute();
    }

    private void onCheckCardSuccess(String code, String data, String msg) {
        this.slideInStepTwo();
    }

    private static void onCheckCardError(int errorCode, String msg) {
        ToastUtil.show(msg);
    }

    /**
     * Sends the new number and the SMS code that was requested for it in step 3.
     */
    private void modifyMobile() {
        this.showDefaultLoading();
        if (modifyMobileRequest == null) modifyMobileRequest = new NetworkTask();
        modifyMobileRequest.setUrl("auth/ainfo/modify/mobile")
                .addParameter("mobile", mobileEdt.getText().toString())
                .addParameter("code", verifyCodeEdt.getText().toString())
                .onSuccess(this::onModifyMobileSuccess).onFail(ModifyMobileActivity::onModifyMobileError)
                .onFinish(this::dismissLoadingDialog).execute();
    }

    private void onModifyMobileSuccess(String code, String data, String msg) {
        this.finishMobileChange();
    }

    private static void onModifyMobileError(int errorCode, String msg) {
        ToastUtil.show(msg);
    }

    private void finishMobileChange() {
        // Order of steps: other screens are notified first, then the session is cleared, a logout
        // is posted, and the login screen opens before this activity finishes. The user must sign
        // in again, as the toast says.
        EventBus.getDefault().post(new CloseActivityEvent(false));
        UserSession.clear();
        EventBus.getDefault().post(new LogoutEvent());
        ToastUtil.show("手机号更改成功，请重新登录");
        ARouter.getInstance().build("/account/LoginActivity").navigation();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each request that was started is cancelled here; requests that never ran are still null
        // at this point.
        NetworkTaskUtil.cancel(phoneCodeRequest);
        NetworkTaskUtil.cancel(verifyMobileRequest);
        NetworkTaskUtil.cancel(checkCardRequest);
        NetworkTaskUtil.cancel(modifyMobileRequest);
    }
}
