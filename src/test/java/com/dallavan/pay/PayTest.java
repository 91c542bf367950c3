/*
 * Robolectric tests of the outpatient payment module. They cover the pay home's unpaid and paid
 * tabs for each card, choosing bills and confirming the budget into ToPayActivity, paying through
 * the HPay SDK's test result, the result screen and its closed event, and paying a booking's
 * registration fee. Screens are reached through ARouter, and next() builds each started activity
 * from its intent, because Robolectric does not launch it. openPayHome logs in, opens the home and
 * posts a ChangeFamilyEvent with demoFamily. until() idles the main looper in 600 ms steps inside
 * waitFor. tearDown resets the HPay test result and unregisters this object from EventBus after
 * each test.
 */
package com.dallavan.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.appoint.activity.AppointPayActivity;
import com.dallavan.appoint.model.AppointRecordVo;
import com.dallavan.baselib.event.AppointPayResultQuerySuccessEvent;
import com.dallavan.baselib.event.ChangeFamilyEvent;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.model.HisCardVo;
import com.dallavan.basepay.activity.PayResultActivity;
import com.dallavan.basepay.event.PayResultClosedEvent;
import com.dallavan.pay.activity.PayHomeActivity;
import com.dallavan.pay.activity.ToPayActivity;
import com.dallavan.pay.fragment.NoPayFragment;
import com.dallavan.pay.fragment.PayedFragment;
import com.dallavan.test.AppTestBase;
import com.dallavan.test.Views;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.healthpay.payment.hpaysdk.HPayAPIFactory;

