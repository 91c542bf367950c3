package com.dallavan.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.UserSession;
import com.dallavan.baselib.model.LoginUserVo;

import hospital.Account;
import hospital.AccountApi;
import hospital.HospitalServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    public void resetState() {
        server.reset();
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

    /** Logs the seeded demo user in, as LoginActivity stores a login. */
    protected Account loginDemo() {
        Account a = server.accounts.get(AccountApi.DEMO_MOBILE);
        HospitalServer.Session s = server.login(a);
        UserSession.setLoginUser(JSON.parseObject(JSON.toJSONString(a), LoginUserVo.class));
        UserSession.setToken(s.token);
        UserSession.setSn(s.sn);
        UserSession.setLogin(true);
        UserSession.setMobile(a.mobile);
        return a;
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
}
