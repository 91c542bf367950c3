/*
 * Adapter for a flat list of paid invoices in which each entry is an invoice header or a charge
 * line, as set by its isParent flag. It registers two delegates, one for each kind, and their
 * isForType checks are opposites, so exactly one matches each entry. Headers show the total,
 * invoice number, time and a paid or voided badge. Charge lines turn grey once executed, and the
 * last line of an invoice uses a different divider.
 */
package com.dallavan.pay.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.MultiTypeAdapter;
import com.dallavan.baselib.adapter.delegate.ItemDelegate;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.pay.R;
import com.dallavan.pay.model.PayedAdapterVo;
import com.dallavan.pay.model.PayedItemVo;
import com.dallavan.pay.model.PayedVo;

import java.util.List;

public class PayedAdapter extends MultiTypeAdapter<PayedAdapterVo> {

    public PayedAdapter(Context context, List<PayedAdapterVo> vos) {
        super(context, vos);

        addDelegate(new PayedChildBinder());
        addDelegate(new PayedGroupBinder());
    }

    @Override
    protected boolean isItemEnabled(int pos) {
        // Only position 1 counts as enabled, whatever kind of item is there.
        return pos == 1;
    }

    @Override
    protected void setItemListener(ViewGroup parent, CommonViewHolder holder, int position) {
        super.setItemListener(parent, holder, position);
    }

    private class PayedGroupBinder implements ItemDelegate<PayedAdapterVo> {

        @Override
        public int getLayoutId() {
            return R.layout.pay_item_payed_group;
        }

        @Override
        public boolean isForType(PayedAdapterVo item, int pos) {
            return item.isParent;
        }

        @Override
        public void bind(CommonViewHolder holder, PayedAdapterVo item, int pos) {
            PayedVo vo = item.parentVo;
            ((TextView) holder.getView(R.id.total_cost_tv)).setText(PriceUtil.format(vo.amount, 12, 14));
            holder.setText(R.id.receipt_num_tv, vo.invoiceNumber);
            holder.setText(R.id.time_tv, vo.costdate);
            // An invoiceStatus of "0" shows 已支付 on the paid background. Any other value, including
            // null, shows 已作废 on the refund background.
            holder.setText(R.id.status_tv, "0".equals(vo.invoiceStatus) ? "已支付" : "已作废");
            holder.setBackgroundRes(R.id.status_tv, "0".equals(vo.invoiceStatus) ? R.drawable.pay_bg_payed : R.drawable.pay_bg_refund);
        }
    }

    private class PayedChildBinder implements ItemDelegate<PayedAdapterVo> {

        @Override
        public int getLayoutId() {
            return R.layout.pay_item_payed_child;
        }

        @Override
        public boolean isForType(PayedAdapterVo item, int pos) {
            return !item.isParent;
        }

        @Override
        public void bind(CommonViewHolder holder, PayedAdapterVo item, int pos) {
            PayedItemVo vo = item.childVo;
            // Null fields are shown as empty text so a recycled row never keeps text from an
            // earlier item.
            holder.setText(R.id.item_name_tv, emptyIfNull(vo.costName));
            // With executionStatus 0 the text uses text_primary and the executed icon is hidden;
            // any non-zero value switches to text_tips and shows the icon.
            holder.setTextColorRes(R.id.item_name_tv, getTextColor(vo.executionStatus));
            holder.setText(R.id.dept_name_tv, emptyIfNull(vo.execute));
            holder.setTextColorRes(R.id.dept_name_tv, getTextColor(vo.executionStatus));
            holder.setText(R.id.address_tv, emptyIfNull(vo.remark));
            holder.setTextColorRes(R.id.address_tv, getTextColor(vo.executionStatus));
            holder.setVisible(R.id.executed_iv, vo.executionStatus != 0);
            // Exactly one of the two dividers shows: the regular divider between lines, or
            // last_divider on an invoice's final line.
            holder.setVisible(R.id.divider, !vo.isLast);
            holder.setVisible(R.id.last_divider, vo.isLast);
        }
    }

    private String emptyIfNull(String str) {
        return str == null ? "" : str;
    }

    private int getTextColor(int status) {
        return status == 0 ? R.color.text_primary : R.color.text_tips;
    }

    private OnYSCFClickListener listener;

    public void setOnYSCFClickListener(OnYSCFClickListener onYSCFClickListener){
        listener = onYSCFClickListener;
    }

    public interface OnYSCFClickListener{

    }
}
