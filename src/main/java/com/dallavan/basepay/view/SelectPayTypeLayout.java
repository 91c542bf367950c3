/*
 * Inflates one row per payment type from PayTypeVo.getPayTypeList in the constructor and keeps
 * that list as the selection state. Tapping a row marks only that entry selected, redraws every
 * check icon through refresh and reports the entry's payType. refresh matches list positions to
 * child positions, so this layout must hold only these rows, in the same order.
 */
package com.dallavan.basepay.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.basepay.R;
import com.dallavan.basepay.model.PayTypeVo;

import java.util.List;

/**
 * 选择支付方式（单选，默认不选：0 表示未选择）
 */
public class SelectPayTypeLayout extends LinearLayout {

    private List<PayTypeVo> payTypeList;
    private OnPayTypeClickListener listener;

    public SelectPayTypeLayout(Context context) {
        this(context, null);
    }

    public SelectPayTypeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        payTypeList = PayTypeVo.getPayTypeList(context);
        for (PayTypeVo vo : payTypeList) {
            View row = LayoutInflater.from(context).inflate(R.layout.basepay_item_pay_type, this, false);
            ((ImageView) row.findViewById(R.id.pay_icon_iv)).setImageResource(vo.payIcon);
            ((TextView) row.findViewById(R.id.pay_type_tv)).setText(vo.payTypeItem);
            ((TextView) row.findViewById(R.id.pay_tips_tv)).setText(vo.payTypeTips);
            row.setOnClickListener(v -> onPayTypeSelected(vo));
            addView(row);
        }
        // Draws the initial icons from each entry's isSelected as the list returned it.
        refresh();
    }

    private void onPayTypeSelected(PayTypeVo selected) {
        for (PayTypeVo vo : payTypeList) {
            // An identity compare leaves exactly the tapped entry selected, even when it was
            // already selected.
            vo.isSelected = vo == selected;
        }
        refresh();
        if (listener != null) {
            // The listener fires on every tap, including a tap on the row that is already
            // selected.
            listener.onPayTypeClick(selected.payType);
        }
    }

    private void refresh() {
        for (int i = 0; i < payTypeList.size(); i++) {
            ((ImageView) getChildAt(i).findViewById(R.id.select_iv)).setImageResource(
                    payTypeList.get(i).isSelected ? R.drawable.base_icon_selected : R.drawable.base_icon_unselected);
        }
    }

    public void setOnPayTypeClickListener(OnPayTypeClickListener listener) {
        this.listener = listener;
    }

    public interface OnPayTypeClickListener {
        void onPayTypeClick(int payType);
    }
}
