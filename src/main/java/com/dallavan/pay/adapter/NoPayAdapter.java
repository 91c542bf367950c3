/*
 * Adapter for an expandable list of pending charges. Each group row shows a merged item name and
 * subtotal; each child row shows a cost name, a quantity with its unit, and an amount. The
 * GroupAdapter base handles expanding and collapsing when a group's icon is tapped. Amount strings
 * are parsed as doubles before PriceUtil formats them.
 */
package com.dallavan.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.baselib.adapter.expandable.ExpandableGroup;
import com.dallavan.baselib.adapter.expandable.GroupItem;
import com.dallavan.baselib.adapter.group.GroupAdapter;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.pay.R;
import com.dallavan.pay.model.NoPayItemChildVo;
import com.dallavan.pay.model.NoPayItemVo;

import java.util.List;

public class NoPayAdapter extends GroupAdapter<NoPayItemVo, NoPayItemChildVo, NoPayHolder> {

    private Context context;
    private List<ExpandableGroup<NoPayItemVo, NoPayItemChildVo>> groups;
    private int mode;

    public NoPayAdapter(Context context, List<ExpandableGroup<NoPayItemVo, NoPayItemChildVo>> groups, int mode) {
        super(context, groups);
        this.context = context;
        // Keeps its own reference to the group list so bindGroup can find each group's GroupItem
        // by index.
        this.groups = groups;
        this.mode = mode;
    }

    @Override
    public View createGroupView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.pay_item_nopay_group, parent, false);
    }

    @Override
    public View createChildView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.pay_item_nopay_child, parent, false);
    }

    @Override
    public NoPayHolder createHolder(Context context, View convertView, int viewType) {
        return new NoPayHolder(context, convertView, viewType);
    }

    @Override
    public void bindGroup(NoPayHolder holder, int index, final int offset, final NoPayItemVo groupData) {
        holder.itemName.setText(groupData.mergingName);
        // mergingSubtota must be a numeric string: Double.parseDouble throws NullPointerException
        // on null and NumberFormatException on other text.
        holder.itemCost.setText(PriceUtil.format(Double.parseDouble(groupData.mergingSubtota), 12, 14));
        holder.expandIcon.setImageResource(groupData.isExpanded ? R.drawable.pay_icon_close : R.drawable.pay_icon_open);
        // Two flags track expansion: the adapter's GroupItem, looked up by index, and
        // groupData.isExpanded, which drives the icon. The click handler below flips both so they
        // stay in step.
        final GroupItem expand = groups.get(index).getGroup();
        // The listener is replaced on every bind, so it always acts on the offset and data this
        // row was last bound with.
        holder.expandIcon.setOnClickListener(view -> {
            if (expand.isExpanded()) {
                collapseGroup(offset);
            } else {
                expandGroup(offset);
            }
            groupData.isExpanded = !groupData.isExpanded;
            // Rebinds the groups so each icon is redrawn from the updated isExpanded value.
            notifyGroupsChanged();
        });
    }

    @Override
    public void bindChild(NoPayHolder holder, int index, int groupOffset, int offset, NoPayItemChildVo data) {
        holder.drugName.setText(data.costName);
        // Joins quantity and unit with no space, so 2 and "box" show as "2box".
        holder.drugNum.setText(data.itemNumber + data.unit);
        holder.drugCost.setText(PriceUtil.format(Double.parseDouble(data.amount), 12, 14));
    }
}
