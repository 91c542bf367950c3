/*
 * Holds the views for both row types in the pending-charges list: the group row's expand icon,
 * name and cost, and the child row's name, quantity and cost. Every holder looks up all six views,
 * so views that are missing from the inflated row stay null.
 */
package com.dallavan.pay.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.baselib.adapter.expandable.ExpandableViewHolder;
import com.dallavan.pay.R;

public class NoPayHolder extends ExpandableViewHolder {

    public ImageView expandIcon;
    public TextView itemName;
    public TextView itemCost;

    public TextView drugName;
    public TextView drugNum;
    public TextView drugCost;

    public NoPayHolder(Context context, View itemView, int viewType) {
        super(context, itemView, viewType);

        expandIcon = itemView.findViewById(R.id.open_iv);
        itemName = itemView.findViewById(R.id.item_name_tv);
        itemCost = itemView.findViewById(R.id.item_cost_tv);


        drugName = itemView.findViewById(R.id.drug_name_tv);
        drugNum = itemView.findViewById(R.id.drug_num_tv);
        drugCost = itemView.findViewById(R.id.drug_cost_tv);
    }

    /**
     * Returns a view id from R.id, the group row's container, not a layout resource.
     */
    @Override
    public int getGroupLayoutId() {
        return R.id.topay_group_layout;
    }

    @Override
    public int getChildLayoutId() {
        return R.id.topay_child_layout;
    }
}
