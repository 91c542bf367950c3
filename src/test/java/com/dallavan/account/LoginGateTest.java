/*
 * Drives the router's login gate with a real session. An unauthenticated navigation to a guarded
 * family route is redirected to LoginActivity. After login the same route leads to profile
 * completion until an ID number is stored in the session, and only then opens its target. The
 * second test makes the fake server log the same account in again, so the app's next
 * password-change request ends in a forced-logout dialog that clears the session and returns to
 * login.
 */
package com.dallavan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;

import com.dallavan.account.activity.LoginActivity;
import com.dallavan.account.activity.ModifyPwdActivity;
import com.dallavan.baselib.UserSession;
import com.dallavan.baselib.model.LoginUserVo;

import com.dallavan.lysy.pub.arouter.interceptor.DefaultNavigationCallback;

import hospital.Account;
import hospital.AccountApi;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The login gate with real login state, and the forced logout. */
public class LoginGateTest extends AccountTestBase {
    /**
     * Guarded route; its target class name is asserted once the gate lets the navigation through.
     */
    private static final String GATED = "/family/MyFamilyListActivity";

    /** Opens the gated route as MyFragment does; returns the screen the app started. */
    private Intent openGated() {
        // The application context plus a callback mirrors the fragment's call, so any redirect
        // shows up as an activity start on the shadow application.
        ARouter.getInstance().build(GATED).navigation(app, new DefaultNavigationCallback());
        // The gate's outcome is posted to the main looper, so idling flushes it before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void gateAsksForLoginThenIdNumberThenOpens() {
        Account user = new Account();
        user.mobile = "13900139000";
        // The fake server keeps the digest, so the plain password typed on the login screen must
        // match it after hashing.
        user.password = AccountApi.digest("abc123");
        server.accounts.put(user.mobile, user);

        Intent toLogin = openGated();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        type(login, R.id.mobile_edt, user.mobile);
        type(login, R.id.pwd_edt, "abc123");
        click(login, R.id.login_tv);
        waitFor(login::isFinishing);

        Intent toComplete = openGated();
        assertEquals("com.dallavan.family.activity.CompleteInfoActivity", toComplete.getComponent().getClassName());
        // The completion screen is opened with modification enabled.
        assertTrue(toComplete.getBooleanExtra("isCanModify", false));
        // the profile completed (as CompleteInfoActivity saves it): the interrupted route opens
        LoginUserVo me = UserSession.getLoginUser();
        // Only the ID number is added; storing it back in the session is enough for the next
        // navigation to pass the gate.
        me.idcard = "110101199003071233";
        UserSession.setLoginUser(me);
        assertEquals("com.dallavan.family.activity.MyFamilyListActivity", openGated().getComponent().getClassName());
    }

    @Test
    public void secondLoginElsewhereForcesLogout() {
        Account demo = loginDemo();
        ModifyPwdActivity modify = open("/account/ModifyPwdActivity");
        // Logging the account in again on the server, as another device would, leaves the app's
        // stored session stale before the submit.
        server.login(demo);
        AccountTest.typePwd(modify, R.id.old_pwd_epedt, "123456");
        AccountTest.typePwd(modify, R.id.new_pwd_epedt, "abcdef");
        AccountTest.typePwd(modify, R.id.confirm_pwd_epedt, "abcdef");
        click(modify, R.id.submit_tv);
        waitFor(() -> dialogShowing(null));
        assertEquals("您的账号已在其他设备登录，请重新登录", dialogMessage());
        confirmDialog();
        assertFalse(UserSession.isLogin());
        assertTrue(modify.isFinishing());
        assertTrue(nextActivity() instanceof LoginActivity);
    }
}
