package com.dallavan.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.dallavan.lysy.pub.activity.LoadingActivity;
import com.dallavan.test.Views;

import hospital.HospitalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The start (README: mvn -Pstart test): runs the app in Robolectric, its host here, as a user starts it. The stand-in
 * server starts first and the app's address setting points at it; the Application comes from the manifest; the
 * launcher fades in and asks for the missing permissions; the run taps Open and grants each request; the main tabs
 * open and the run taps through Home, Msg and My, printing what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        HospitalServer server = HospitalServer.start(Integer.getInteger("server.port", 0));
        System.setProperty("hospital.server", server.url());
        Application app = RuntimeEnvironment.getApplication();
        say("server " + server.url() + ", application " + app.getClass().getName());

        Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        show("splash", splash.getWindow().getDecorView());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        show("permission dialog", dialog);
        tap(dialog, splash.getString(com.dallavan.lysy.pub.R.string.base_open));
        ShadowActivity.PermissionsRequest request;
        int answered = 0;
        while ((request = shadowOf(splash).getLastRequestedPermission()) != null && request.requestCode > answered) {
            answered = request.requestCode;
            say("grant " + String.join(", ", request.requestedPermissions));
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        Intent next = null;
        for (int i = 0; i < 100 && (next == null || next.getComponent() == null); i++) {
            // ARouter navigates from its own thread; the system's permission requests have no component
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
            Thread.sleep(next == null ? 50 : 0);
        }
        if (next == null) {
            say("no next screen; toast: " + ShadowToast.getTextOfLatestToast());
            server.stop();
            return;
        }
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String[] tabs = {main.getString(com.dallavan.lysy.pub.R.string.app_home),
                main.getString(com.dallavan.lysy.pub.R.string.app_msg), main.getString(com.dallavan.lysy.pub.R.string.app_my)};
        for (String tab : tabs) {
            tap(main.getWindow().getDecorView(), tab);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            show(main.getClass().getSimpleName() + " / " + tab, main.getWindow().getDecorView());
        }
        server.stop();
    }

    private static void say(String s) {
        System.out.println("[start] " + s);
    }

    private static void show(String screen, View root) {
        say(screen + ": " + Views.texts(root));
    }

    private static void tap(View root, String text) {
        say("tap " + text);
        Views.tap(root, text);
    }
}
