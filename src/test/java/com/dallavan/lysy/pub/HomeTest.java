package com.dallavan.lysy.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dallavan.baselib.UserSession;
import com.dallavan.baselib.activity.common.RelateBusinessWebActivity;
import com.dallavan.baselib.activity.common.WebActivity;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.lysy.pub.activity.MainTabActivity;
import com.dallavan.test.AppTestBase;
import com.dallavan.test.Views;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class HomeTest extends AppTestBase {
    private View root;

    @Before
    public void home() {
        Routes.install();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        root = main.getWindow().getDecorView();
    }

    /** Taps, and returns the screen it started (null: none). */
    private Intent open(String text) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Views.tap(root, text);
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent open(int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void shortcutsAndMenuItemsOpenTheirRoutesThroughTheLoginGate() {
        open(R.id.appoint_layout);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals("/account/LoginActivity", Routes.last());

        loginDemo();
        String[] paths = {"/appoint/AppointNoticeActivity", "/pay/PayHomeActivity", "/report/ReportHomeActivity",
                "/inventory/InventoryHomeActivity", "/prepay/PrepayHomeActivity"};
        int[] ids = {R.id.appoint_layout, R.id.recharge_layout, R.id.zy_report_iv, R.id.inventory_iv, R.id.prepay_iv};
        for (int i = 0; i < ids.length; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            Intent started = open(ids[i]);
            assertEquals(paths[i], Routes.last());
            if (i == 2) {
                assertEquals(2, started.getIntExtra("source", 0));
            }
        }
        assertTrue(open(app.getString(R.string.app_queue)) != null);
        assertEquals("/queue/QueueHomeActivity", Routes.last());
        assertEquals(1, open(app.getString(R.string.app_report)).getIntExtra("source", 0));
        assertEquals("/report/ReportHomeActivity", Routes.last());

        // the screens of modules this program has not: the lost-route answer
        for (int item : new int[]{R.string.app_intelligent, R.string.app_sign, R.string.app_cost, R.string.app_hosp_introduce}) {
            ShadowToast.reset();
            assertNull(open(app.getString(item)));
            assertEquals("医院暂不支持该功能", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void anIdCardIsNeededTooAndWebItemsOpenTheWebPage() {
        loginDemo();
        UserSession.getLoginUser().idcard = "";
        Intent complete = open(app.getString(R.string.app_queue));
        assertEquals("证件号码还未填写，请先完善信息", ShadowToast.getTextOfLatestToast());
        assertEquals("/family/CompleteInfoActivity", Routes.last());
        assertTrue(complete.getBooleanExtra("isCanModify", false));

        Intent news = open(app.getString(R.string.app_news));
        assertEquals(WebActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("健康资讯", news.getStringExtra("title"));
        assertTrue(news.getStringExtra("url").endsWith("/#/about/news"));
        assertEquals("价格公示", open(app.getString(R.string.app_price)).getStringExtra("title"));
    }

    @Test
    public void theSurveyAsksToLogInThenToCertifyThenOpensTheBusinessPage() {
        String survey = app.getString(R.string.app_satisfaction);
        open(survey);
        assertEquals("/account/LoginActivity", Routes.last());

        loginDemo();
        UserSession.getLoginUser().certificationValidityPeriod = null;
        assertNull(open(survey));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Views.texts(dialog).contains("就诊人张三还未认证，现在去认证吗？"));
        Views.tap(dialog, "确定");
        assertEquals("/family/CertificateActivity", Routes.last());
        FamilyVo vo = shadowOf(app).getNextStartedActivity().getParcelableExtra("familyVo");
        assertEquals("张三", vo.realname);

        UserSession.getLoginUser().certificationValidityPeriod = "1";
        Intent page = open(survey);
        assertEquals(RelateBusinessWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("满意度调查", page.getStringExtra("title"));
        assertTrue(page.getBooleanExtra("isRelateBusiness", false));
    }
}
