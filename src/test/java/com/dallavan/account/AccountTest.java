/*
 * Runs the successful account flows end to end through the screens: password login, SMS login,
 * registration with automatic login, password reset, settings with a password change, and the
 * three-step mobile change, including a back press mid-transition. Each flow checks both
 * UserSession and the server object's records, such as session tokens and password digests. Only
 * the tests that count LoginSuccessEvent subscribe the test instance to EventBus; the @After hook
 * unregisters it.
 */
package com.dallavan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.dallavan.account.activity.AccountSettingActivity;
import com.dallavan.account.activity.ForgetPwdActivity;
import com.dallavan.account.activity.LoginActivity;
import com.dallavan.account.activity.ModifyMobileActivity;
import com.dallavan.account.activity.ModifyPwdActivity;
import com.dallavan.account.activity.RegisterActivity;
import com.dallavan.account.event.LoginSuccessEvent;
import com.dallavan.baselib.UserSession;
import com.dallavan.baselib.view.ExpandEditText;

import hospital.Account;
import hospital.AccountApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;

/** Login, registration, passwords, settings and the mobile change, through the screens against the stand-in server. */
public class AccountTest extends AccountTestBase {
    /**
     * Used as the number for registration and as the new number in the mobile change.
     */
    private static final String NEW_MOBILE = "13900139000";
    /**
     * Counts LoginSuccessEvent posts while this instance is registered, so a test can require
     * exactly one.
     */
    private int loginEvents;

    @Subscribe
    public void onLogin(LoginSuccessEvent e) {
        loginEvents++;
    }

    @After
    public void unsubscribe() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * A login counts only if all of these hold: UserSession reports it, the user's mobile matches,
     * the server holds the access token as a session, and the stored mobile matches too.
     */
    private void assertLoggedInAs(String mobile) {
        assertTrue(UserSession.isLogin());
        assertEquals(mobile, UserSession.getLoginUser().mobile);
        assertTrue(server.sessions.containsKey(UserSession.getAccessToken()));
        assertEquals(mobile, UserSession.getMobile());
    }

    @Test
    public void loginWithPassword() {
        // Registers before the flow so the event is counted. Expecting exactly 1 also catches a
        // duplicate post.
        EventBus.getDefault().register(this);
        LoginActivity login = open("/account/LoginActivity");
        type(login, R.id.mobile_edt, AccountApi.DEMO_MOBILE);
        type(login, R.id.pwd_edt, AccountApi.DEMO_PASSWORD);
        click(login, R.id.login_tv);
        // The screen closes itself on success, so waiting on isFinishing lets the request complete
        // first.
        waitFor(login::isFinishing);
        assertLoggedInAs(AccountApi.DEMO_MOBILE);
        assertEquals(1, loginEvents);
    }

    @Test
    public void loginWithSmsCode() {
        LoginActivity login = open("/account/LoginActivity");
        click(login, R.id.code_indicator_layout);
        type(login, R.id.mobile_edt, AccountApi.DEMO_MOBILE);
        // The code request must succeed, shown by the sent toast, before lastSmsCode has a code to
        // read.
        clickExpectToast(login, R.id.get_code_tv, app.getString(R.string.base_sms_is_send));
        // In SMS mode the code goes into pwd_edt.
        type(login, R.id.pwd_edt, server.lastSmsCode(AccountApi.DEMO_MOBILE));
        click(login, R.id.login_tv);
        waitFor(login::isFinishing);
        assertLoggedInAs(AccountApi.DEMO_MOBILE);
    }

    @Test
    public void registerThenLoggedInAutomatically() {
        EventBus.getDefault().register(this);
        LoginActivity login = open("/account/LoginActivity");
        // Register is opened from the login screen, so the test can check that success also
        // finishes that screen.
        click(login, R.id.register_tv);
        RegisterActivity register = nextActivity();
        type(register, R.id.mobile_edt, NEW_MOBILE);
        clickExpectToast(register, R.id.get_code_tv, app.getString(R.string.base_sms_is_send));
        type(register, R.id.verify_code_edt, server.lastSmsCode(NEW_MOBILE));
        type(register, R.id.pwd_edt, "abc123");
        type(register, R.id.confirm_pwd_edt, "abc123");
        click(register, R.id.register_tv);
        waitFor(register::isFinishing);
        assertTrue(login.isFinishing());
        // The server stores a digest, not the typed text, so the expected value digests "abc123"
        // the same way.
        assertEquals(AccountApi.digest("abc123"), server.accounts.get(NEW_MOBILE).password);
        assertLoggedInAs(NEW_MOBILE);
        assertEquals(1, loginEvents);
    }

