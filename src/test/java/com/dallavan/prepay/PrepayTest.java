package com.dallavan.prepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** 住院预缴: J5 top up the deposit, J6 deposit records; the recharge checks and the stay lookup. */
public class PrepayTest extends AppTestBase {

    static FamilyVo patient(String name, String idcard) {
        FamilyVo f = new FamilyVo();
        f.realname = name;
        f.idcard = idcard;
        f.cardtype = "1";
        f.mobile = "13800138000";
        return f;
    }

    static final FamilyVo DEMO = patient("张三", InpatientApi.DEMO_IDCARD);

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The home screen, as the home menu opens it. */
    PrepayHomeActivity home() {
        ARouter.getInstance().build("/prepay/PrepayHomeActivity").navigation();
        return nextActivity();
    }

    /** Picks the account's own member (the demo user) in the family picker the home screen opened. */
    void pickDemo() {
        ChangeFamilyActivity picker = nextActivity();
        RecyclerView members = picker.findViewById(R.id.recyclerview);
        waitFor(() -> members.getChildCount() > 0);
        members.getChildAt(0).performClick();
    }

    /** Taps confirm, after the double-tap guard of the previous tap. */
    static void confirm(Activity a) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(R.id.confirm_tv).performClick();
    }

    /** The next started intent of that activity class, skipping others (the family picker). */
    Intent started(Class<?> c) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (i.getComponent().getClassName().equals(c.getName())) {
                return i;
            }
        }
        return null;
    }

    @After
    public void unpaid() {
        HPayAPIFactory.setTestResult(null);
    }

    @Test
    public void topUpAddsTheDepositToTheStay() {
        loginDemo();
        InpatientApi.Stay s = server.inpatient.stays.get(InpatientApi.CURRENT_NUMBER);
        double before = s.prepaid();
        PrepayHomeActivity a = home();
        pickDemo();
        waitFor(() -> text(a, R.id.zyh_02_tv).equals(InpatientApi.CURRENT_CODE));
        assertEquals(PriceUtil.format(before, 12, 14).toString(), text(a, R.id.prepay_amount_tv));

        ((EditText) a.findViewById(R.id.amount_edt)).setText("200.5");
        ((ViewGroup) a.findViewById(R.id.pay_type_layout)).getChildAt(0).performClick(); // 支付宝
        HPayAPIFactory.setTestResult("1001");
        confirm(a);
        Intent result = null;
        for (long end = System.currentTimeMillis() + 10000; result == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            result = started(PayResultActivity.class);
        }
        assertTrue(result.getBooleanExtra("payedResult", false));
        assertEquals(before + 200.5, s.prepaid(), 0.001);
        // re-queried after the payment
        waitFor(() -> text(a, R.id.prepay_amount_tv).equals(PriceUtil.format(before + 200.5, 12, 14).toString()));

        // closing the result screen opens the records, the new deposit first
        PayResultActivity r = Robolectric.buildActivity(PayResultActivity.class, result).setup().get();
        r.findViewById(com.dallavan.basepay.R.id.see_order_tv).performClick();
        PrePayRecordActivity records = Robolectric.buildActivity(PrePayRecordActivity.class, started(PrePayRecordActivity.class)).setup().get();
        RecyclerView rv = records.findViewById(R.id.recyclerview);
        waitFor(() -> rv.getChildCount() > 0);
        assertEquals("支付宝", ((TextView) rv.getChildAt(0).findViewById(R.id.pay_type_tv)).getText().toString());
        assertEquals("¥200.50", ((TextView) rv.getChildAt(0).findViewById(R.id.amount_tv)).getText().toString());
    }

    @Test
    public void rechargeChecksInOrder() {
        loginDemo();
        PrepayHomeActivity a = home();
        confirm(a);
        assertEquals("请选择就诊人", ShadowToast.getTextOfLatestToast());
        pickDemo();
        waitFor(() -> text(a, R.id.zyh_02_tv).equals(InpatientApi.CURRENT_CODE));
        confirm(a);
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        EditText amount = a.findViewById(R.id.amount_edt);
        amount.setText("0.001");
        confirm(a);
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        amount.setText("50");
        confirm(a);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedStayLookupClearsThePreviousPatientsStay() {
        loginDemo();
        PrepayHomeActivity a = home();
        pickDemo();
        waitFor(() -> text(a, R.id.zyh_02_tv).equals(InpatientApi.CURRENT_CODE));
        // a patient with no current stay (uncertified, so handed over directly rather than through the picker): 404
        EventBus.getDefault().post(new ChangeFamilyEvent(patient("李梅", InpatientApi.PAST_ONLY_IDCARD)));
        waitFor(() -> "未查询到住院信息".equals(ShadowToast.getTextOfLatestToast())
                && a.findViewById(R.id.view_record_tv).getVisibility() == View.INVISIBLE);
        assertEquals("", text(a, R.id.zyh_02_tv));
        assertEquals("", text(a, R.id.prepay_amount_tv));
        ((EditText) a.findViewById(R.id.amount_edt)).setText("100");
        ((ViewGroup) a.findViewById(R.id.pay_type_layout)).getChildAt(0).performClick();
        confirm(a);
        assertEquals("请确保就诊人为住院患者", ShadowToast.getTextOfLatestToast());
        assertNull(started(PayResultActivity.class));
    }

    @Test
    public void depositRecordsPagedWithLoadMore() {
        loginDemo();
        ARouter.getInstance().build("/prepay/PrePayRecordActivity").withParcelable("familyVo", DEMO)
                .withString("inHospitalRecordCode", InpatientApi.CURRENT_CODE).navigation();
        PrePayRecordActivity a = nextActivity();
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        assertEquals(InpatientApi.CURRENT_CODE, text(a, R.id.zyh_tv));
        // newest first: the current stay's last deposit
        assertEquals("微信", ((TextView) rv.getChildAt(0).findViewById(R.id.pay_type_tv)).getText().toString());
        assertEquals("¥500.00", ((TextView) rv.getChildAt(0).findViewById(R.id.amount_tv)).getText().toString());
        // 12 deposits in all: the end of page 1 loads the last 2
        rv.scrollToPosition(9);
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
        assertEquals("已加载全部", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noDepositsShowsTheEmptyState() {
        loginDemo();
        ARouter.getInstance().build("/prepay/PrePayRecordActivity")
                .withParcelable("familyVo", patient("王五", "110101200001011234")).navigation();
        PrePayRecordActivity a = nextActivity();
        waitFor(() -> "暂无缴费记录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.swipeRefreshLayout).getVisibility());
    }
}
