package com.dallavan.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.R;
import com.dallavan.baselib.UserSession;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.model.LoginUserVo;

import hospital.Account;
import hospital.AccountApi;
import hospital.HospitalServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Base of the screen tests: the stand-in server in-process (one per JVM, reseeded before each test), the app's
 * address setting pointed at it, and ARouter re-initialised with this test's Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static HospitalServer server;
    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = HospitalServer.start(0);
            System.setProperty("hospital.server", server.url());
        }
        // ARouter runs interceptors on its own pool: run them in the calling thread
        ARouter.setExecutor(new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>()) {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    @Before
    public void resetState() throws Exception {
        server.reset();
        // EventBus is static too: screens of earlier tests, never destroyed, would still receive this test's events
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // and so is UserSession's cached user: an earlier test's login would outlive its Application
        UserSession.clear();
        app = RuntimeEnvironment.getApplication();
        ARouter.openDebug();
        ARouter.getInstance().destroy();
        ARouter.init(app);
    }

    /** Idles the main looper until the condition holds (network replies arrive from OkHttp's thread). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the click debounce (ClickUtil, a second) pass. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Logs the seeded demo user in. */
    protected Account loginDemo() {
        Account a = server.accounts.get(AccountApi.DEMO_MOBILE);
        login(a);
        return a;
    }

    /** Logs a user in, as LoginActivity stores a login. */
    protected static void login(Account a) {
        HospitalServer.Session s = server.login(a);
        UserSession.setLoginUser(JSON.parseObject(JSON.toJSONString(a), LoginUserVo.class));
        UserSession.setToken(s.token);
        UserSession.setSn(s.sn);
        UserSession.setLogin(true);
        UserSession.setMobile(a.mobile);
    }

    /** A patient as the family picker hands it over (certified, the demo mobile). */
    protected static FamilyVo family(String name, String idcard) {
        FamilyVo f = new FamilyVo();
        f.realname = name;
        f.idcard = idcard;
        f.mobile = AccountApi.DEMO_MOBILE;
        f.cardtype = "1";
        f.relation = "0";
        f.certificationValidityPeriod = "1";
        return f;
    }

    /** Opens a route as the app does (no extras) and returns the started screen. */
    protected <T extends Activity> T open(String path) {
        ARouter.getInstance().build(path).navigation();
        return nextActivity();
    }

    /** Taps the shown text, a second after the last tap (past the click guards); returns the intent it started. */
    protected Intent open(View root, String text) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Views.tap(root, text);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The next activity the app started, created and resumed. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T nextActivity() {
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no activity started");
        }
        try {
            Class<T> c = (Class<T>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(c, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The next started intent of that activity class, skipping others (the family picker); null if none. */
    protected Intent started(Class<?> c) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (i.getComponent().getClassName().equals(c.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Lays the list out and returns its row at the adapter position (headers and footers included). */
    protected static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** A shown TextView under v has this text. */
    protected static boolean shows(View v, String text) {
        return Views.texts(v).contains(text);
    }

    protected static boolean shows(Activity a, String text) {
        return shows(a.getWindow().getDecorView(), text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The latest dialog's window. */
    protected static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The message of the latest ConfirmDialog. */
    protected static String dialogMessage() {
        return text(dialog(), R.id.tv_content);
    }

    /** Whether a ConfirmDialog is showing, with this message unless null. */
    protected static boolean dialogShowing(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView tv = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_content);
        return tv != null && (message == null || message.equals(tv.getText().toString()));
    }

    /** Taps the positive button of the latest ConfirmDialog. */
    protected static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        idle();
    }
}
