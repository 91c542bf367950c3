package com.dallavan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.dallavan.account.activity.LoginActivity;
import com.dallavan.account.activity.ModifyPwdActivity;
import com.dallavan.baselib.UserSession;

import hospital.Account;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Issue 3 items 4 and 5: the login gate with real login state, and the forced logout. */
public class LoginGateTest extends AccountTestBase {

    @Test
    public void secondLoginElsewhereForcesLogout() {
        Account demo = loginDemo();
        ModifyPwdActivity modify = open("/account/ModifyPwdActivity");
        server.login(demo);
        AccountJobsTest.typePwd(modify, R.id.old_pwd_epedt, "123456");
        AccountJobsTest.typePwd(modify, R.id.new_pwd_epedt, "abcdef");
        AccountJobsTest.typePwd(modify, R.id.confirm_pwd_epedt, "abcdef");
        click(modify, R.id.submit_tv);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("您的账号已在其他设备登录，请重新登录",
                ((TextView) exit.findViewById(com.dallavan.baselib.R.id.tv_content)).getText().toString());
        exit.findViewById(com.dallavan.baselib.R.id.tv_positive).performClick();
        assertFalse(UserSession.isLogin());
        assertTrue(modify.isFinishing());
        assertTrue(nextActivity() instanceof LoginActivity);
    }
}
