/*
 * Walks the booking flow against the fake hospital server from a demo login. It covers the notice
 * page with its phone link and agree box, department groups, keyword search, doctors by date with
 * their status text and colours, the doctor's schedule grid, the number picker, and the confirm
 * screen that books a number for a family member. Screens are reached by router path or by
 * tapping, and waitFor polls until asynchronous server replies have filled the lists. The clock
 * test shifts the default time zone and restores it in finally, so later tests see the usual
 * clock.
 */
package com.dallavan.appoint;

import static hospital.AppointApi.day;
import static hospital.AppointApi.serial;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dallavan.appoint.activity.AppointConfirmActivity;
import com.dallavan.appoint.activity.AppointNoticeActivity;
import com.dallavan.appoint.activity.AppointSearchActivity;
import com.dallavan.appoint.activity.DocHomeActivity;
import com.dallavan.appoint.activity.DocInfoActivity;
import com.dallavan.appoint.activity.DocSchedulesActivity;
import com.dallavan.appoint.activity.SelectDeptActivity;
import com.dallavan.appoint.model.NumberVo;
import com.dallavan.baselib.event.ChangeFamilyEvent;
import com.dallavan.baselib.model.DeptVo;
import com.dallavan.baselib.model.DocVo;

import hospital.Account;
import hospital.AppointApi;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

/** Booking: notice, department, search, doctors by date, doctor's page, number picker, confirm, result. */
public class AppointBookingTest extends AppointTestBase {

    /**
     * Each test starts from a logged-in demo account.
     */
    @Before
    public void login() {
        loginDemo();
    }

    @Test
    public void noticeCallsTheHospitalAndLeadsToDepartments() {
        AppointNoticeActivity a = open("/appoint/AppointNoticeActivity");
        // Granting the call permission up front lets confirming the dialog start the call intent
        // directly.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        TextView notice = a.findViewById(R.id.notice_tv);
        Spanned text = (Spanned) notice.getText();
        // The notice's first clickable span is the phone link; clicking it raises a confirmation
        // dialog before any call.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(notice);
        confirmDialog();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled number is the zone prefix followed by the hospital number, both read from
        // resources.
        assertEquals("tel:" + a.getString(R.string.zone_number) + a.getString(R.string.phone_number_01), call.getDataString());

        // The agree box must be ticked before the next button responds.
        a.findViewById(R.id.select_iv).performClick();
        a.findViewById(R.id.appoint_tv).performClick();
        assertTrue(a.isFinishing());
        assertNotNull(started(SelectDeptActivity.class));
    }

    @Test
    public void noticeMustBeAgreed() {
        AppointNoticeActivity a = open("/appoint/AppointNoticeActivity");
        View next = a.findViewById(R.id.appoint_tv);
        // The button starts unclickable, and each tap on the agree box flips its state.
        assertFalse(next.isClickable());
        a.findViewById(R.id.select_iv).performClick();
        assertTrue(next.isClickable());
        a.findViewById(R.id.select_iv).performClick();
        assertFalse(next.isClickable());
    }

    @Test
    public void departmentGroupsOpenTheirDoctors() {
        SelectDeptActivity a = open("/appoint/SelectDeptActivity");
        RecyclerView groups = a.findViewById(R.id.parent_rv), depts = a.findViewById(R.id.child_rv);
        // Groups arrive asynchronously; four rows mean the reply is bound, with the first group's
        // departments shown by default.
        waitFor(() -> count(groups) == 4);
        assertEquals("心血管内科", text(row(depts, 0), R.id.child_dept_tv));
        // Selecting the second group replaces the child list with its two departments.
        row(groups, 1).performClick();
        assertEquals(2, count(depts));
        row(depts, 1).performClick();
        // The tapped department travels to the schedules screen as the deptVo Parcelable.
        DeptVo dept = started(DocSchedulesActivity.class).getParcelableExtra("deptVo");
        assertEquals("0202", dept.departmentCode);
    }