import hospital.AppointApi;
import hospital.PayApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class PayTest extends AppTestBase {
    private final List<Object> events = new ArrayList<>();
    private PayHomeActivity home;

    /**
     * EventBus delivers an event to the overload whose parameter type matches it.
     */
    @Subscribe
    public void onEvent(PayResultClosedEvent e) {
        events.add(e);
    }

    @Subscribe
    public void onEvent(AppointPayResultQuerySuccessEvent e) {
        events.add(e);
    }

    @After
    public void tearDown() {
        // The SDK's test result is cleared, so a payment outcome set by one test does not carry
        // into the next.
        HPayAPIFactory.setTestResult(null);
        EventBus.getDefault().unregister(this);
    }

    /** Idles the main looper, letting layout frames run, until the condition holds. */
    private static void until(BooleanSupplier c) {
        waitFor(() -> {
            // Each check comes after 600 ms of simulated time, so delayed posts and layout passes
            // can happen between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            return c.getAsBoolean();
        });
    }

    /** The next started activity of that class, once started (the family picker the home screen opens is passed over). */
    private <T extends Activity> T next(Class<T> c) {
        // A one-element array, so the lambda can store the intent it found. That intent is then
        // built and set up as a real activity of class c.
        Intent[] found = new Intent[1];
        until(() -> (found[0] = started(c)) != null);
        return Robolectric.buildActivity(c, found[0]).setup().get();
    }

    /** The demo user as the family picker hands it over (cardStr: the cards' patient ids joined). */
    private static FamilyVo demoFamily(String cardStr) {
        // Two cards for the same patient id DEMO_PATIENT, with numbers CARD_1 and CARD_2 in that
        // order.
        FamilyVo vo = family("张三", "110101199003071233");
        vo.cardStr = cardStr;
        vo.listHisBusCard = new ArrayList<>();
        for (String number : new String[]{PayApi.CARD_1, PayApi.CARD_2}) {
            HisCardVo card = new HisCardVo();
            card.patientBusCardId = PayApi.DEMO_PATIENT;
            card.patientBusCardNumber = number;
            vo.listHisBusCard.add(card);
        }
        return vo;
    }

    /** Logs in, opens the pay home from the home screen's route and picks the patient. */
    private PayHomeActivity openPayHome(String cardStr) {
        loginDemo();
        ARouter.getInstance().build("/pay/PayHomeActivity").navigation();
        home = next(PayHomeActivity.class);
        // The home screen waits for a patient; posting the event does the job of the family picker
        // it opens.
        EventBus.getDefault().post(new ChangeFamilyEvent(demoFamily(cardStr)));
        return home;
    }

    /**
     * Only fragments whose view already exists count, so one not yet created yields null. The
     * first match in the manager's list is returned.
     */
    private static <T extends Fragment> T fragment(PayHomeActivity home, Class<T> c) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f) && f.getView() != null) {
                return c.cast(f);
            }
        }
        return null;
    }

    /** The bills of the first card loaded in the unpaid tab. */
    private View unpaidList(PayHomeActivity home) {
        until(() -> fragment(home, NoPayFragment.class) != null);
        View root = fragment(home, NoPayFragment.class).getView();
        RecyclerView list = root.findViewById(R.id.recyclerview);
        // Waiting for a holder at position 1 makes sure both bills of the first card are laid out.
        until(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null);
        return root;
    }

    /** Chooses both bills of card 1 (154.00 = 2×18.50 + 12.00 + 25.00 + 80.00) and confirms: the budget opens ToPay. */
    private ToPayActivity toPay() {
        PayHomeActivity home = openPayHome(PayApi.DEMO_PATIENT + "," + PayApi.DEMO_PATIENT);
        View root = unpaidList(home);
        RecyclerView list = root.findViewById(R.id.recyclerview);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.select_iv).performClick();
        // The first bill alone gives 74.00 = 2×18.50 + 12.00 + 25.00; the second bill adds its
        // 80.00.
        assertEquals("¥74.00", text(root, R.id.amount_tv));
        // The holder at position 1 is looked up again after the first click, once the list has
        // settled.
        until(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.select_iv).performClick();
        assertEquals("¥154.00", text(root, R.id.amount_tv));
        root.findViewById(R.id.confirm_tv).performClick();
        return next(ToPayActivity.class);
    }

    @Test
    public void billsPerCardAndBudget() {
        PayHomeActivity home = openPayHome(PayApi.DEMO_PATIENT + "," + PayApi.DEMO_PATIENT);
        View root = unpaidList(home);
        assertEquals("张三", text(home.findViewById(android.R.id.content), R.id.name_tv));
        TabLayout tabs = root.findViewById(R.id.cardnum_tab);
        // One tab per card of the patient, with CARD_1 first.
        assertEquals(2, tabs.getTabCount());
        assertEquals(PayApi.CARD_1, text(tabs.getTabAt(0).getCustomView(), R.id.tv_tab));
        RecyclerView list = root.findViewById(R.id.recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("内科 王建国", text(row, R.id.dept_tv));
        // the bill's items grouped with their subtotals, computed by the server from the prices
        assertTrue(shows(row, "西药费") && shows(row, "¥49.00") && shows(row, "¥25.00"));

        ToPayActivity toPay = toPay();
        assertEquals("¥154.00", text(toPay.findViewById(android.R.id.content), R.id.amount_tv));
    }

    @Test
    public void paySuccessShowsResultAndBillsMoveToPaid() {
        ToPayActivity toPay = toPay();
        // "1001" makes the SDK report success; with no test result set, the failure test below
        // ends in the failure toast.
        HPayAPIFactory.setTestResult("1001");
        ViewGroup types = toPay.findViewById(R.id.pay_type_layout);
        types.getChildAt(0).performClick();
        toPay.findViewById(R.id.confirm_tv).performClick();
        PayResultActivity result = next(PayResultActivity.class);
        assertEquals("支付成功", text(result.findViewById(android.R.id.content), R.id.payed_result_tv));
        // Both bills, MZ1001 and MZ1002, are paid on the mock server.
        assertTrue(server.pay.isPaid("MZ1001") && server.pay.isPaid("MZ1002"));

        // closing the result closes ToPay and shows the paid tab, where the new invoice is listed
        result.findViewById(R.id.see_order_tv).performClick();
        assertTrue(toPay.isFinishing());
        // The paid tab then lists 10 rows, and the view pager is on page 1, the paid tab.
        until(() -> payedRows() == 10);
        assertEquals(1, ((android.support.v4.view.ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
    }

    /** Rows of the paid tab: a header per invoice and a row per cost. */
    private int payedRows() {
        // Returns -1 when the paid fragment has no view yet, so a list still loading is not
        // mistaken for an empty one.
        PayedFragment f = fragment(home, PayedFragment.class);
        RecyclerView list = f == null ? null : f.getView().findViewById(R.id.recyclerview);
        return list == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void failedOrCancelledPaymentLeavesBillsUnpaid() {
        ToPayActivity toPay = toPay();
        ViewGroup types = toPay.findViewById(R.id.pay_type_layout);
        // With no test result set, the second pay type ends in the failure toast. No result screen
        // starts, ToPay stays open and neither bill is paid.
        types.getChildAt(1).performClick();
        toPay.findViewById(R.id.confirm_tv).performClick();
        until(() -> "支付失败".equals(toast()));
        assertNull(started(PayResultActivity.class));
        assertFalse(toPay.isFinishing());
        assertFalse(server.pay.isPaid("MZ1001") || server.pay.isPaid("MZ1002"));
    }

    @Test
    public void paidBillsWithFilters() throws Exception {
        openPayHome(PayApi.DEMO_PATIENT + "," + PayApi.DEMO_PATIENT);
        until(() -> fragment(home, PayedFragment.class) != null);
        // The header's right_tv brings up the paid tab; with no filter chosen it lists 5 rows.
        home.findViewById(R.id.right_tv).performClick();
        until(() -> payedRows() == 5);
        View root = fragment(home, PayedFragment.class).getView();
        assertEquals(PayApi.CARD_1, text(root, R.id.qr_code_tv));
        // the card's code above the list, as a scanner reads it
        Bitmap code = ((BitmapDrawable) ((ImageView) root.findViewById(R.id.qr_code_iv)).getDrawable()).getBitmap();
        // The QR image's pixels are fed to ZXing, which must decode it to CARD_1, the card number
        // shown above the list.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        BinaryBitmap scanned = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        assertEquals(PayApi.CARD_1, new MultiFormatReader().decode(scanned).getText());
        // Filters change the rows: today gives 2, un-executed gives 3, and all gives 5 again.
        root.findViewById(R.id.today_tv).performClick();
        until(() -> payedRows() == 2);
        root.findViewById(R.id.un_executed_tv).performClick();
        until(() -> payedRows() == 3);
        root.findViewById(R.id.all_tv).performClick();
        until(() -> payedRows() == 5);

        // a failure shows the error state; its retry loads the list again
        server.sessions.clear();
        root.findViewById(R.id.today_tv).performClick();
        until(() -> shows(root, "点击重试"));
        loginDemo();
        Views.tap(root, "点击重试");
        until(() -> payedRows() == 2);
    }

    @Test
    public void registrationFeePaidMarksBookingPaid() throws Exception {
        // The booking is made on the mock server for the demo account, before the pay screen
        // opens.
        AppointApi.Booking booking = server.appoint.book(loginDemo(), AppointApi.serial("D001", 1, 1, 1), "张三");
        EventBus.getDefault().register(this);
        HPayAPIFactory.setTestResult("1001");
        // the records' pay-later: the booking's record goes to the pay screen
        ARouter.getInstance().build("/appoint/AppointPayActivity")
                .withParcelable("appointRecordVo", JSON.parseObject(JSON.toJSONString(booking), AppointRecordVo.class))
                .navigation();
        AppointPayActivity pay = next(AppointPayActivity.class);
        // The registration fee is shown as a plain "30.0", unlike the ¥-prefixed bill amounts.
        assertEquals("30.0", text(pay.findViewById(android.R.id.content), R.id.amount_tv));
        ((ViewGroup) pay.findViewById(R.id.pay_type_layout)).getChildAt(0).performClick();
        pay.findViewById(R.id.confirm_tv).performClick();
        until(pay::isFinishing);
        // Paying marks the booking PAID on the server. Exactly one event arrives,
        // AppointPayResultQuerySuccessEvent, and no PayResultClosedEvent.
        assertEquals(AppointApi.PAID, booking.payStatus);
        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof AppointPayResultQuerySuccessEvent);
    }

    @Test
    public void resultScreenPostsClosedEventOnce() {
        EventBus.getDefault().register(this);
        // Two passes: tapping see-order twice and then destroying, or just destroying. Either way
        // exactly one PayResultClosedEvent is posted, so the tap and the destroy never both post
        // it.
        for (boolean tap : new boolean[]{true, false}) {
            events.clear();
            // payedResult false makes the screen show the failure text and tips.
            ARouter.getInstance().build("/basepay/PayResultActivity").withBoolean("payedResult", false).navigation();
            ActivityController<PayResultActivity> c = Robolectric.buildActivity(PayResultActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup();
            View root = c.get().findViewById(android.R.id.content);
            assertEquals("支付失败", text(root, R.id.payed_result_tv));
            assertEquals(View.VISIBLE, root.findViewById(R.id.payed_failed_tips).getVisibility());
            if (tap) {
                root.findViewById(R.id.see_order_tv).performClick();
                idle();
                root.findViewById(R.id.see_order_tv).performClick();
            }
            // The lifecycle is driven through destroy before counting, so any post made on destroy
            // is counted too.
            c.pause().stop().destroy();
            assertEquals(1, events.size());
        }
    }

    @Test
    public void onePaymentCoversOneCard() {
        PayHomeActivity home = openPayHome(PayApi.DEMO_PATIENT + "," + PayApi.DEMO_PATIENT);
        View root = unpaidList(home);
        root.findViewById(R.id.select_all_iv).performClick();
        assertEquals("¥154.00", text(root, R.id.amount_tv));
        // switching to the other card drops the choice made on the first
        ((TabLayout) root.findViewById(R.id.cardnum_tab)).getTabAt(1).select();
        // Switching to the other card clears the amount to 0.00, and switching back does not
        // restore it. Confirming then shows the choose-items toast and starts no ToPay.
        assertEquals("¥0.00", text(root, R.id.amount_tv));
        ((TabLayout) root.findViewById(R.id.cardnum_tab)).getTabAt(0).select();
        idle();
        root.findViewById(R.id.confirm_tv).performClick();
        assertEquals("请选择待支付项目", toast());
        assertNull(started(ToPayActivity.class));
    }

    @Test
    public void noBillsShowsEmptyState() {
        // A card string with no bills on the server gives the empty state, hides the card tab row
        // and shows the no-pending-bills toast.
        PayHomeActivity home = openPayHome("P9999");
        until(() -> fragment(home, NoPayFragment.class) != null
                && shows(fragment(home, NoPayFragment.class).getView(), "暂无数据"));
        View root = fragment(home, NoPayFragment.class).getView();
        assertEquals(View.GONE, root.findViewById(R.id.tab_ll).getVisibility());
        assertEquals("暂无待缴费记录", toast());
    }
}
