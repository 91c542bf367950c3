/*
 * Bottom bar view that inflates its own layout, shows a formatted amount and reports taps on the
 * confirm button to one registered listener. The amount starts at 0 and is rendered during
 * construction, and setAmount renders it again. The text views are looked up in initViews from the
 * constructor, so setAmount works on any constructed instance.
 */
package com.dallavan.basepay.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.basepay.R;

public class BottomPayLayout extends LinearLayout {

    private Context context;
    private TextView amountTv;
    private TextView confirmTv;
    private double amount = 0;
    private OnConfirmClickListener listener;

    public BottomPayLayout(Context context) {
        this(context, null);
    }

    public BottomPayLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init(){
        initViews();
        bindListeners();
    }

    private void initViews(){
        inflate(context, R.layout.basepay_layout_pay_bottom, this);
        amountTv = findViewById(R.id.amount_tv);
        confirmTv = findViewById(R.id.confirm_tv);
        // This line and setAmount format with the same arguments, so the initial 0 is shown in the
        // same style as any later amount.
        amountTv.setText(PriceUtil.format(amount, 12, 16));
    }

    private void bindListeners(){
        ClickUtil.setOnClick(confirmTv, view -> onConfirmClicked(view));
    }

    private void onConfirmClicked(View v){
        // With no listener registered a tap does nothing; a later setOnConfirmClickListener call
        // replaces any earlier listener.
        if (listener != null){
            listener.onConfirmClick();
        }
    }

    /**
     * 设置金额
     *
     * @param amount
     */
    public void setAmount(double amount){
        this.amount = amount;
        amountTv.setText(PriceUtil.format(this.amount, 12, 16));
    }

    /**
     * 点击确认回调
     *
     * @param listener
     */
    public void setOnConfirmClickListener(OnConfirmClickListener listener){
        this.listener = listener;
    }

    public interface OnConfirmClickListener{
        void onConfirmClick();
    }

}