    @Test
    public void resetForgottenPassword() {
        LoginActivity login = open("/account/LoginActivity");
        click(login, R.id.forget_pwd_tv);
        ForgetPwdActivity forget = nextActivity();
        type(forget, R.id.mobile_edt, AccountApi.DEMO_MOBILE);
        clickExpectToast(forget, R.id.get_code_tv, app.getString(R.string.base_sms_is_send));
        type(forget, R.id.verify_code_edt, server.lastSmsCode(AccountApi.DEMO_MOBILE));
        type(forget, R.id.pwd_edt, "654321");
        type(forget, R.id.confirm_pwd_edt, "654321");
        click(forget, R.id.submit_tv);
        waitFor(forget::isFinishing);
        assertEquals(AccountApi.digest("654321"), server.accounts.get(AccountApi.DEMO_MOBILE).password);
        // Resetting a password leaves the user logged out.
        assertFalse(UserSession.isLogin());
    }

    /** The settings page shows the mobile and leads to the password change. */
    @Test
    public void accountSettingsThenChangePassword() {
        // The settings page must show the mobile of the logged-in demo account.
        loginDemo();
        AccountSettingActivity setting = open("/account/AccountSettingActivity");
        assertEquals(AccountApi.DEMO_MOBILE, text(setting, R.id.mobile_tv));
        click(setting, R.id.modify_pwd_layout);
        ModifyPwdActivity modify = nextActivity();
        typePwd(modify, R.id.old_pwd_epedt, AccountApi.DEMO_PASSWORD);
        typePwd(modify, R.id.new_pwd_epedt, "newpwd1");
        typePwd(modify, R.id.confirm_pwd_epedt, "newpwd1");
        // Success shows a toast and closes the page while the session stays logged in.
        clickExpectToast(modify, R.id.submit_tv, "修改成功");
        assertTrue(modify.isFinishing());
        assertEquals(AccountApi.digest("newpwd1"), server.accounts.get(AccountApi.DEMO_MOBILE).password);
        assertTrue(UserSession.isLogin());
    }

    /**
     * Package-level so AccountRulesTest can reuse it. Text goes into the EditText inside
     * ExpandEditText, reached through getEditText.
     */
    static void typePwd(ModifyPwdActivity a, int id, String text) {
        ((ExpandEditText) a.findViewById(id)).getEditText().setText(text);
    }

    @Test
    public void changeMobileInThreeSteps() {
        // demo is the account record the server updates, so its mobile is checked once the flow
        // ends.
        Account demo = loginDemo();
        ModifyMobileActivity modify = open("/account/ModifyMobileActivity");
        click(modify, R.id.verify_by_code_rtv);
        waitForStep(modify, R.id.process_iv, "下一步");
        // Step 2 comes prefilled with the current mobile.
        assertEquals(AccountApi.DEMO_MOBILE, text(modify, R.id.mobile_edt));
        clickExpectToast(modify, R.id.get_code_tv, app.getString(R.string.base_sms_is_send));
        type(modify, R.id.verify_code_edt, server.lastSmsCode(AccountApi.DEMO_MOBILE));
        click(modify, R.id.next_tv);
        waitForStep(modify, R.id.process_iv_02, "确定");
        // Step 3 starts with an empty mobile field.
        assertEquals("", text(modify, R.id.mobile_edt));
        type(modify, R.id.mobile_edt, NEW_MOBILE);
        clickExpectToast(modify, R.id.get_code_tv, app.getString(R.string.base_sms_is_send));
        type(modify, R.id.verify_code_edt, server.lastSmsCode(NEW_MOBILE));
        click(modify, R.id.next_tv);
        waitFor(modify::isFinishing);
        assertEquals(NEW_MOBILE, demo.mobile);
        // Changing the mobile ends the session and opens the login screen.
        assertFalse(UserSession.isLogin());
        assertTrue(nextActivity() instanceof LoginActivity);
    }

    /** Back tapped while the verified step 2 slides on to step 3: step 2 again, and back still leads to step 1. */
    @Test
    public void backDuringTheSlideToStepThree() {
        loginDemo();
        ModifyMobileActivity modify = open("/account/ModifyMobileActivity");
        click(modify, R.id.verify_by_code_rtv);
        waitForStep(modify, R.id.process_iv, "下一步");
        clickExpectToast(modify, R.id.get_code_tv, app.getString(R.string.base_sms_is_send));
        type(modify, R.id.verify_code_edt, server.lastSmsCode(AccountApi.DEMO_MOBILE));
        click(modify, R.id.next_tv);
        // up to the reply that starts the slide to step 3
        while (modify.findViewById(R.id.process_iv_02).getVisibility() != View.VISIBLE) {
            // Running one task at a time stops the loop as soon as process_iv_02 becomes visible,
            // before the slide ends.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The back button is found as an ImageButton child of the toolbar; if there are several,
        // the loop keeps the last.
        Toolbar toolbar = modify.findViewById(R.id.toolbar);
        View back = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                back = toolbar.getChildAt(i);
            }
        }
        // back stays null if the toolbar has no ImageButton child, and this call then throws.
        back.performClick();
        idle();
        // The first back returns to step 2 with its next button. The second returns to step 1, and
        // the activity must stay open.
        assertTrue(modify.findViewById(R.id.next_tv).isShown());
        assertEquals("下一步", text(modify, R.id.next_tv));
        back.performClick();
        idle();
        assertTrue(modify.findViewById(R.id.step_layout_01).isShown());
        assertFalse(modify.isFinishing());
    }
}
