/*
 * Each show opens a system date dialog on the stored date, or on today when none is set.
 * Confirming builds a Calendar at midnight of the chosen day in the default time zone and stores
 * it as date, so the next show reopens on that day. It then passes the date to the listener, if
 * one is set.
 */
package com.dallavan.baselib.view.picker;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择器（年月日）：系统日期对话框，确定后回调所选日期 00:00
 */
public class TimePicker {

    public enum Type {
        YEAR_MONTH_DAY
    }

    private final Context context;
    private String title;
    private boolean outsideCancelable = true;
    private Date date;
    private OnTimeSelectListener listener;

    public TimePicker(Context context, Type type) {
        this.context = context;
    }

    /** 系统日期对话框不循环滚动，此设置无效果 */
    public void setCyclic(boolean cyclic) {
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setOutsideCancelable(boolean cancelable) {
        this.outsideCancelable = cancelable;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    /** 打开时显示的日期，null 为今天 */
    public void setDate(Date date) {
        this.date = date;
    }

    public void show() {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, day) -> {
            Calendar selected = Calendar.getInstance();
            // clear drops the current time of day, leaving only year, month and day. The month
            // stays zero-based, as the dialog reports it.
            selected.clear();
            selected.set(year, month, day);
            date = selected.getTime();
            if (listener != null) {
                listener.onTimeSelect(date);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Without a title, the dialog keeps its default header.
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.setCanceledOnTouchOutside(outsideCancelable);
        dialog.show();
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
