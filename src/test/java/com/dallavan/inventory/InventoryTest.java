/*
 * Tests the inpatient bill screens against the test server's inpatient data: the home screen that
 * opens the current bill or the past stays, the current stay's bill by day with stepping back to
 * the admission day, the list of past stays with one stay's paged day list and expandable items,
 * and the empty states when the server answers 404. Expected amounts come from the server's Stay
 * objects through PriceUtil.formatPrice, so they match the screens' formatting. open starts a
 * screen by route with a patient, and nextStarted reads the started intents past the family
 * picker.
 */
package com.dallavan.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.family.activity.ChangeFamilyActivity;
import com.dallavan.inventory.activity.HistoryRecordsActivity;
import com.dallavan.inventory.activity.HistoryZyfyActivity;
import com.dallavan.inventory.activity.InventoryHomeActivity;
import com.dallavan.inventory.activity.ZyfyActivity;
import com.dallavan.test.AppTestBase;

import hospital.InpatientApi;

import org.junit.Test;

import java.time.LocalDate;

/** 住院清单: the home screen, the current stay's day bill, the past stays, one past stay by day; their rules. */
public class InventoryTest extends AppTestBase {

    /**
     * The demo patient, whose ID number every intent after a pick must carry.
     */
    static final FamilyVo DEMO = family("张三", InpatientApi.DEMO_IDCARD);

    <T extends Activity> T open(String path, FamilyVo f) {
        ARouter.getInstance().build(path).withParcelable("familyVo", f).navigation();
        return nextActivity();
    }

