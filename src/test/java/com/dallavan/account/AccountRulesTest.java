/*
 * Drives each account screen through its input checks one click at a time. It asserts the toast
 * for each missing or malformed field in the order the screen validates them, then the refusal the
 * server sends once the local checks pass. The sequence of type and click calls encodes that
 * validation order: fill a field too early and the expected toast is never shown. clickExpectToast
 * advances the throttle clock before each tap, so repeated taps on one button all register.
 */
package com.dallavan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dallavan.account.activity.ForgetPwdActivity;
import com.dallavan.account.activity.LoginActivity;
import com.dallavan.account.activity.ModifyMobileActivity;
import com.dallavan.account.activity.ModifyPwdActivity;
import com.dallavan.account.activity.RegisterActivity;
import com.dallavan.baselib.UserSession;

import hospital.AccountApi;

import org.junit.Test;

/** The input checks of the account screens, each once, and the server's refusals. */
public class AccountRulesTest extends AccountTestBase {

    /**
     * Resolves a string resource so that expected toasts follow the app's own text.
     */
    private String str(int id) {
        return app.getString(id);
    }

    @Test
    public void loginChecksAndRefusals() {
        // With every field empty, the first click must report the missing mobile number, so mobile
        // is checked before password.
        LoginActivity login = open("/account/LoginActivity");
        clickExpectToast(login, R.id.login_tv, str(R.string.base_input_mobile_number_please));
        type(login, R.id.mobile_edt, AccountApi.DEMO_MOBILE);
        clickExpectToast(login, R.id.login_tv, str(R.string.account_input_pwd_please));
        // With both fields filled, the request reaches the server, which refuses the wrong
        // password with its own message.
        type(login, R.id.pwd_edt, "wrong1");
        clickExpectToast(login, R.id.login_tv, "手机号或密码错误");

        // Switches the form to SMS-code login. From then on pwd_edt takes the code, as the typing
        // further down shows.
        click(login, R.id.code_indicator_layout);
        // Seven digits fail the mobile format check before any code is requested.
        type(login, R.id.mobile_edt, "1380013");
        clickExpectToast(login, R.id.get_code_tv, str(R.string.base_input_correct_mobile_number_please));
        type(login, R.id.mobile_edt, AccountApi.DEMO_MOBILE);
        clickExpectToast(login, R.id.login_tv, str(R.string.base_input_verify_code_please));
        // A code is issued on the server directly, so the screen gets past its local checks.
        // "000000" is then refused as a wrong code.
        server.sendSmsCode(AccountApi.DEMO_MOBILE);
        type(login, R.id.pwd_edt, "000000");
        clickExpectToast(login, R.id.login_tv, "验证码错误");
        // Neither refusal may log the user in or close the screen.
        assertFalse(UserSession.isLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerChecks() {
        RegisterActivity register = open("/account/RegisterActivity");
        // Register validates in this order: mobile present, mobile format, mobile not yet
        // registered, code, password, confirmation, password rule, and finally that the two
        // passwords match.
        clickExpectToast(register, R.id.get_code_tv, str(R.string.base_input_mobile_number_please));
        type(register, R.id.mobile_edt, "139");
        clickExpectToast(register, R.id.get_code_tv, str(R.string.base_input_correct_mobile_number_please));
        type(register, R.id.mobile_edt, AccountApi.DEMO_MOBILE);
        // DEMO_MOBILE already has an account, so the code request for it is refused.
        clickExpectToast(register, R.id.get_code_tv, "该手机号已注册");
        clickExpectToast(register, R.id.register_tv, str(R.string.base_input_verify_code_please));
        type(register, R.id.verify_code_edt, "123456");
        clickExpectToast(register, R.id.register_tv, str(R.string.account_input_pwd_please));
        // "abc12" (five characters) fails the rule while "abc123" passes it. With both fields at
        // "abc12", the rule toast comes first. Changing only the password then leaves a mismatch.
        type(register, R.id.pwd_edt, "abc12");
        clickExpectToast(register, R.id.register_tv, str(R.string.account_input_confirm_pwd_please));
        type(register, R.id.confirm_pwd_edt, "abc12");
        clickExpectToast(register, R.id.register_tv, str(R.string.account_new_pwd_is_not_legal));
        type(register, R.id.pwd_edt, "abc123");
        clickExpectToast(register, R.id.register_tv, str(R.string.account_two_pwd_is_not_same));
    }

    @Test
    public void forgetPwdChecks() {
        ForgetPwdActivity forget = open("/account/ForgetPwdActivity");
        // Unlike register, submit here reports the missing mobile before any code is requested.
        clickExpectToast(forget, R.id.submit_tv, str(R.string.base_input_mobile_number_please));
        type(forget, R.id.mobile_edt, "1390013");
        clickExpectToast(forget, R.id.get_code_tv, str(R.string.base_input_correct_mobile_number_please));
        type(forget, R.id.mobile_edt, "13900139000");
        // 13900139000 has no account at this point, so the reset flow refuses to send it a code.
        clickExpectToast(forget, R.id.get_code_tv, "该手机号未注册");
        clickExpectToast(forget, R.id.submit_tv, str(R.string.base_input_verify_code_please));
        type(forget, R.id.verify_code_edt, "123456");
        clickExpectToast(forget, R.id.submit_tv, str(R.string.account_input_new_pwd_please));
        // The password "abc12" is checked against the confirmation "abc123". The rule fails on the
        // five-character password before the mismatch is reported. "abc124" then passes the rule
        // but still differs from "abc123".
        type(forget, R.id.pwd_edt, "abc12");
        clickExpectToast(forget, R.id.submit_tv, str(R.string.account_input_confirm_pwd_please));
        type(forget, R.id.confirm_pwd_edt, "abc123");
        clickExpectToast(forget, R.id.submit_tv, str(R.string.account_new_pwd_is_not_legal));
        type(forget, R.id.pwd_edt, "abc124");
        clickExpectToast(forget, R.id.submit_tv, str(R.string.account_two_pwd_is_not_same));
    }

    @Test
    public void modifyPwdChecksAndWrongOldPassword() {
        // Changing the password requires a logged-in session, so the demo account logs in first.
        loginDemo();
        ModifyPwdActivity modify = open("/account/ModifyPwdActivity");
        clickExpectToast(modify, R.id.submit_tv, "请输入原密码");
        AccountTest.typePwd(modify, R.id.old_pwd_epedt, "oldpwd");
        clickExpectToast(modify, R.id.submit_tv, "请输入新密码");
        AccountTest.typePwd(modify, R.id.new_pwd_epedt, "oldpwd");
        clickExpectToast(modify, R.id.submit_tv, "请输入确认密码");
        // Confirm is filled with "x" so the empty-confirm check passes. "short" then trips the
        // new-password rule before any mismatch check.
        AccountTest.typePwd(modify, R.id.confirm_pwd_epedt, "x");
        AccountTest.typePwd(modify, R.id.new_pwd_epedt, "short");
        clickExpectToast(modify, R.id.submit_tv, "新密码不符合规则，请重新输入");
        AccountTest.typePwd(modify, R.id.new_pwd_epedt, "oldpwd");
        // A new password equal to the old one is refused before the confirmation is compared.
        clickExpectToast(modify, R.id.submit_tv, "新密码不能与原密码相同，请重新输入");
        AccountTest.typePwd(modify, R.id.new_pwd_epedt, "newpwd");
        clickExpectToast(modify, R.id.submit_tv, "确认密码和新密码不一致，请重新输入");
        AccountTest.typePwd(modify, R.id.confirm_pwd_epedt, "newpwd");
        // All local checks pass here, and the server refuses "oldpwd" as the old password.
        clickExpectToast(modify, R.id.submit_tv, "原密码错误");
        // The stored password must still be the digest of DEMO_PASSWORD, so a refused change
        // stores nothing.
        assertEquals(AccountApi.digest(AccountApi.DEMO_PASSWORD), server.accounts.get(AccountApi.DEMO_MOBILE).password);
    }

    @Test
    public void modifyMobileChecksAndWrongIdNumber() {
        loginDemo();
        ModifyMobileActivity modify = open("/account/ModifyMobileActivity");
        // Chooses identity-number verification; in this mode verify_code_edt takes the number.
        click(modify, R.id.verify_by_certification_rtv);
        waitForStep(modify, R.id.process_iv, "下一步");
        clickExpectToast(modify, R.id.next_tv, "请输入证件号码");
        // The first number is refused as not matching the account. The second, differing only in
        // its last digit, is accepted and moves the screen to step 2.
        type(modify, R.id.verify_code_edt, "110101199003071234");
        clickExpectToast(modify, R.id.next_tv, "证件号码与该账号不符");
        type(modify, R.id.verify_code_edt, "110101199003071233");
        click(modify, R.id.next_tv);
        waitForStep(modify, R.id.process_iv_02, "确定");
        // Step 2 rejects an empty mobile, then a ten-digit number starting with 2, and finally a
        // valid number that has no code yet.
        clickExpectToast(modify, R.id.next_tv, "请输入手机号");
        type(modify, R.id.mobile_edt, "2390013900");
        clickExpectToast(modify, R.id.get_code_tv, "请输入正确的手机号");
        type(modify, R.id.mobile_edt, "13900139000");
        clickExpectToast(modify, R.id.next_tv, "请输入验证码");
    }
}
