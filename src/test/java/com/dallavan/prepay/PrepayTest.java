/*
 * Drives the inpatient prepayment screens through Robolectric against the test server. Each test
 * logs the demo user in, opens the home or records screen by its ARouter route, and works it with
 * clicks, typed text and posted ChangeFamilyEvents, idling the main looper until replies arrive.
 * home() has to come before pickDemo(), because the picker is the activity the home screen starts
 * next. The payment SDK's test result is static, so the @After method clears it after every test.
 */
package com.dallavan.prepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.event.ChangeFamilyEvent;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.basepay.activity.PayResultActivity;
import com.dallavan.family.activity.ChangeFamilyActivity;
import com.dallavan.prepay.activity.PrePayRecordActivity;
import com.dallavan.prepay.activity.PrepayHomeActivity;
import com.dallavan.test.AppTestBase;
import com.healthpay.payment.hpaysdk.HPayAPIFactory;

import hospital.InpatientApi;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** 住院预缴: topping up the deposit, the deposit records; the recharge checks and the stay lookup. */
public class PrepayTest extends AppTestBase {

    /**
     * The demo account's own patient, used by the records test to open records directly instead of
     * through the picker.
     */
    static final FamilyVo DEMO = family("张三", InpatientApi.DEMO_IDCARD);

    /** The home screen, as the home menu opens it. */
    PrepayHomeActivity home() {
        ARouter.getInstance().build("/prepay/PrepayHomeActivity").navigation();
        // ARouter records the started intent; nextActivity builds and resumes the screen from it.
        return nextActivity();
    }

    /** Picks the account's own member (the demo user) in the family picker the home screen opened. */
    void pickDemo() {
        // The home screen starts the picker as it opens, so its intent is the next one started.
        ChangeFamilyActivity picker = nextActivity();
        RecyclerView members = picker.findViewById(R.id.recyclerview);
        // Members arrive from the server asynchronously; the first row is tapped only once one is
        // bound.
        waitFor(() -> members.getChildCount() > 0);
        members.getChildAt(0).performClick();
    }

    /** Taps confirm, after the double-tap guard of the previous tap. */
    static void confirm(Activity a) {
        // Advances the main looper a second so the previous tap's debounce has expired; without
        // it, a later confirm in the same test would be ignored and the toast checks would see the
        // old message.
        idle();
        a.findViewById(R.id.confirm_tv).performClick();
    }

    @After
    public void unpaid() {
        // The payment result set in one test is not left over for the next.
        HPayAPIFactory.setTestResult(null);
    }

    @Test
    public void topUpAddsTheDepositToTheStay() {
        loginDemo();
        // The server's own stay object is held, so s.prepaid() shows the server-side balance after
        // the payment.
        InpatientApi.Stay s = server.inpatient.stays.get(InpatientApi.CURRENT_NUMBER);
        double before = s.prepaid();
        PrepayHomeActivity a = home();
        pickDemo();
        // The stay's record code appearing shows that the stay lookup for the picked patient has
        // finished.
        waitFor(() -> text(a, R.id.zyh_02_tv).equals(InpatientApi.CURRENT_CODE));
        assertEquals(PriceUtil.format(before, 12, 14).toString(), text(a, R.id.prepay_amount_tv));

        type(a, R.id.amount_edt, "200.5");
        ((ViewGroup) a.findViewById(R.id.pay_type_layout)).getChildAt(0).performClick(); // 支付宝
        // Set before confirm, so the payment that confirm starts resolves with this result.
        HPayAPIFactory.setTestResult("1001");
        confirm(a);
        Intent[] result = new Intent[1];
        // The one-slot array lets the lambda store the intent; started() skips the other starts,
        // such as the picker.
        waitFor(() -> (result[0] = started(PayResultActivity.class)) != null);
        assertTrue(result[0].getBooleanExtra("payedResult", false));
        // The server's deposit grew by exactly the typed amount; 0.001 absorbs double rounding.
        assertEquals(before + 200.5, s.prepaid(), 0.001);
        // re-queried after the payment
        waitFor(() -> text(a, R.id.prepay_amount_tv).equals(PriceUtil.format(before + 200.5, 12, 14).toString()));

        // closing the result screen opens the records, the new deposit first
        PayResultActivity r = Robolectric.buildActivity(PayResultActivity.class, result[0]).setup().get();
        // Tapping see-order starts the records screen, whose intent is then built into an
        // activity.
        r.findViewById(com.dallavan.basepay.R.id.see_order_tv).performClick();
        PrePayRecordActivity records = Robolectric.buildActivity(PrePayRecordActivity.class, started(PrePayRecordActivity.class)).setup().get();
        RecyclerView rv = records.findViewById(R.id.recyclerview);
        waitFor(() -> rv.getChildCount() > 0);
        // Records are newest first, so row 0 is the deposit just paid, and 200.5 shows as ¥200.50.
        assertEquals("支付宝", text(rv.getChildAt(0), R.id.pay_type_tv));
        assertEquals("¥200.50", text(rv.getChildAt(0), R.id.amount_tv));
    }

