/*
 * Robolectric tests of the home tab of MainTabActivity. They cover shortcut and menu taps routed
 * through ARouter's login gate, the ID-card and certification checks in front of some items, web
 * items opening WebActivity with a title and URL, and the toast for routes no module provides.
 * home() builds a fresh main activity before each test and keeps its decor view. open(int) clicks
 * the view with that id, idles the main looper so the navigation completes, and returns the next
 * activity the application started, or null when none was started.
 */
package com.dallavan.lysy.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dallavan.account.activity.LoginActivity;
import com.dallavan.appoint.activity.AppointNoticeActivity;
import com.dallavan.baselib.UserSession;
import com.dallavan.baselib.activity.common.RelateBusinessWebActivity;
import com.dallavan.baselib.activity.common.WebActivity;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.family.activity.CertificateActivity;
import com.dallavan.family.activity.CompleteInfoActivity;
import com.dallavan.inventory.activity.InventoryHomeActivity;
import com.dallavan.lysy.pub.activity.MainTabActivity;
import com.dallavan.pay.activity.PayHomeActivity;
import com.dallavan.prepay.activity.PrepayHomeActivity;
import com.dallavan.queue.activity.QueueHomeActivity;
import com.dallavan.report.activity.ReportHomeActivity;
import com.dallavan.test.AppTestBase;
import com.dallavan.test.Views;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class HomeTest extends AppTestBase {
    /**
     * The decor view of the activity built in home(); every lookup and tap in these tests starts
     * from it.
     */
    private View root;

    @Before
    public void home() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        root = main.getWindow().getDecorView();
    }

    /**
     * getNextStartedActivity also removes the intent from Robolectric's queue, so each call sees
     * only the start that its own click caused.
     */
    private Intent open(int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void shortcutsAndMenuItemsOpenTheirRoutesThroughTheLoginGate() {
        // Logged out, the appointment shortcut is interrupted by the login gate: LoginActivity
        // starts and the log-in-first toast is shown.
        assertEquals(LoginActivity.class.getName(), open(R.id.appoint_layout).getComponent().getClassName());
        assertEquals("请先登录", toast());

        loginDemo();
        Class<?>[] screens = {AppointNoticeActivity.class, PayHomeActivity.class, ReportHomeActivity.class,
                InventoryHomeActivity.class, PrepayHomeActivity.class};
        // Matched by index with screens: the i-th id must open the i-th class.
        int[] ids = {R.id.appoint_layout, R.id.recharge_layout, R.id.zy_report_iv, R.id.inventory_iv, R.id.prepay_iv};
        for (int i = 0; i < ids.length; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            Intent started = open(ids[i]);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Index 2 is the zy_report_iv shortcut, which passes source 2. The report menu item
            // below opens the same screen with source 1.
            if (i == 2) {
                assertEquals(2, started.getIntExtra("source", 0));
            }
        }
        assertEquals(QueueHomeActivity.class.getName(), open(root, app.getString(R.string.app_queue)).getComponent().getClassName());
        Intent report = open(root, app.getString(R.string.app_report));
        assertEquals(1, report.getIntExtra("source", 0));
        assertEquals(ReportHomeActivity.class.getName(), report.getComponent().getClassName());

        // the screens of modules this program has not: the lost-route answer
        for (int item : new int[]{R.string.app_intelligent, R.string.app_sign, R.string.app_cost, R.string.app_hosp_introduce}) {
            // The toast record is cleared first, so toast() returns this item's toast rather than
            // one left over from the previous item.
            ShadowToast.reset();
            // null because no activity is started; only the toast answers.
            assertNull(open(root, app.getString(item)));
            assertEquals("医院暂不支持该功能", toast());
        }
    }

    @Test
    public void anIdCardIsNeededTooAndWebItemsOpenTheWebPage() {
        loginDemo();
        // An empty ID card stops the queue item. It shows the fill-in-your-ID toast and opens
        // CompleteInfoActivity with isCanModify true; the My tab's complete-info link in MyTest
        // passes false instead.
        UserSession.getLoginUser().idcard = "";
        Intent complete = open(root, app.getString(R.string.app_queue));
        assertEquals("证件号码还未填写，请先完善信息", toast());
        assertEquals(CompleteInfoActivity.class.getName(), complete.getComponent().getClassName());
        assertTrue(complete.getBooleanExtra("isCanModify", false));

        Intent news = open(root, app.getString(R.string.app_news));
        assertEquals(WebActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("健康资讯", news.getStringExtra("title"));
        // The news page URL is the mock server's URL followed by the hash route, for example
        // server.url() + "/#/about/news".
        assertEquals(server.url() + "/#/about/news", news.getStringExtra("url"));
        assertEquals("价格公示", open(root, app.getString(R.string.app_price)).getStringExtra("title"));
    }

    @Test
    public void theSurveyAsksToLogInThenToCertifyThenOpensTheBusinessPage() {
        String survey = app.getString(R.string.app_satisfaction);
        // Logged out, the survey goes to LoginActivity like any other gated item.
        assertEquals(LoginActivity.class.getName(), open(root, survey).getComponent().getClassName());

        loginDemo();
        // A null certificationValidityPeriod counts as not certified. No activity starts; a dialog
        // naming the patient asks whether to certify now.
        UserSession.getLoginUser().certificationValidityPeriod = null;
        assertNull(open(root, survey));
        assertTrue(shows(dialog(), "就诊人张三还未认证，现在去认证吗？"));
        Views.tap(dialog(), "确定");
        Intent certify = shadowOf(app).getNextStartedActivity();
        assertEquals(CertificateActivity.class.getName(), certify.getComponent().getClassName());
        // The certify screen receives the patient as the parcelable extra familyVo, carrying the
        // demo user's real name.
        assertEquals("张三", ((FamilyVo) certify.getParcelableExtra("familyVo")).realname);

        // With a non-null value such as "1", the survey opens the business web page with
        // isRelateBusiness set.
        UserSession.getLoginUser().certificationValidityPeriod = "1";
        Intent page = open(root, survey);
        assertEquals(RelateBusinessWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("满意度调查", page.getStringExtra("title"));
        assertTrue(page.getBooleanExtra("isRelateBusiness", false));
    }
}