    @Test
    public void searchFindsDoctorsAndDepartments() {
        SelectDeptActivity dept = open("/appoint/SelectDeptActivity");
        dept.findViewById(R.id.search_layout).performClick();
        AppointSearchActivity a = nextActivity();
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        // This single-character keyword matches exactly one doctor row.
        search(a, "王");
        waitFor(() -> count(rv) == 1);
        View doctor = row(rv, 0);
        assertEquals("医生", text(doctor, R.id.type_tv));
        assertEquals("王建国", text(doctor, R.id.name_tv));
        doctor.performClick();
        assertEquals("D001", ((DocVo) started(DocHomeActivity.class).getParcelableExtra("docVo")).doctorCode);

        // This keyword matches three rows, with a department row first; the second row is
        // department 0102.
        search(a, "内科");
        waitFor(() -> count(rv) == 3);
        assertEquals("科室", text(row(rv, 0), R.id.type_tv));
        row(rv, 1).performClick();
        assertEquals("0102", ((DeptVo) started(DocSchedulesActivity.class).getParcelableExtra("deptVo")).departmentCode);
    }

    @Test
    public void searchNeedsAKeywordAndShowsNoResult() {
        AppointSearchActivity a = open("/appoint/AppointSearchActivity");
        // An empty keyword is refused with a toast.
        search(a, "");
        assertEquals(a.getString(R.string.base_input_key_words_please), toast());
        search(a, "无此医生");
        waitFor(() -> shows(a, a.getString(com.dallavan.baselib.R.string.base_no_data)));
    }

    @Test
    public void departmentDoctorsByDate() {
        DocSchedulesActivity a = openSchedules("0101", "心血管内科");
        RecyclerView dates = a.findViewById(R.id.date_rv), docs = a.findViewById(R.id.recyclerview);
        waitFor(() -> count(docs) == 2);
        // The date strip always shows seven days.
        assertEquals(7, count(dates));
        View wang = row(docs, 0);
        assertEquals("王建国", text(wang, R.id.doc_name_tv));
        // The first doctor has numbers left; the second is shown with the full status.
        assertEquals("预约", text(wang, R.id.status_tv));
        assertEquals("约满", text(row(docs, 1), R.id.status_tv));

        // The seventh date has no doctors, so the empty text shows; the all button lists every
        // doctor again.
        row(dates, 6).performClick();
        waitFor(() -> shows(a, a.getString(com.dallavan.baselib.R.string.base_no_data)));
        a.findViewById(R.id.all_tv).performClick();
        waitFor(() -> !shows(a, a.getString(com.dallavan.baselib.R.string.base_no_data)));
        row(docs, 0).performClick();
        assertEquals("D001", ((DocVo) started(DocHomeActivity.class).getParcelableExtra("docVo")).doctorCode);
    }

