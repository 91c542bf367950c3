/*
 * Drives the real-name certification screens through their views against the test server: by the
 * phone reserved at the hospital with an SMS code, by card or inpatient number, choosing among
 * several cards, and unbinding from the management screen. The helpers open the certification
 * screen by route, choose an entry from a picker's list dialog, and run the whole phone flow. The
 * assertions then read the members the server holds, the toasts, and the events the base class
 * collected from the bus.
 */
package com.dallavan.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.event.CertificateSuccessEvent;
import com.dallavan.baselib.event.UpdateCertificatedStatusEvent;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.family.activity.CertificateActivity;
import com.dallavan.family.activity.CertificateManageActivity;
import com.dallavan.family.activity.MyFamilyListActivity;
import com.dallavan.family.event.RemoveBindSuccessEvent;

import hospital.Account;
import hospital.FamilyApi;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Real-name certification by the reserved phone or by a hospital card, and managing the bound cards. */
public class CertificateTest extends FamilyTestBase {

    private CertificateActivity openCertificate(FamilyVo vo) {
        // The member travels as the familyVo parcelable; idle lets the screen finish its start-up
        // loading before the test touches it.
        ARouter.getInstance().build("/family/CertificateActivity").withParcelable("familyVo", vo).navigation();
        CertificateActivity act = nextActivity();
        idle();
        return act;
    }

