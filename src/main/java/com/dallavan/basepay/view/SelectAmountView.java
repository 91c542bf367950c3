/*
 * Horizontal list of preset recharge amounts that highlights the one the user tapped. The list
 * comes from RechargeAmountVo.getAmountList when the view is created, and the adapter draws each
 * row from its isSelected flag. A tap clears every flag, marks the tapped amount, redraws all rows
 * and passes that amount to the registered listener, if there is one.
 */
package com.dallavan.basepay.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.baselib.view.round.RoundViewDelegate;
import com.dallavan.basepay.R;
import com.dallavan.basepay.model.RechargeAmountVo;

import java.util.List;

/**
 * 选择充值金额列表
 *
 */

public class SelectAmountView extends RecyclerView {

    private Context context;
    private OnAmountClickListener amountListener;

    /**
     * Field initializers run right after super(), so this list is already filled when the
     * constructor calls initList.
     */
    private List<RechargeAmountVo> amountList = RechargeAmountVo.getAmountList();

    public SelectAmountView(Context context) {
        this(context, null);
    }

    public SelectAmountView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initList();
    }

    private void initList(){
        CommonAdapter<RechargeAmountVo> adapter = new CommonAdapter<RechargeAmountVo>(context,
                R.layout.basepay_item_select_amount, amountList) {
            @Override
            protected void convert(CommonViewHolder holder, RechargeAmountVo amountVo, int position) {
                RoundTextView amountTv = holder.getView(R.id.amount_tv);
                amountTv.setText(amountVo.getAmount());
                RoundViewDelegate delegate = amountTv.getDelegate();
                // Selected rows get the main colour as fill with stroke width 0 and white text;
                // other rows get a white fill, a stroke width of 1 and the secondary text colour.
                // Every property is set in both cases, so a recycled row never keeps the previous
                // row's look.
                delegate.setBackgroundColor(ContextCompat.getColor(context, amountVo.isSelected ? R.color.main : R.color.white));
                delegate.setStrokeColor(ContextCompat.getColor(context, amountVo.isSelected ? R.color.main : R.color.stroke));
                delegate.setStrokeWidth(amountVo.isSelected ? 0 : 1);
                amountTv.setTextColor(ContextCompat.getColor(context, amountVo.isSelected ? R.color.white : R.color.text_secondary));
                holder.setOnClickListener(R.id.amount_tv, view -> onAmountSelected(amountVo, view));
            }
            private void onAmountSelected(RechargeAmountVo amountVo, View v){
                // Clears all flags before setting one: with three amounts and the second tapped,
                // the flags become false, true, false. notifyDataSetChanged then rebinds every row
                // so that the old highlight disappears.
                for (RechargeAmountVo amountOne : amountList) {
                    amountOne.isSelected = false;
                }
                amountVo.isSelected = true;
                notifyDataSetChanged();
                if (null != amountListener) {
                    amountListener.onAmountClick(amountVo.amount);
                }
            }
        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        setAdapter(adapter);
    }

    /**
     * 选择充值金额
     *
     * @param listener
     */
    public void setOnAmountClickListener(OnAmountClickListener listener){
        this.amountListener = listener;
    }

    public interface OnAmountClickListener{
        void onAmountClick(int amount);
    }

}
