/*
 * Drives the report home and its lab (inspect) and exam (check) report screens through Robolectric
 * against the test server, checking rows and toasts. Each test opens the home for a source with
 * reportHome, hands a patient over by posting a ChangeFamilyEvent through pick, then taps an entry
 * with openList, which waits until the list's adapter has rows. Picking has to come before
 * opening, because the home refuses a list when no patient is set. The @Before method logs the
 * demo user in and clears recorded toasts.
 */
package com.dallavan.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.report.activity.CheckDetailActivity;
import com.dallavan.report.activity.CheckReportActivity;
import com.dallavan.report.activity.InspectDetailActivity;
import com.dallavan.report.activity.InspectReportActivity;
import com.dallavan.test.Views;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The report home, the lab and exam reports and their rules, against the stand-in server. */
public class ReportTest extends ReportTestBase {

    @Before
    public void login() {
        loginDemo();
        // Toasts from earlier are dropped, so toast() returns only a message raised in this test.
        ShadowToast.reset();
    }

    /** The report home: the title follows the source; the picked patient is shown and handed to the list with the source. */
    @Test
    public void reportHomeTakesThePickedPatient() {
        // Source 1 gives the outpatient title; source 2, checked at the end, gives the inpatient
        // one.
        ReportHomeScreen home = reportHome(1);
        assertEquals("门诊报告", text(home.activity, R.id.title_tv));
        // The picker's start was drained by reportHome, so the patient arrives as an event; the
        // name is checked right after posting, with no wait.
        pick(family("张三", DEMO_IDCARD));
        assertEquals("张三", text(home.activity, R.id.name_tv));

        Activity list = home.openList(R.id.check_layout);
        assertTrue(list instanceof CheckReportActivity);
        // The list gets the home's source unchanged and the picked patient under the familyVo
        // extra, compared by id card.
        assertEquals(1, list.getIntent().getIntExtra("source", 0));
        FamilyVo passed = list.getIntent().getParcelableExtra("familyVo");
        assertEquals(DEMO_IDCARD, passed.idcard);
        // A second home with source 2 differs only in its title.
        assertEquals("住院报告", text(reportHome(2).activity, R.id.title_tv));
    }

