/*
 * Builds a single-choice AlertDialog of appointment slots. The caller sets the department, the fee
 * and one or two slot lists through chained setters, then calls build(). Both lists are flattened
 * in order into one label array, each label being the period prefix plus the slot time. When a
 * label is tapped, the dialog closes and the flat index is mapped back to its source list and the
 * index within that list.
 */
package com.dallavan.appoint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.dallavan.appoint.model.NumberVo;
import com.dallavan.baselib.util.PriceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 号源选择框：科室、挂号费，上午（时段1）和下午（时段2）的号源，选中一个即回调并关闭
 */
public class NumberPickDialog {
    private Context context;
    private String deptName;
    private double regFee;
    /**
     * These start empty so that build() can loop over both lists when only one was set. A null
     * passed to a setter would make build() throw.
     */
    private List<NumberVo> periodOneNumbers = new ArrayList<>();
    private List<NumberVo> periodTwoNumbers = new ArrayList<>();
    private OnNumberSelectedListener listener;

    public NumberPickDialog(Context context) {
        this.context = context;
    }

    public NumberPickDialog setDeptName(String deptName) {
        this.deptName = deptName;
        return this;
    }

    public NumberPickDialog setRegFee(double regFee) {
        this.regFee = regFee;
        return this;
    }

    public NumberPickDialog setPeriodOneNumbers(List<NumberVo> numbers) {
        // The list reference is kept, not copied. The click handler indexes into it later, so it
        // must still match the shown labels when a slot is tapped.
        periodOneNumbers = numbers;
        return this;
    }

    public NumberPickDialog setPeriodTwoNumbers(List<NumberVo> numbers) {
        periodTwoNumbers = numbers;
        return this;
    }

    /**
     * 只有一个时段的号源（医生主页的半天）
     */
    public NumberPickDialog setNumbers(List<NumberVo> numbers) {
        periodOneNumbers = numbers;
        periodTwoNumbers = new ArrayList<>();
        return this;
    }

    public NumberPickDialog setOnNumberSelectedListener(OnNumberSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public Dialog build() {
        List<String> items = new ArrayList<>();
        for (NumberVo vo : periodOneNumbers) {
            items.add(getPeriodStr(vo) + vo.getTime());
        }
        for (NumberVo vo : periodTwoNumbers) {
            items.add(getPeriodStr(vo) + vo.getTime());
        }
        return new AlertDialog.Builder(context)
                .setTitle(deptName + "  挂号费" + PriceUtil.formatPrice(regFee) + "元")
                .setItems(items.toArray(new String[0]), (dialog, which) -> {
                    dialog.dismiss();
                    if (listener == null) return;
                    // With 3 morning and 2 afternoon slots, tapping which = 4 fails the 4 < 3
                    // test, so the listener receives periodTwoNumbers and index 4 - 3 = 1.
                    if (which < periodOneNumbers.size()) {
                        listener.onNumberSelected(periodOneNumbers, which);
                    } else {
                        listener.onNumberSelected(periodTwoNumbers, which - periodOneNumbers.size());
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    private static String getPeriodStr(NumberVo vo) {
        // Only timeFlag 2 is labelled afternoon. Any other value, including an unset 0, is
        // labelled morning.
        return vo.timeFlag == 2 ? "下午  " : "上午  ";
    }

    public interface OnNumberSelectedListener {
        void onNumberSelected(List<NumberVo> numbers, int index);
    }
}
