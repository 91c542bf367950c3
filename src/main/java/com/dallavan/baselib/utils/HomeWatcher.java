/*
 * Reports home-key and recent-apps presses by listening for the system's close-system-dialogs
 * broadcast and reading its "reason" extra. setOnHomePressedListener must be called before
 * startWatch, because the receiver is only created there. stopWatch unregisters that receiver
 * again.
 */
package com.dallavan.baselib.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听 Home 键（短按 homekey，长按 recentapps）
 */
public class HomeWatcher {

    private final Context context;
    private final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private OnHomePressedListener listener;
    private BroadcastReceiver receiver;

    public HomeWatcher(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String reason = intent.getStringExtra("reason");
                // The receiver reads the listener field at the moment each broadcast arrives, so
                // setting a null listener later silences it without unregistering.
                if (HomeWatcher.this.listener == null || reason == null) {
                    return;
                }
                // A "homekey" reason is a short press and "recentapps" a long press; any other
                // reason is ignored.
                if (reason.equals("homekey")) {
                    HomeWatcher.this.listener.onHomePressed();
                } else if (reason.equals("recentapps")) {
                    HomeWatcher.this.listener.onHomeLongPressed();
                }
            }
        };
    }

    public void startWatch() {
        if (receiver != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    public void stopWatch() {
        if (receiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. Catching it lets stopWatch be called before startWatch or more than
                // once.
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // 未注册
            }
        }
    }

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }
}