    /** Rule: no list opens before a patient is picked. */
    @Test
    public void patientRequiredBeforeAList() {
        ReportHomeScreen home = reportHome(1);
        // Without a patient, the first tap shows the toast and the second starts no list.
        home.activity.findViewById(R.id.inspect_layout).performClick();
        assertEquals("请选择就诊人", toast());
        home.activity.findViewById(R.id.check_layout).performClick();
        // null means nothing was started after reportHome drained the picker's start.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The outpatient lab reports of the patient, newest first, with department and date. */
    @Test
    public void inspectReportList() {
        ReportHomeScreen home = reportHome(1);
        pick(family("张三", DEMO_IDCARD));
        Activity list = home.openList(R.id.inspect_layout);
        assertTrue(list instanceof InspectReportActivity);
        // Both of the patient's lab reports are shown, newest first.
        assertEquals(2, count(list));
        View first = row(list, 0);
        assertEquals("肝功能", text(first, R.id.item_name_tv));
        assertEquals("检验科", text(first, R.id.dept_tv));
        assertEquals("2024-03-05", text(first, R.id.date_tv));
        assertEquals("血常规", text(row(list, 1), R.id.item_name_tv));
        // The last row hides its divider.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.divider_view).getVisibility());
    }

    /** A lab report's items and the rule: results above or below the reference range marked in red. */
    @Test
    public void inspectDetailMarksResultsOutOfRange() {
        ReportHomeScreen home = reportHome(1);
        pick(family("张三", DEMO_IDCARD));
        Activity list = home.openList(R.id.inspect_layout);
        // Row 1 is the second report; its detail is the next started activity.
        row(list, 1).performClick();
        InspectDetailActivity detail = nextActivity();
        assertEquals("血常规", text(detail, R.id.item_name_tv));
        assertEquals("张三", text(detail, R.id.doc_name_tv));
        assertEquals("李明", text(detail, R.id.send_check_doc_tv));
        assertEquals("2024-03-05 11:30:00", text(detail, R.id.report_time_tv));
        // Three results: one above its range, one within, one below.
        assertEquals(3, count(detail));

        CharSequence high = ((TextView) row(detail, 0).findViewById(R.id.result_tv)).getText();
        CharSequence normal = ((TextView) row(detail, 1).findViewById(R.id.result_tv)).getText();
        CharSequence low = ((TextView) row(detail, 2).findViewById(R.id.result_tv)).getText();
        // An arrow is appended to an out-of-range result: up when above, down when below.
        assertEquals("11.2 ↑", high.toString());
        assertEquals("3.5-9.5", text(row(detail, 0), R.id.reference_range_tv));
        assertEquals("135", normal.toString());
        assertEquals("98 ↓", low.toString());
        int red = ContextCompat.getColor(app, R.color.red);
        // The high result's first colour span is the red resource, the low one has exactly one
        // span, and the in-range result is plain text with no span.
        assertEquals(red, ((Spanned) high).getSpans(0, high.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(1, ((Spanned) low).getSpans(0, low.length(), ForegroundColorSpan.class).length);
        assertFalse(normal instanceof Spanned);
    }

    /** The inpatient exam reports of the patient. */
    @Test
    public void checkReportList() {
        // Source 2 lists the inpatient exam reports; this patient has one.
        ReportHomeScreen home = reportHome(2);
        pick(family("张三", DEMO_IDCARD));
        Activity list = home.openList(R.id.check_layout);
        assertEquals(1, count(list));
        View first = row(list, 0);
        assertEquals("腹部彩超", text(first, R.id.item_name_tv));
        assertEquals("超声科", text(first, R.id.dept_tv));
        assertEquals("2024-01-11", text(first, R.id.date_tv));
    }

    /** One exam report: the header, its findings and the footer with doctors and times. */
    @Test
    public void checkDetailWithHeaderAndFooter() {
        ReportHomeScreen home = reportHome(1);
        pick(family("张三", DEMO_IDCARD));
        Activity list = home.openList(R.id.check_layout);
        row(list, 0).performClick();
        CheckDetailActivity detail = nextActivity();
        // The header, findings title, findings text and footer are adapter positions 0 to 3, so
        // header and footer count as rows.
        assertEquals(4, count(detail));
        View header = row(detail, 0);
        assertEquals("胸部正位X线", text(header, R.id.item_name_tv));
        assertEquals("张三", text(header, R.id.doc_name_tv));
        assertEquals("放射科", text(header, R.id.dept_name_tv));
        assertEquals("检查所见", text(row(detail, 1), R.id.item_name_tv));
        assertEquals("胸部未见明显异常。", text(row(detail, 2), R.id.item_content_tv));
        View footer = row(detail, 3);
        assertEquals("李明", text(footer, R.id.send_check_doc_tv));
        assertEquals("2024-03-05 10:20:00", text(footer, R.id.send_check_time_tv));
        assertEquals("孙伟", text(footer, R.id.report_doc_tv));
    }

    /** Rule: a patient with no reports (404) gets the empty state on both lists, not the error state. */
    @Test
    public void noReportsShowsEmptyState() {
        ReportHomeScreen home = reportHome(1);
        pick(family("李四", "110101199205121024"));
        // Both entries are checked from one home; each tap starts a new list screen.
        for (int entry : new int[]{R.id.inspect_layout, R.id.check_layout}) {
            home.activity.findViewById(entry).performClick();
            Activity list = nextActivity();
            // The empty state shows without the retry of the error state, so a 404 counts as no
            // data.
            waitFor(() -> shows(list, "暂无数据"));
            assertFalse(shows(list, "点击重试"));
            assertEquals(0, count(list));
        }
        // toast() returns only the latest toast, so this is the message left after both lists.
        assertEquals("暂无检查报告", toast());
    }

    /** Rule: any other failure shows the error state; its retry loads the list again. */
    @Test
    public void failureThenRetry() {
        ReportHomeScreen home = reportHome(1);
        pick(family("张三", DEMO_IDCARD));
        // With the server's sessions cleared, the stored token is refused and the list request
        // fails.
        server.sessions.clear();
        home.activity.findViewById(R.id.inspect_layout).performClick();
        Activity list = nextActivity();
        waitFor(() -> shows(list, "点击重试"));
        assertEquals("登录已失效，请重新登录", toast());

        // A fresh login gives a valid session again, so the retry can load.
        loginDemo();
        Views.tap(list.getWindow().getDecorView(), "点击重试");
        // Retry reloads the list with the two lab reports, and the error state is gone.
        waitFor(() -> count(list) == 2);
        assertFalse(shows(list, "点击重试"));
    }
}
