/*
 * Flattens the expandable groups into one rows list, where each group's GroupItem is followed by
 * its CostDetailVo entries when it is expanded, and serves that list to RecyclerView. Row type,
 * count and binding all read rows, so rows stays empty until the first refresh call and goes stale
 * if groups change without one. Tapping a group row flips its expanded flag, copies the flag into
 * its CostVo and rebuilds all rows.
 */
package com.dallavan.inventory.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.baselib.adapter.expandable.ExpandableGroup;
import com.dallavan.baselib.adapter.expandable.GroupItem;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.inventory.R;
import com.dallavan.inventory.model.CostDetailVo;
import com.dallavan.inventory.model.CostVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 一日清单：费用分类（可展开）及其明细
 */
public class CostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_CHILD = 1;

    private Context context;
    private List<ExpandableGroup<CostVo, CostDetailVo>> groups;
    /** 当前显示的行：分类为 GroupItem，明细为 CostDetailVo */
    private List<Object> rows = new ArrayList<>();

    public CostAdapter(Context context, List<ExpandableGroup<CostVo, CostDetailVo>> groups) {
        this.context = context;
        this.groups = groups;
    }

    /**
     * 按分类的展开状态重新排列各行并刷新；调用方改动 groups 后调用
     */
    public void refresh() {
        // Example: group A expanded with two details and group B collapsed give the rows A, a1,
        // a2, B.
        rows.clear();
        for (ExpandableGroup<CostVo, CostDetailVo> group : groups) {
            GroupItem item = group.getGroup();
            rows.add(item);
            CostVo vo = (CostVo) item.getData();
            // The details come from the CostVo's costList, and a null list adds no rows even when
            // the group is expanded.
            if (item.isExpanded() && vo.costList != null) {
                rows.addAll(vo.costList);
            }
        }
        // A full refresh is used because rows shift when a group opens or closes.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Any row that is not a GroupItem is treated as a detail row.
        return rows.get(position) instanceof GroupItem ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_GROUP ? R.layout.inventory_item_cost_group : R.layout.inventory_item_cost_child;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        // An anonymous holder is enough because binding looks up the child views on itemView every
        // time.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        Object row = rows.get(position);
        if (row instanceof GroupItem) {
            final GroupItem item = (GroupItem) row;
            final CostVo vo = (CostVo) item.getData();
            ((TextView) view.findViewById(R.id.item_name_tv)).setText(vo.costName);
            ((TextView) view.findViewById(R.id.item_cost_tv)).setText(PriceUtil.format(vo.costTotal, 12, 14));
            ((ImageView) view.findViewById(R.id.arrow_iv)).setImageResource(item.isExpanded() ? R.drawable.inventory_arrow_close : R.drawable.inventory_arrow_open);
            // The listener is set again on every bind because recycled holders move between group
            // rows.
            view.setOnClickListener(v -> {
                item.setExpanded(!item.isExpanded());
                // The flag is kept in step on the CostVo that the group item wraps.
                vo.isExpanded = item.isExpanded();
                refresh();
            });
        } else {
            CostDetailVo detail = (CostDetailVo) row;
            ((TextView) view.findViewById(R.id.detail_name_tv)).setText(detail.costName);
            ((TextView) view.findViewById(R.id.number_tv)).setText(detail.getNumber());
            ((TextView) view.findViewById(R.id.unit_price_tv)).setText(PriceUtil.formatPrice(detail.costUnitPrice));
            ((TextView) view.findViewById(R.id.detail_amount_tv)).setText(PriceUtil.format(detail.costSubtotal, 12, 16));
        }
    }
}
