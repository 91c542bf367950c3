/*
 * Runs a 60-second countdown on a TextView. start() disables the view and shows the remaining
 * seconds on each tick. When the timer ends, or when reset() is called, the view is enabled again
 * with the get-code text.
 */
package com.dallavan.baselib.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.dallavan.baselib.R;

/**
 * 短信验证码 60 秒倒计时：倒计时期间按钮不可点
 */
public class CountDownHelper {

    private final Context context;
    private final TextView textView;
    private CountDownTimer timer;

    public CountDownHelper(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    public void start() {
        // Cancels any running timer first, so repeated start() calls never leave two timers
        // writing to the view.
        cancel();
        textView.setEnabled(false);
        textView.setClickable(false);
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so 59,001 ms left shows 60s, not 59s.
                textView.setText((millisUntilFinished + 999) / 1000 + "s后重新获取");
            }

            @Override
            public void onFinish() {
                reset();
            }
        }.start();
    }

    /** 停止倒计时，按钮恢复为"获取验证码" */
    public void reset() {
        cancel();
        textView.setEnabled(true);
        textView.setClickable(true);
        textView.setText(context.getString(R.string.base_get_verify_code));
    }

    private void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
