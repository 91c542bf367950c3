/*
 * Gathers settings through setters and builds a new dialog on each show, listing the data items by
 * their String.valueOf text with selectedIndex checked. Tapping an item records its index, so the
 * next show checks that item. The tap then closes the dialog and reports the index as the first
 * argument, with 0 for the other two.
 */
package com.dallavan.baselib.view.picker;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 单列选项选择器：单选列表对话框，点选即回调并关闭
 */
public class OptionsPicker<T> {

    private final Context context;
    private String title;
    private boolean outsideCancelable = true;
    private List<T> data = new ArrayList<>();
    /**
     * A value of -1 means no item is checked when the dialog opens.
     */
    private int selectedIndex = -1;
    private OnOptionsSelectListener listener;

    public OptionsPicker(Context context) {
        this.context = context;
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setOutsideCancelable(boolean cancelable) {
        this.outsideCancelable = cancelable;
    }

    public void setOnOptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public void setData(List<T> data) {
        // null is stored as an empty list so show can always size its array.
        this.data = data == null ? new ArrayList<>() : data;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    /** 单列列表不循环滚动，此设置无效果 */
    public void setCyclic(boolean cyclic) {
    }

    public void show() {
        String[] items = new String[data.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(data.get(i));
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(items, selectedIndex, (d, which) -> {
                    // The index is kept so the next show opens with this item checked.
                    selectedIndex = which;
                    d.dismiss();
                    if (listener != null) {
                        listener.onOptionsSelect(which, 0, 0);
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(outsideCancelable);
        dialog.show();
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }
}
