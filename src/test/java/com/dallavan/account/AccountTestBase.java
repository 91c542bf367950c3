package com.dallavan.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.dallavan.test.AppTestBase;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** Screen helpers of the account tests: RxView's 1 s click throttle runs on a test clock. */
public abstract class AccountTestBase extends AppTestBase {
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void throttleClock() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    /** A tap on a view; taps two seconds apart pass the click throttles. */
    protected void click(Activity a, int id) {
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        a.findViewById(id).performClick();
    }

    /** Clicks and waits for the toast the screen shows. */
    protected void clickExpectToast(Activity a, int id, String toast) {
        ShadowToast.reset();
        click(a, id);
        waitFor(() -> toast() != null);
        assertEquals(toast, toast());
    }

    /** Waits until the step animation of the view has ended and the next button reads as given. */
    protected static void waitForStep(Activity a, int animatedId, String next) {
        waitFor(() -> {
            endAnimation(a.findViewById(animatedId));
            return a.findViewById(R.id.next_tv).isShown() && next.equals(text(a, R.id.next_tv));
        });
    }

    private static void endAnimation(View v) {
        Animation anim = v.getAnimation();
        if (anim != null) {
            long now = SystemClock.uptimeMillis();
            Transformation t = new Transformation();
            anim.getTransformation(now, t);
            anim.getTransformation(now + 1000, t);
        }
    }
}