    private static void pick(View picker, int index) {
        // The picker opens a list dialog, and clickOnItem chooses by position: on the way picker 0
        // is the reserved phone and 1 a number; on the card-type picker 0 is the card number and 1
        // the inpatient number.
        picker.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    /** Picks the reserved-phone way, asks for the code and types the code the hospital sent. */
    private static void verifyByPhone(CertificateActivity act, String phone) {
        pick(act.findViewById(R.id.certificate_way_layout), 0);
        waitFor(() -> act.findViewById(R.id.mobile_layout).getVisibility() == View.VISIBLE);
        // The phone field shows the number masked: the first three digits, four asterisks, then
        // everything from the eighth digit, so an 11-digit number keeps its first three and last
        // four digits.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(act.findViewById(R.id.mobile_layout), R.id.mobile_edt));
        TextView getCode = act.findViewById(R.id.get_code_tv);
        getCode.performClick();
        // Before sending, a confirmation dialog names the masked number; confirmDialog accepts it.
        assertTrue(dialogMessage().contains(phone.substring(0, 3) + "****"));
        confirmDialog();
        // The button shows the in-progress text until the code request returns, so any other text
        // means the request is done.
        waitFor(() -> !"获取中...".equals(getCode.getText().toString()));
        // the SMS gateway stand-in (util/phonecode is the account area's endpoint)
        String code = server.lastSmsCode(phone) != null ? server.lastSmsCode(phone) : server.sendSmsCode(phone);
        type(act, R.id.verify_code_edt, code);
        act.findViewById(R.id.submit_tv).performClick();
    }

    @Test
    public void certifyByReservedPhoneFromList() {
        Account a = loginDemo();
        addMember(a, "李梅", "110101199205121024", "3", "13900139001");
        ARouter.getInstance().build("/family/MyFamilyListActivity").navigation();
        MyFamilyListActivity list = nextActivity();
        RecyclerView rv = list.findViewById(R.id.recyclerview);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // Row 0 is the login user, so row 1 is the member just added.
        row(rv, 1).findViewById(R.id.certificate_tv).performClick();
        CertificateActivity act = nextActivity();
        idle();
        assertEquals("110101199205121024", text(act, R.id.idcard_tv));

        verifyByPhone(act, "13900139001");
        waitFor(act::isFinishing);
        assertEquals("认证成功", toast());
        assertNotNull(event(CertificateSuccessEvent.class));
        FamilyApi.Member m = member(a, 1);
        // After certification the server stores validity period "1" and binds the member's
        // hospital card.
        assertEquals("1", m.certificationValidityPeriod);
        assertEquals("0000100002", m.listHisBusCard.get(0).patientBusCardNumber);
        // The list screen, still open beneath, reloads and rebinds the row as certified with its
        // card.
        waitFor(() -> "已认证".equals(text(row(rv, 1), R.id.certificate_tv)));
        assertEquals("就诊卡    0000100002", text(row(rv, 1), R.id.common_tv));
    }

    @Test
    public void severalCardsAreChosenInBindCardDialog() {
        Account a = loginDemo();
        CertificateActivity act = openCertificate(addMember(a, "陈刚", "440305198506154215", "4", "13700137004"));
        verifyByPhone(act, "13700137004");
        // This phone has two cards at the hospital, so a bind-card dialog opens instead of the
        // screen finishing; the wait ends once its confirm button exists.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView cards = dialog.findViewById(R.id.recyclerview);
        assertEquals(2, cards.getAdapter().getItemCount());
        // Confirming with no row chosen is refused with a toast; after tapping row 0, only that
        // card is bound.
        dialog.findViewById(R.id.confirm_tv).performClick();
        assertEquals("请选择要绑定的就诊卡", toast());
        row(cards, 0).performClick();
        dialog.findViewById(R.id.confirm_tv).performClick();
        waitFor(act::isFinishing);
        assertEquals(1, member(a, 1).listHisBusCard.size());
        assertEquals("0000100005", member(a, 1).listHisBusCard.get(0).patientBusCardNumber);
    }

    @Test
    public void certifyByCardOrInpatientNumberAndTheChecks() {
        Account a = loginDemo();
        // the reserved phone at the hospital is malformed: the way by phone is refused
        CertificateActivity bad = openCertificate(addMember(a, "赵强", "310104197811203035", "4", "13900139002"));
        pick(bad.findViewById(R.id.certificate_way_layout), 0);
        waitFor(() -> dialogShowing(null));
        // The refusal dialog quotes the malformed number, and the phone layout stays hidden.
        assertTrue(dialogMessage().contains("预留手机号1390013格式错误"));
        assertEquals(View.GONE, bad.findViewById(R.id.mobile_layout).getVisibility());

        // by a card number
        pick(bad.findViewById(R.id.certificate_way_layout), 1);
        // Submitting before choosing the card type is refused.
        bad.findViewById(R.id.submit_tv).performClick();
        assertEquals("请选择认证类型", toast());
        // Card type 0 sets the field's hint; submitting with the field empty shows that same text
        // as a toast.
        pick(bad.findViewById(R.id.card_type_layout), 0);
        assertEquals("请输入卡号", ((EditText) bad.findViewById(R.id.card_num_edt)).getHint().toString());
        idle();
        bad.findViewById(R.id.submit_tv).performClick();
        assertEquals("请输入卡号", toast());
        // The server rejects a card of another patient, and the member's validity period stays
        // null.
        type(bad, R.id.card_num_edt, "0000100001"); // someone else's card
        idle();
        bad.findViewById(R.id.submit_tv).performClick();
        waitFor(() -> "未查询到该卡号的信息，请核对后重新输入".equals(toast()));
        assertNull(member(a, 1).certificationValidityPeriod);
        type(bad, R.id.card_num_edt, "0000100004");
        idle();
        bad.findViewById(R.id.submit_tv).performClick();
        waitFor(bad::isFinishing);
        assertEquals("1", member(a, 1).certificationValidityPeriod);

        // no phone reserved at the hospital; certified by the inpatient number instead
        CertificateActivity child = openCertificate(addMember(a, "王小明", "110101201508080012", "2", "13900139003"));
        pick(child.findViewById(R.id.certificate_way_layout), 0);
        waitFor(() -> dialogShowing(null));
        assertTrue(dialogMessage().contains("未预留手机号"));
        pick(child.findViewById(R.id.certificate_way_layout), 1);
        pick(child.findViewById(R.id.card_type_layout), 1);
        assertEquals("请输入住院号码", ((EditText) child.findViewById(R.id.card_num_edt)).getHint().toString());
        type(child, R.id.card_num_edt, "Z2024001");
        child.findViewById(R.id.submit_tv).performClick();
        waitFor(child::isFinishing);
        assertEquals(2, member(a, 2).certificationType);
    }

    @Test
    public void manageCardsWithoutDuplicateRowsThenUnbind() {
        Account a = loginDemo();
        ARouter.getInstance().build("/family/MyFamilyListActivity").navigation();
        MyFamilyListActivity list = nextActivity();
        RecyclerView rv = list.findViewById(R.id.recyclerview);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        row(rv, 0).findViewById(R.id.certificate_tv).performClick();
        CertificateManageActivity act = nextActivity();
        RecyclerView groups = act.findViewById(R.id.recyclerview);
        // The demo user's two cards share one patient code, so they form one group row whose
        // wrap_layout holds one child per card.
        assertEquals(1, groups.getAdapter().getItemCount()); // both cards belong to one patient code
        assertEquals(2, ((ViewGroup) row(groups, 0).findViewById(R.id.wrap_layout)).getChildCount());

        // a certification elsewhere reloads and rebinds the rows
        EventBus.getDefault().post(new CertificateSuccessEvent(true));
        View content = act.findViewById(R.id.load_layout);
        assertTrue(!content.isShown()); // loading
        waitFor(content::isShown);
        assertEquals(1, groups.getAdapter().getItemCount());
        assertEquals(2, ((ViewGroup) row(groups, 0).findViewById(R.id.wrap_layout)).getChildCount());

        // Unbinding the group removes both cards on the server and finishes the screen.
        row(groups, 0).findViewById(R.id.remove_bind_tv).performClick();
        confirmDialog();
        waitFor(act::isFinishing);
        assertEquals("解绑成功", toast());
        assertNotNull(event(RemoveBindSuccessEvent.class));
        assertTrue(member(a, 0).listHisBusCard.isEmpty());
        // the list reloads: the user is no longer certified, and the My page is told
        waitFor(() -> event(UpdateCertificatedStatusEvent.class) != null);
        assertEquals("未认证", text(row(rv, 0), R.id.certificate_tv));
    }
}
