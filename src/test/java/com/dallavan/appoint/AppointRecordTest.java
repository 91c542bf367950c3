/*
 * Checks what follows a booking: the result screen in its success and failure forms, the records
 * screen, one record's detail and cancelling with a reason. The records screen keeps its waiting
 * and all tabs as pager fragments, whose lists are found by fragment class after a layout frame.
 * Bookings are placed straight on the fake server for the account held in demo before each screen
 * opens, and tests poll until the lists show them.
 */
package com.dallavan.appoint;

import static hospital.AppointApi.serial;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.appoint.activity.AppointRecordActivity;
import com.dallavan.appoint.activity.AppointRecordDetailActivity;
import com.dallavan.appoint.activity.AppointResultActivity;
import com.dallavan.appoint.activity.CancelAppointActivity;
import com.dallavan.appoint.fragment.AllAppointFragment;
import com.dallavan.appoint.fragment.DjzFragment;
import com.dallavan.appoint.model.AppointRecordVo;

import hospital.Account;
import hospital.AppointApi;

import org.junit.Before;
import org.junit.Test;

/** After booking: the result screen, the records, one record, cancelling. */
public class AppointRecordTest extends AppointTestBase {
    /**
     * The logged-in account; bookings made for it appear in the app's records.
     */
    private Account demo;

    @Before
    public void login() {
        demo = loginDemo();
    }