    @Test
    public void rechargeChecksInOrder() {
        loginDemo();
        PrepayHomeActivity a = home();
        // With no patient picked, the patient check fails before any other.
        confirm(a);
        assertEquals("请选择就诊人", toast());
        pickDemo();
        waitFor(() -> text(a, R.id.zyh_02_tv).equals(InpatientApi.CURRENT_CODE));
        confirm(a);
        assertEquals("请输入充值金额", toast());
        EditText amount = a.findViewById(R.id.amount_edt);
        // An amount below a cent is refused with the same message as an empty one.
        amount.setText("0.001");
        confirm(a);
        assertEquals("请输入充值金额", toast());
        amount.setText("50");
        // Amount now passes; no pay type was tapped, so the payment-method check fails last.
        confirm(a);
        assertEquals("请选择支付方式", toast());
    }

    @Test
    public void failedStayLookupClearsThePreviousPatientsStay() {
        loginDemo();
        PrepayHomeActivity a = home();
        pickDemo();
        waitFor(() -> text(a, R.id.zyh_02_tv).equals(InpatientApi.CURRENT_CODE));
        // a patient with no current stay (not in the picker's list, so handed over directly): 404
        EventBus.getDefault().post(new ChangeFamilyEvent(family("李梅", InpatientApi.PAST_ONLY_IDCARD)));
        waitFor(() -> "未查询到住院信息".equals(toast())
                && a.findViewById(R.id.view_record_tv).getVisibility() == View.INVISIBLE);
        // The previous patient's record code and balance are cleared, not left on screen.
        assertEquals("", text(a, R.id.zyh_02_tv));
        assertEquals("", text(a, R.id.prepay_amount_tv));
        type(a, R.id.amount_edt, "100");
        ((ViewGroup) a.findViewById(R.id.pay_type_layout)).getChildAt(0).performClick();
        confirm(a);
        // The amount and pay type are valid, yet the refusal comes from the missing stay, and no
        // payment result screen starts.
        assertEquals("请确保就诊人为住院患者", toast());
        assertNull(started(PayResultActivity.class));
    }

    @Test
    public void depositRecordsPagedWithLoadMore() {
        loginDemo();
        ARouter.getInstance().build("/prepay/PrePayRecordActivity").withParcelable("familyVo", DEMO)
                .withString("inHospitalRecordCode", InpatientApi.CURRENT_CODE).navigation();
        PrePayRecordActivity a = nextActivity();
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        // The first page holds 10 of the 12 deposits.
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        assertEquals(InpatientApi.CURRENT_CODE, text(a, R.id.zyh_tv));
        // newest first: the current stay's last deposit
        assertEquals("微信", text(rv.getChildAt(0), R.id.pay_type_tv));
        assertEquals("¥500.00", text(rv.getChildAt(0), R.id.amount_tv));
        // 12 deposits in all: the end of page 1 loads the last 2
        rv.scrollToPosition(9);
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
        assertEquals("已加载全部", toast());
    }

    @Test
    public void noDepositsShowsTheEmptyState() {
        loginDemo();
        ARouter.getInstance().build("/prepay/PrePayRecordActivity")
                .withParcelable("familyVo", family("王五", "110101200001011234")).navigation();
        PrePayRecordActivity a = nextActivity();
        waitFor(() -> "暂无缴费记录".equals(toast()));
        // The list is hidden in the empty state.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.swipeRefreshLayout).getVisibility());
    }
}
