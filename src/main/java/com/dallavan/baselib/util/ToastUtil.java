/*
 * Shows short or long toasts with the application context through one shared private method.
 */
package com.dallavan.baselib.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dallavan.baselib.application.BaseApplication;

/**
 * Toast 工具，任意线程可调用：非主线程时投递到主线程显示
 */
public class ToastUtil {

    /**
     * Bound to the main looper, so posted runnables run on the UI thread, where Toast.makeText
     * must be called.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(final String msg, final int duration) {
        // On the main thread the toast shows at once instead of waiting in the queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(BaseApplication.getInstance(), msg, duration).show();
        } else {
            MAIN.post(() -> Toast.makeText(BaseApplication.getInstance(), msg, duration).show());
        }
    }
}
