/*
 * Drives the family list, the add form, the member info screen and the own-profile screen against
 * the test server, checking both what the screens show and the records the server holds after each
 * save. openList and openAdd open screens by route. leaveIdcard fires the ID field's focus-loss
 * listener, which fills the birthday and sex from the number. save, addMember and member come from
 * the family test base.
 */
package com.dallavan.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.UserSession;
import com.dallavan.baselib.event.CompleteInfoSuccessEvent;
import com.dallavan.baselib.event.UpdateCertificatedStatusEvent;
import com.dallavan.family.activity.AddFamilyActivity;
import com.dallavan.family.activity.CertificateActivity;
import com.dallavan.family.activity.CompleteInfoActivity;
import com.dallavan.family.activity.FamilyInfoActivity;
import com.dallavan.family.activity.MyFamilyListActivity;
import com.dallavan.family.event.AddFamilySuccessEvent;

import hospital.Account;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** My family list, adding, modifying and deleting a member, completing one's own profile. */
public class FamilyMembersTest extends FamilyTestBase {

    private MyFamilyListActivity openList() {
        ARouter.getInstance().build("/family/MyFamilyListActivity").navigation();
        return nextActivity();
    }

    @Test
    public void listShowsLoginUserFirstAndReportsLapsedCertification() {
        Account a = loginDemo();
        addMember(a, "李梅", "110101199205121024", "3", "13900139001");
        // The server record changes after login, so the list loading sees period "2", updates the
        // session user and posts the status event checked below.
        a.certificationValidityPeriod = "2"; // the hospital ended the certification since the login
        MyFamilyListActivity act = openList();
        RecyclerView rv = act.findViewById(R.id.recyclerview);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);

