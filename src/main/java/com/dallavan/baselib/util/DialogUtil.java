/*
 * Shows a ConfirmDialog with the given message and a single "确定" button whose only action is to
 * dismiss the dialog.
 */
package com.dallavan.baselib.util;

import android.content.Context;

import com.dallavan.baselib.view.ConfirmDialog;

/**
 * 只有一个"确定"按钮的提示框
 */
public class DialogUtil {

    public static void show(Context context, String message) {
        new ConfirmDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }
}