    @Test
    public void resultShowsTheOutcomeAndOpensRecords() {
        // On success the passed message is shown in a dialog.
        ARouter.getInstance().build("/appoint/AppointResultActivity").withBoolean("appointSucceed", true)
                .withBoolean("hasCertificated", false).withString("msg", "请携带证件").navigation();
        AppointResultActivity ok = nextActivity();
        assertEquals(ok.getString(R.string.appoint_congratulations), text(ok, R.id.pay_query_result));
        assertTrue(shows(dialog(), "请携带证件"));
        ok.findViewById(R.id.appoint_record_tv).performClick();
        assertNotNull(started(AppointRecordActivity.class));
        assertTrue(ok.isFinishing());

        // With appointSucceed left unset, the payment-failed form shows, with its tips visible and
        // the error in a dialog.
        ARouter.getInstance().build("/appoint/AppointResultActivity").withString("errorMsg", "支付失败").navigation();
        AppointResultActivity failed = nextActivity();
        assertEquals(failed.getString(R.string.pay_failed), text(failed, R.id.pay_query_result));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.pay_query_failed_tips_tv).getVisibility());
        assertTrue(shows(dialog(), "支付失败"));
    }

    @Test
    public void recordsInTwoListsAndOneRecord() throws Exception {
        // Three bookings: booked and unpaid, paid, and cancelled. The waiting tab lists the first
        // two, and the all tab lists all three in reverse of this order.
        server.appoint.book(demo, serial("D001", 1, 1, 1), "张三");
        server.appoint.markPaid(server.appoint.book(demo, serial("D003", 2, 1, 1), "张三").hisOrderNumber);
        server.appoint.book(demo, serial("D004", 2, 1, 1), "张三").orderStatus = AppointApi.CANCELLED;
        AppointRecordActivity a = open("/appoint/AppointRecordActivity");
        // The pager adds its fragments on layout, so list() finds no fragment before this frame.
        layout();
        RecyclerView waiting = list(a, DjzFragment.class), all = list(a, AllAppointFragment.class);
        waitFor(() -> count(waiting) == 2 && count(all) == 3);

        View cancelled = row(all, 0), paid = row(all, 1), booked = row(all, 2);
        assertStatus(cancelled, "取消", R.color.text_tips);
        assertStatus(paid, "已挂号", R.color.text_tips);
        assertStatus(booked, "已预约", R.color.deep_orange);
        assertEquals("已支付", text(paid, R.id.pay_status_tv));
        // Paying is offered only on the unpaid booking, and cancelling is hidden on the cancelled
        // one.
        assertEquals(View.GONE, paid.findViewById(R.id.pay_tv).getVisibility());
        assertEquals("未支付", text(booked, R.id.pay_status_tv));
        assertEquals(View.VISIBLE, booked.findViewById(R.id.pay_tv).getVisibility());
        assertEquals(View.GONE, cancelled.findViewById(R.id.cancel_appoint_tv).getVisibility());
        // The list shows the price as a decimal with a unit, while the detail screen uses a
        // currency format.
        assertEquals("30.0元", text(booked, R.id.price_tv));

        // Waiting row 1 is the unpaid day-1 booking, which still offers cancelling.
        row(waiting, 1).performClick();
        AppointRecordDetailActivity detail = nextActivity();
        assertEquals("已预约", text(detail, R.id.status_tv));
        assertEquals("王建国", text(detail, R.id.doc_tv));
        assertEquals("¥30.00", text(detail, R.id.cost_tv));
        assertTrue(text(detail, R.id.time_tv).endsWith("  08:00-08:30"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cancel_appoint_tv).getVisibility());
    }

    @Test
    public void cancelFreesTheNumberAndRefreshesTheLists() throws Exception {
        AppointApi.Booking b = server.appoint.book(demo, serial("D001", 1, 1, 1), "张三");
        AppointRecordActivity records = open("/appoint/AppointRecordActivity");
        layout();
        RecyclerView waiting = list(records, DjzFragment.class);
        waitFor(() -> count(waiting) == 1);
        row(waiting, 0).performClick();
        AppointRecordDetailActivity detail = nextActivity();
        detail.findViewById(R.id.cancel_appoint_tv).performClick();
        CancelAppointActivity cancel = nextActivity();
        // Row 1 selects the second entry of cancel_reason, which the server keeps as the refund
        // reason.
        row(cancel.findViewById(R.id.recyclerview), 1).performClick();
        cancel.findViewById(R.id.submit_tv).performClick();
        waitFor(cancel::isFinishing);

        assertEquals(AppointApi.CANCELLED, b.orderStatus);
        // Cancelling clears the slot's holder, which frees the number for others.
        assertNull(b.slot.bookedBy);
        assertEquals(cancel.getResources().getStringArray(R.array.cancel_reason)[1], b.refundReason);
        // The detail screen closes, and the records list refreshes to the empty text.
        assertTrue(detail.isFinishing());
        waitFor(() -> shows(records, records.getString(com.dallavan.baselib.R.string.base_no_data)));
    }

    @Test
    public void cancelNeedsAReason() throws Exception {
        AppointApi.Booking b = server.appoint.book(demo, serial("D001", 1, 1, 1), "张三");
        // The server booking is turned into the app's record model through JSON, the form the
        // cancel screen reads.
        ARouter.getInstance().build("/appoint/CancelAppointActivity")
                .withParcelable("appointRecordVo", JSON.parseObject(JSON.toJSONString(b), AppointRecordVo.class)).navigation();
        CancelAppointActivity cancel = nextActivity();
        cancel.findViewById(R.id.submit_tv).performClick();
        assertEquals("请选择取消原因", toast());
        // Without a reason the booking stays booked.
        assertEquals(AppointApi.BOOKED, b.orderStatus);
    }

    /**
     * Finds a tab's list by fragment class and fails the test if the pager has not added that
     * fragment.
     */
    private static RecyclerView list(AppointRecordActivity a, Class<? extends Fragment> c) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) return f.getView().findViewById(R.id.recyclerview);
        }
        throw new AssertionError("no " + c.getSimpleName());
    }

    private void assertStatus(View row, String status, int colour) {
        CharSequence text = ((TextView) row.findViewById(R.id.status_tv)).getText();
        assertEquals(status, text.toString());
        // The status text is spanned, so its colour is read from its first foreground span rather
        // than the view's text colour.
        ForegroundColorSpan span = ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(ContextCompat.getColor(app, colour), span.getForegroundColor());
    }
}