        View self = row(rv, 0);
        assertEquals("张三", text(self, R.id.name_tv));
        assertEquals("本人", text(self, R.id.relation_tv));
        // Only the login user's row shows the tag icon.
        assertEquals(View.VISIBLE, self.findViewById(R.id.tag_iv).getVisibility());
        View other = row(rv, 1);
        assertEquals("李梅", text(other, R.id.name_tv));
        assertEquals("配偶", text(other, R.id.relation_tv));
        assertEquals("未认证", text(other, R.id.certificate_tv));
        assertEquals("暂无认证信息", text(other, R.id.common_tv));
        // Two members are counted and four more are allowed, so the limit works out to six.
        assertEquals("已经添加2人，还能添加4人", text(act, R.id.tips_tv));
        // the My page's badge turns back
        assertNotNull(event(UpdateCertificatedStatusEvent.class));
        assertEquals("2", UserSession.getLoginUser().certificationValidityPeriod);
    }

    private AddFamilyActivity openAdd() {
        ARouter.getInstance().build("/family/AddFamilyActivity").withBoolean("isAddFamily", true).navigation();
        AddFamilyActivity act = nextActivity();
        idle();
        return act;
    }

    /** The ID number field loses focus, as when the user moves on to the next field. */
    private static void leaveIdcard(Activity act) {
        View idcard = act.findViewById(R.id.certificate_num_edt);
        // Calls the listener directly with hasFocus false, because typing into the field does not
        // move focus; this needs the screen to have set a focus listener.
        idcard.getOnFocusChangeListener().onFocusChange(idcard, false);
    }

    @Test
    public void addMemberThenCertify() {
        Account a = loginDemo();
        AddFamilyActivity act = openAdd();
        type(act, R.id.name_edt, "李梅");
        act.findViewById(R.id.relation_layout).performClick();
        // Item 2 of the relation list is stored on the server as relation "3", as asserted below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 配偶
        type(act, R.id.certificate_num_edt, "110101199205121024");
        leaveIdcard(act);
        // Digits 7 to 14 of the ID number give the birthday 1992-05-12, and the even 17th digit,
        // 2, gives female, saved as sexcode 2.
        assertEquals("1992-05-12", text(act, R.id.birthday_tv));
        assertEquals("女", text(act, R.id.sex_tv));
        type(act, R.id.mobile_edt, "13900139001");
        save(act);
        waitFor(() -> server.family.list(a).size() == 2);
        assertEquals("3", member(a, 1).relation);
        assertEquals(2, member(a, 1).sexcode);
        // After saving, a success dialog appears; confirming it posts AddFamilySuccessEvent,
        // closes the form and opens certification for the new member.
        waitFor(() -> dialogShowing("保存成功"));
        confirmDialog();
        assertNotNull(event(AddFamilySuccessEvent.class));
        waitFor(act::isFinishing);
        CertificateActivity cert = nextActivity();
        assertEquals("李梅", text(cert, R.id.name_tv));
    }

    @Test
    public void addFormChecksEachFieldAndServerRefusals() {
        Account a = loginDemo();
        AddFamilyActivity act = openAdd();
        // Each save reports only the first failing field, in order: name, ID number, a valid ID
        // number, relation, mobile, then a valid mobile.
        save(act);
        assertEquals("请输入姓名", toast());
        type(act, R.id.name_edt, "李梅");
        save(act);
        assertEquals("请输入证件号码", toast());
        // The last character is the check digit, so changing it makes the number invalid and the
        // birthday stays empty.
        type(act, R.id.certificate_num_edt, "110101199205121025"); // wrong check digit
        leaveIdcard(act);
        assertEquals("", text(act, R.id.birthday_tv));
        save(act);
        assertEquals("请输入正确的证件号码", toast());
        // This number passes every local check, so the form reaches the server, which refuses it
        // as a duplicate patient and keeps one member.
        type(act, R.id.certificate_num_edt, "110101199003071233"); // the user's own number
        leaveIdcard(act);
        save(act);
        assertEquals("请选择关系", toast());
        act.findViewById(R.id.relation_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        save(act);
        assertEquals("请输入手机号", toast());
        // Ten digits are refused as a mobile number.
        type(act, R.id.mobile_edt, "1390013900");
        save(act);
        assertEquals("请输入正确的手机号", toast());
        type(act, R.id.mobile_edt, "13900139001");
        save(act);
        waitFor(() -> "该证件号码的就诊人已存在".equals(toast()));
        assertEquals(1, server.family.list(a).size());
    }

    @Test
    public void modifyThenDeleteMember() {
        Account a = loginDemo();
        addMember(a, "李梅", "110101199205121024", "3", "13900139001");
        MyFamilyListActivity list = openList();
        RecyclerView rv = list.findViewById(R.id.recyclerview);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // The modify link opens the member's info screen; saving a new name updates the server,
        // closes the screen and makes the list reload.
        row(rv, 1).findViewById(R.id.modify_info_tv).performClick();
        FamilyInfoActivity info = nextActivity();
        idle();
        type(info, R.id.name_edt, "李梅梅");
        save(info);
        waitFor(info::isFinishing);
        assertEquals("李梅梅", member(a, 1).realname);
        waitFor(() -> "李梅梅".equals(text(row(rv, 1), R.id.name_tv)));

        row(rv, 1).findViewById(R.id.modify_info_tv).performClick();
        FamilyInfoActivity again = nextActivity();
        // Deleting asks for confirmation, then removes the member on the server, and the list
        // reloads down to one row.
        again.findViewById(R.id.delete_family_tv).performClick();
        assertEquals("确定删除该家人吗？", dialogMessage());
        confirmDialog();
        waitFor(again::isFinishing);
        assertEquals(1, server.family.list(a).size());
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
    }

    @Test
    public void completeOwnProfileThenCertify() {
        // A new account holding only a mobile number logs in, so the profile screen opens with the
        // mobile filled in and the ID card type preset.
        Account b = new Account();
        b.mobile = "13600136000";
        server.accounts.put(b.mobile, b);
        login(b);
        ARouter.getInstance().build("/family/CompleteInfoActivity").withBoolean("isCanModify", true).navigation();
        CompleteInfoActivity act = nextActivity();
        waitFor(() -> "13600136000".equals(text(act, R.id.mobile_edt)));
        assertEquals("身份证", text(act, R.id.certificate_type_tv));
        type(act, R.id.name_edt, "王五");
        type(act, R.id.certificate_num_edt, "310104197811203035");
        leaveIdcard(act);
        save(act);
        // Waits on the server's account record; the birthdate is derived from the ID number, must
        // be nonzero and must match the session user's copy.
        waitFor(() -> "310104197811203035".equals(b.idcard));
        waitFor(() -> dialogShowing("保存成功"));
        confirmDialog();
        assertEquals("王五", UserSession.getLoginUser().realname);
        assertEquals("310104197811203035", UserSession.getLoginUser().idcard);
        assertTrue(b.birthdate != 0);
        assertEquals(b.birthdate, UserSession.getLoginUser().birthdate);
        assertNotNull(event(CompleteInfoSuccessEvent.class));
        // Confirming the success dialog opens certification and finishes the profile screen.
        CertificateActivity cert = nextActivity();
        assertEquals("王五", text(cert, R.id.name_tv));
        assertTrue(act.isFinishing());
    }
}