    /** Rule: after 17:00 today's doctors take no booking; "all" lists them bookable again. */
    @Test
    public void afterFivePmOnlyTodayIsFull() {
        // The original zone is kept so the finally block can restore it for other tests.
        TimeZone zone = TimeZone.getDefault();
        // the phone's clock at 18:xx
        int offset = 18 - LocalTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 14 ? offset - 24 : offset)));
        try {
            // Server data and login are set up again after the zone change.
            server.reset();
            loginDemo();
            DocSchedulesActivity a = openSchedules("0101", "心血管内科");
            RecyclerView dates = a.findViewById(R.id.date_rv), docs = a.findViewById(R.id.recyclerview);
            waitFor(() -> count(docs) == 2);
            // Date 0 is today, and after 17:00 the first doctor shows the full status.
            row(dates, 0).performClick();
            waitFor(() -> count(docs) > 0 && "约满".equals(text(row(docs, 0), R.id.status_tv)));
            // The all view lists both doctors, with the first bookable again.
            a.findViewById(R.id.all_tv).performClick();
            waitFor(() -> count(docs) == 2 && "预约".equals(text(row(docs, 0), R.id.status_tv)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void doctorStatusColours() {
        DocSchedulesActivity a = openSchedules("0101", "心血管内科");
        RecyclerView docs = a.findViewById(R.id.recyclerview);
        waitFor(() -> count(docs) == 2);
        // Bookable rows fill the status badge with the main colour and full rows with the hint
        // colour.
        assertEquals(colour(R.color.main), background(row(docs, 0).findViewById(R.id.status_tv)));
        assertEquals(colour(R.color.text_hint), background(row(docs, 1).findViewById(R.id.status_tv)));

        DocHomeActivity home = openHome("D001");
        RecyclerView grid = home.findViewById(R.id.recyclerview);
        // Grid rows are days; row 1 is open in the morning, and row 3's afternoon is stopped,
        // drawn in the tips colour.
        waitFor(() -> "预约".equals(text(row(grid, 1), R.id.morning_tv)));
        assertEquals(colour(R.color.main), ((TextView) row(grid, 1).findViewById(R.id.morning_tv)).getCurrentTextColor());
        assertEquals(colour(R.color.text_tips), ((TextView) row(grid, 3).findViewById(R.id.afternoon_tv)).getCurrentTextColor());
    }

    @Test
    public void doctorHomeShowsInfoScheduleAndHalfDayNumbers() {
        DocHomeActivity a = openHome("D001");
        RecyclerView grid = a.findViewById(R.id.recyclerview);
        waitFor(() -> "预约".equals(text(row(grid, 1), R.id.afternoon_tv)));
        assertEquals("王建国", text(a, R.id.doc_tv));
        assertEquals("心血管内科", text(a, R.id.dept_tv));
        // Row 3's afternoon is a stopped half day, and row 6's morning has no schedule, so it
        // shows empty text.
        assertEquals("停诊", text(row(grid, 3), R.id.afternoon_tv));
        assertEquals("", text(row(grid, 6), R.id.morning_tv));

        // a row reused for a stopped half day drops the tap of the open one it showed
        RecyclerView.ViewHolder reused = grid.getChildViewHolder(row(grid, 1));
        // Binding stopped position 3 into the holder that showed open position 1 must remove its
        // old click; an unchanged dialog count proves no picker opened.
        grid.getAdapter().onBindViewHolder(reused, 3);
        int dialogs = ShadowDialog.getShownDialogs().size();
        reused.itemView.findViewById(R.id.afternoon_tv).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Rebinding position 1 restores the open half day for the picker tap further down.
        grid.getAdapter().onBindViewHolder(reused, 1);

        // The speciality and introduction texts each open DocInfoActivity with a title and the
        // same full content.
        a.findViewById(R.id.good_at_tv).performClick();
        DocInfoActivity info = nextActivity();
        assertEquals("擅长", text(info, R.id.title_tv));
        assertEquals(text(a, R.id.good_at_tv), text(info, R.id.content_tv));
        a.findViewById(R.id.introduction_tv).performClick();
        info = nextActivity();
        assertEquals("简介", text(info, R.id.title_tv));
        assertEquals(text(a, R.id.introduction_tv), text(info, R.id.content_tv));

        row(grid, 1).findViewById(R.id.afternoon_tv).performClick();
        // An afternoon offers four numbers; index 1 is the second, which is serial day 1, period
        // 2, number 2.
        assertEquals(4, items().getCount());
        pick(1);
        Intent confirm = started(AppointConfirmActivity.class);
        assertEquals(day(1), confirm.getStringExtra("selectDate"));
        assertEquals(serial("D001", 1, 2, 2), ((NumberVo) confirm.getParcelableExtra("numberVo")).serialNumber);
    }

    @Test
    public void dayNumbersOfBothPeriods() {
        showNumbers(openSchedules("0101", "心血管内科"));
        // A whole day lists four morning numbers, then four afternoon ones. Index 5 is therefore
        // the second afternoon number, giving period 2, number 2 and timeFlag 2.
        assertEquals(8, items().getCount());
        assertEquals("上午  08:00-08:30", items().getItem(0));
        assertEquals("下午  14:00-14:30", items().getItem(4));
        pick(5);
        Intent confirm = started(AppointConfirmActivity.class);
        assertEquals(2, confirm.getIntExtra("timeFlag", 0));
        assertEquals(day(1), confirm.getStringExtra("selectDate"));
        assertEquals(serial("D001", 1, 2, 2), ((NumberVo) confirm.getParcelableExtra("numberVo")).serialNumber);
    }

    @Test
    public void confirmBooksTheNumberForThePickedPatient() {
        DocSchedulesActivity schedules = openSchedules("0101", "心血管内科");
        AppointConfirmActivity a = Robolectric.buildActivity(AppointConfirmActivity.class, pickNumber(schedules, 5)).setup().get();
        // Index 5 is the 14:30 afternoon number; price and place come from the server's schedule.
        assertEquals("¥30.00", text(a, R.id.price_tv));
        assertEquals("14:30-15:00", text(a, R.id.time_tv));
        assertEquals("门诊楼1楼心血管内科诊区", text(a, R.id.address_tv));
        a.findViewById(R.id.submit_tv).performClick();
        // Submitting without a patient is refused with a toast.
        assertEquals(a.getString(R.string.appoint_tip_select_jzr), toast());

        // The patient arrives as an event, the way the family picker delivers its choice.
        EventBus.getDefault().post(new ChangeFamilyEvent(family("张三", "110101199003071233")));
        assertEquals("张三", text(a, R.id.name_tv));
        // Lets the event's main-thread work finish before the second submit.
        idle();
        a.findViewById(R.id.submit_tv).performClick();
        waitFor(a::isFinishing);
        // No booking existed before, so the first stored booking is the one just made.
        AppointApi.Booking b = server.appoint.bookings.values().iterator().next();
        assertEquals(serial("D001", 1, 2, 2), b.slot.serialNumber);
        assertEquals("张三", b.patientName);
        // A successful booking also finishes the schedules screen beneath.
        assertTrue(schedules.isFinishing());
    }

    @Test
    public void takenNumberIsUnavailable() throws Exception {
        Account other = new Account();
        other.mobile = "13900000000";
        // Another account takes the first afternoon number beforehand. The picker then lists seven
        // numbers, and index 4 becomes the 14:30 slot.
        server.appoint.book(other, serial("D001", 1, 2, 1), "李四");
        showNumbers(openSchedules("0101", "心血管内科"));
        assertEquals(7, items().getCount());
        assertEquals("下午  14:30-15:00", items().getItem(4));
        pick(4);
        Intent confirm = started(AppointConfirmActivity.class);

        NumberVo taken = confirm.getParcelableExtra("numberVo");
        // The intent is pointed at the taken number, as if someone took it after the picker
        // opened, so the server must reject the booking.
        taken.serialNumber = serial("D001", 1, 2, 1);
        confirm.putExtra("numberVo", taken);
        AppointConfirmActivity a = Robolectric.buildActivity(AppointConfirmActivity.class, confirm).setup().get();
        EventBus.getDefault().post(new ChangeFamilyEvent(family("张三", "110101199003071233")));
        a.findViewById(R.id.submit_tv).performClick();
        waitFor(() -> "该号源已被预约，请重新选择".equals(toast()));
        // Still only the other account's booking: the rejected attempt stored nothing and the
        // screen stays open.
        assertEquals(1, server.appoint.bookings.size());
        assertFalse(a.isFinishing());
    }

    /** On the doctors-by-date page: tomorrow, the first doctor; the picker opens. */
    private static void showNumbers(DocSchedulesActivity a) {
        RecyclerView dates = a.findViewById(R.id.date_rv), docs = a.findViewById(R.id.recyclerview);
        waitFor(() -> count(docs) == 2);
        row(dates, 1).performClick();
        row(docs, 0).performClick();
    }

    private Intent pickNumber(DocSchedulesActivity a, int item) {
        showNumbers(a);
        pick(item);
        return started(AppointConfirmActivity.class);
    }

    private DocHomeActivity openHome(String doctorCode) {
        DocVo doc = new DocVo();
        doc.doctorCode = doctorCode;
        doc.doctorName = "王建国";
        DeptVo dept = new DeptVo();
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/appoint/DocHomeActivity")
                .withParcelable("docVo", doc).withParcelable("deptVo", dept).navigation();
        // navigation() without a context still starts the screen, read back as the next started
        // activity.
        return nextActivity();
    }

    private static void search(AppointSearchActivity a, String keyword) {
        EditText edt = a.findViewById(R.id.search_edt);
        edt.setText(keyword);
        // Firing the editor's search action runs the search as the keyboard's search key would.
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private int colour(int res) {
        return ContextCompat.getColor(app, res);
    }

    private static int background(View v) {
        // Status badges are layer lists whose bottom layer is a solid shape; the default colour of
        // its state list is the fill.
        LayerDrawable bg = (LayerDrawable) v.getBackground();
        return ((GradientDrawable) bg.getDrawable(0)).getColor().getDefaultColor();
    }
}
