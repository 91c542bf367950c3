/*
 * Tracks the last back press in static state. The activity is held through a weak reference so it
 * can still be garbage-collected.
 */
package com.dallavan.baselib.utils;

import android.app.Activity;
import android.os.SystemClock;

import com.dallavan.baselib.util.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * 2 秒内连按两次返回键退出：第一次提示，第二次关闭页面
 */
public class ExitUtil {

    private static final long INTERVAL = 2000;
    private static WeakReference<Activity> lastActivity = new WeakReference<>(null);
    private static long lastTime;

    public static void exit(Activity activity) {
        long now = SystemClock.elapsedRealtime();
        // Only a second press on the same activity within 2000 ms finishes it. A press on a
        // different activity starts a new window instead.
        if (lastActivity.get() == activity && now - lastTime < INTERVAL) {
            // Clearing the reference makes the next quick press show the prompt again instead of
            // finishing.
            lastActivity = new WeakReference<>(null);
            activity.finish();
        } else {
            lastActivity = new WeakReference<>(activity);
            lastTime = now;
            ToastUtil.show("再按一次退出程序");
        }
    }
}
