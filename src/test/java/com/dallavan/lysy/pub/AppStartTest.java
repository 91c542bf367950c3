/*
 * Robolectric tests of the app's start: the Application setting up its SDKs and routes, the
 * LoadingActivity splash's permission dialog and requests, the main tabs with their fragments and
 * double-back exit, and the ARouter login gate. Each test runs against the application and mock
 * server supplied by AppTestBase. splash() builds the splash and lets two seconds of main-looper
 * time pass before returning. Any permissions a test wants granted must be set on the shadow
 * application before splash() is called.
 */
package com.dallavan.lysy.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.baselib.arouter.IAppService;
import com.dallavan.lysy.pub.activity.LoadingActivity;
import com.dallavan.lysy.pub.activity.MainTabActivity;
import com.dallavan.lysy.pub.activity.my.AboutActivity;
import com.dallavan.lysy.pub.arouter.interceptor.DefaultNavigationCallback;
import com.dallavan.test.AppTestBase;
import com.dallavan.test.Views;
import com.tencent.bugly.Bugly;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class AppStartTest extends AppTestBase {

    /**
     * The four runtime permissions the splash cares about; granting all of them up front lets it
     * go straight on to MainTabActivity without asking.
     */
    private static final String[] ALL = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * setup() takes the splash through create, start and resume. idleFor then runs every task
     * posted to the main looper with a delay of up to two seconds, so callers see the splash after
     * its delayed work.
     */
    private LoadingActivity splash() {
        LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return a;
    }

    @Test
    public void applicationInitsEverySdkAndTheRoutes() {
        assertTrue(app instanceof AppApplication);
        assertSame(app, BaseApplication.getInstance());
        // the test base inits ARouter itself: undone, the routes resolve again only after the Application's start
        ARouter.getInstance().destroy();
        // The Application's onCreate is run again here, so ARouter is set up by the app's own
        // code. The IAppService lookup returning the mock server's URL shows that both the routes
        // and the server address came from that start.
        app.onCreate();
        assertEquals(server.url(), ARouter.getInstance().navigation(IAppService.class).getServerUrl());
        // Bugly and Umeng init once a process: a start that leaves either out never sets these
        assertNotNull(Bugly.applicationContext);
        assertTrue(UMConfigure.getInitStatus());
    }

    @Test
    public void splashWithAllPermissionsOpensTheMainTabs() {
        shadowOf(app).grantPermissions(ALL);
        LoadingActivity a = splash();
        assertTrue(a.isFinishing());
        assertTrue(nextActivity() instanceof MainTabActivity);
    }

    @Test
    public void splashAsksForExactlyTheMissingGroupsOneAfterAnother() {
        // Only storage is granted, so the phone-state and location groups are left. The dialog
        // names both groups, and the requests then come one after the other, with request codes 2
        // and 3.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoadingActivity a = splash();
        assertTrue(shows(dialog(), app.getString(R.string.app_please_open_phone_and_location_permission)));
        Views.tap(dialog(), app.getString(R.string.base_open));
        ShadowActivity.PermissionsRequest phone = shadowOf(a).getLastRequestedPermission();
        assertEquals(2, phone.requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Robolectric does not answer permission requests, so each result is handed to the
        // activity by hand. Granting phone state is what makes the splash go on to request
        // location.
        a.onRequestPermissionsResult(2, phone.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.PermissionsRequest location = shadowOf(a).getLastRequestedPermission();
        assertEquals(3, location.requestCode);
        // A mixed answer for the two location permissions, one denied and one granted, is enough
        // for the splash to finish and open the main tabs.
        a.onRequestPermissionsResult(3, location.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(a.isFinishing());
        assertTrue(nextActivity() instanceof MainTabActivity);
    }

    @Test
    public void splashClosesOnRefusalWithTheCodesToast() {
        // With nothing granted, the dialog shows the general permission text, and the first
        // request it makes has code 1.
        LoadingActivity a = splash();
        assertTrue(shows(dialog(), app.getString(R.string.app_please_open_permission)));
        Views.tap(dialog(), app.getString(R.string.base_open));
        // A denied storage answer gives the open-it-in-settings toast, but only once the main
        // looper has been idled, and the splash then finishes.
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.app_please_open_sdcard_permission_in_setting), toast());
        assertTrue(a.isFinishing());

        // A second splash refuses in the dialog itself: it finishes without having requested any
        // permission.
        LoadingActivity b = splash();
        Views.tap(dialog(), app.getString(R.string.base_refuse));
        assertTrue(b.isFinishing());
        assertNull(shadowOf(b).getLastRequestedPermission());
    }

    @Test
    public void mainTabsShowTheirFragmentsAndBackGoesThroughExitUtil() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        assertTrue(shows(root, app.getString(R.string.app_queue)));
        Views.tap(root, app.getString(R.string.app_msg));
        assertTrue(shows(root, "业务消息"));
        Views.tap(root, app.getString(R.string.app_my));
        // After switching to the My tab, the queue text has gone from the view tree and the tab's
        // setting_layout is present.
        assertFalse(shows(root, app.getString(R.string.app_queue)));
        assertNotNull(root.findViewById(R.id.setting_layout));

        // The first back press leaves the activity open. A second press 500 simulated ms later
        // finishes it, so the window for a second press lasts longer than 500 ms.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void loginGateInterruptsListedRoutesOnlyForALoggedOutUser() {
        // Any started activity can host the navigation; AboutActivity is used here.
        Activity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The family list route is one of the gated routes. With no user logged in,
        // DefaultNavigationCallback turns the interruption into the log-in-first toast once the
        // looper runs.
        ARouter.getInstance().build("/family/MyFamilyListActivity").navigation(host, new DefaultNavigationCallback());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先登录", toast());

        // The settings route is not gated, so it starts SettingActivity directly even though no
        // one is logged in.
        ARouter.getInstance().build("/app/SettingActivity").navigation(host, new DefaultNavigationCallback());
        assertEquals("com.dallavan.lysy.pub.activity.my.SettingActivity",
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
