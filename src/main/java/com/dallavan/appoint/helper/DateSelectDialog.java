/*
 * Shows the caller's date strings as a single-choice AlertDialog. On a tap it closes the dialog
 * and passes the chosen string on. Set the dates and the listener before create().
 */
package com.dallavan.appoint.helper;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择有号的出诊日期（yyyy-MM-dd），选中即回调并关闭
 */
public class DateSelectDialog {
    private Context context;
    private List<String> dates = new ArrayList<>();
    private OnSelectListener listener;

    public DateSelectDialog(Context context) {
        this.context = context;
    }

    public DateSelectDialog setDates(List<String> dates) {
        this.dates = dates;
        return this;
    }

    public DateSelectDialog setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public Dialog create() {
        return new AlertDialog.Builder(context)
                .setTitle("选择日期")
                .setItems(dates.toArray(new String[0]), (dialog, which) -> {
                    dialog.dismiss();
                    // which is a position in the array made from dates at create() time, so it
                    // points at the right entry only while the list is unchanged. The listener is
                    // optional; without one, a tap just closes the dialog.
                    if (listener != null) listener.onSelect(dates.get(which));
                })
                .setNegativeButton("取消", null)
                .create();
    }

    public interface OnSelectListener {
        void onSelect(String date);
    }
}
