/*
 * Base holder for GroupAdapter rows. The constructor passes only the item view to the superclass;
 * a subclass may use context and viewType itself.
 */
package com.dallavan.baselib.adapter.expandable;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 分组适配器的 ViewHolder，分组行和子项行共用一个类，viewType 区分
 */
public abstract class ExpandableViewHolder extends RecyclerView.ViewHolder {
    public ExpandableViewHolder(Context context, View itemView, int viewType) {
        super(itemView);
    }

    /**
     * 分组行中分组布局的 view id
     */
    public abstract int getGroupLayoutId();

    /**
     * 子项行中子项布局的 view id
     */
    public abstract int getChildLayoutId();
}