    /** The activity class of the next started intent, skipping the family picker. */
    String nextStarted() {
        Intent i;
        // Drains the started intents, skipping any picker intent; the first other intent must
        // carry the demo patient's ID number, and null means nothing else was started.
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (!i.getComponent().getClassName().endsWith("ChangeFamilyActivity")) {
                assertEquals(DEMO.idcard, ((FamilyVo) i.getParcelableExtra("familyVo")).idcard);
                return i.getComponent().getClassName();
            }
        }
        return null;
    }

    static double dayTotal(InpatientApi.Stay s, LocalDate d) {
        // Adds the subtotals of the stay's items on day d; for example, items of 30 and 12.5 give
        // 42.5.
        double t = 0;
        for (InpatientApi.Item i : s.itemsOn(d)) {
            t += i.subtotal();
        }
        return t;
    }

    @Test
    public void homeOpensCurrentBillOrPastStaysForThePickedPatient() {
        loginDemo();
        ARouter.getInstance().build("/inventory/InventoryHomeActivity").navigation();
        InventoryHomeActivity home = nextActivity();
        // The home screen opens the picker by itself when it starts.
        ChangeFamilyActivity picker = nextActivity(); // opened by the home screen
        // no patient yet
        home.findViewById(R.id.this_record_layout).performClick();
        assertEquals(home.getString(R.string.report_tips_select_jzr_please), toast());
        // Without a patient the tap only shows the toast and starts no screen.
        assertEquals(null, nextStarted());

        idle(); // past the double-tap guard
        RecyclerView members = picker.findViewById(R.id.recyclerview);
        waitFor(() -> members.getChildCount() > 0);
        // Picking the first member fills the home screen's name, after which each entry starts its
        // screen for that patient.
        members.getChildAt(0).performClick();
        assertEquals("张三", text(home, R.id.name_tv));
        home.findViewById(R.id.this_record_layout).performClick();
        assertEquals(ZyfyActivity.class.getName(), nextStarted());
        home.findViewById(R.id.history_record_layout).performClick();
        assertEquals(HistoryRecordsActivity.class.getName(), nextStarted());
    }

    @Test
    public void currentStayBillOfOneDay() {
        loginDemo();
        InpatientApi.Stay s = server.inpatient.stays.get(InpatientApi.CURRENT_NUMBER);
        LocalDate today = LocalDate.now();
        ZyfyActivity a = open("/inventory/ZyfyActivity", DEMO);
        // The day cost is set only once the day's bill has loaded.
        waitFor(() -> text(a, R.id.day_cost_tv).length() > 0);

        assertEquals(today.toString(), text(a, R.id.date_tv));
        assertEquals("心内科", text(a, R.id.dept_tv));
        assertEquals(InpatientApi.CURRENT_CODE, text(a, R.id.in_hosp_num_tv));
        assertEquals(PriceUtil.formatPrice(s.totalFee()), text(a, R.id.total_cost_tv));
        // balance shown without the credit line: deposits - costs
        assertEquals(PriceUtil.formatPrice(s.prepaid() - s.totalFee()), text(a, R.id.balance_tv));
        assertEquals("¥" + PriceUtil.formatPrice(dayTotal(s, today)), text(a, R.id.day_cost_tv));
        // cost groups; the first is open with its items
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        // More than one child means the first group header and at least one item under it are
        // bound.
        waitFor(() -> rv.getChildCount() > 1);
        assertEquals("床位费", text(rv.getChildAt(0), R.id.item_name_tv));
        assertEquals("普通病房床位费", text(rv.getChildAt(1), R.id.detail_name_tv));
        int rows = rv.getAdapter().getItemCount();
        rv.getChildAt(2).performClick(); // 护理费 opens: one item more
        assertEquals(rows + 1, rv.getAdapter().getItemCount());

        // The back arrow moves one day earlier; both date fields show the new day, and the cost
        // becomes that day's dayTotal.
        a.findViewById(R.id.before_iv).performClick();
        String yesterday = today.minusDays(1).toString();
        waitFor(() -> text(a, R.id.day_cost_tv).equals("¥" + PriceUtil.formatPrice(dayTotal(s, today.minusDays(1)))));
        assertEquals(yesterday, text(a, R.id.date_tv));
        assertEquals(yesterday, text(a, R.id.fixed_date_tv));
    }

    @Test
    public void previousDayStopsAtTheAdmissionDay() {
        loginDemo();
        ZyfyActivity a = open("/inventory/ZyfyActivity", DEMO);
        waitFor(() -> text(a, R.id.day_cost_tv).length() > 0);
        // The admission day lies CURRENT_STAY_DAYS before today; the loop steps back one day at a
        // time from yesterday down to the admission day inclusive, checking each day's cost.
        LocalDate in = LocalDate.now().minusDays(InpatientApi.CURRENT_STAY_DAYS);
        InpatientApi.Stay s = server.inpatient.stays.get(InpatientApi.CURRENT_NUMBER);
        for (LocalDate d = LocalDate.now().minusDays(1); !d.isBefore(in); d = d.minusDays(1)) {
            // Computed per step, so the wait compares against the day just reached.
            String cost = "¥" + PriceUtil.formatPrice(dayTotal(s, d));
            a.findViewById(R.id.before_iv).performClick();
            waitFor(() -> text(a, R.id.day_cost_tv).equals(cost));
        }
        // One more step would go before admission, so it is refused with a toast and the date
        // stays on the admission day.
        a.findViewById(R.id.before_iv).performClick();
        assertEquals("无法查询入院以前的住院费用", toast());
        assertEquals(in.toString(), text(a, R.id.date_tv));
    }

    @Test
    public void pastStaysAndOnePastStayByDay() {
        loginDemo();
        HistoryRecordsActivity list = open("/inventory/HistoryRecordsActivity", DEMO);
        RecyclerView rv = list.findViewById(R.id.recyclerview);
        waitFor(() -> rv.getChildCount() == 2);
        View row = rv.getChildAt(0);
        assertEquals("ZY098812", text(row, R.id.zyh_tv));
        assertEquals("呼吸内科", text(row, R.id.dept_tv));
        assertEquals("张三", text(row, R.id.name_tv));

        row.performClick();
        // The row passes the record number as an extra, and the stay screen is built from that
        // same intent so it receives the extra.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("R098812", next.getStringExtra("inHospitalRecordNumber"));
        HistoryZyfyActivity a = org.robolectric.Robolectric.buildActivity(HistoryZyfyActivity.class, next).setup().get();
        InpatientApi.Stay s = server.inpatient.stays.get("R098812");
        RecyclerView days = a.findViewById(R.id.recyclerview);
        // 23 days: page 1 (20) and, loaded on reaching its end, page 2
        waitFor(() -> days.getAdapter().getItemCount() == s.days().size());
        assertEquals(PriceUtil.formatPrice(s.totalFee()), text(a, R.id.total_cost_tv));
        assertEquals("ZY098812", text(a, R.id.in_hosp_num_tv));
        assertEquals(s.inDate.toLocalDate().toString(), text(a, R.id.in_hosp_date_tv));

        days.getChildAt(0).performClick();
        // Tapping a day loads its items on demand into the child list, six for the first day.
        waitFor(() -> ((RecyclerView) days.getChildAt(0).findViewById(R.id.child_rv)).getChildCount() == 6);
        RecyclerView items = days.getChildAt(0).findViewById(R.id.child_rv);
        assertEquals(View.VISIBLE, items.getVisibility());
        assertEquals("胸部CT平扫", text(items.getChildAt(5), R.id.detail_name_tv));
        assertEquals("2支", text(items.getChildAt(2), R.id.number_tv));
        // loaded: a tap only closes it
        days.getChildAt(0).performClick();
        waitFor(() -> days.getChildAt(0).findViewById(R.id.child_rv).getVisibility() == View.GONE);
    }

    @Test
    public void emptyStatesOn404() {
        loginDemo();
        // no current stay: no day bill
        ZyfyActivity bill = open("/inventory/ZyfyActivity", family("李梅", InpatientApi.PAST_ONLY_IDCARD));
        waitFor(() -> "未查询到住院信息".equals(toast()));
        assertTrue(shows(bill, bill.getString(com.dallavan.baselib.R.string.base_no_data)));
        // no past stays
        HistoryRecordsActivity list = open("/inventory/HistoryRecordsActivity", family("王五", "110101200001011234"));
        waitFor(() -> "暂无住院记录".equals(toast()));
        assertTrue(shows(list, list.getString(com.dallavan.baselib.R.string.base_no_data)));
    }
}
