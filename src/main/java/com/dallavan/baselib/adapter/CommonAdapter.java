/*
 * Base RecyclerView adapter where every row uses the same layout. It inflates layoutId into a
 * CommonViewHolder and hands each row's item and position to the subclass's convert.
 */
package com.dallavan.baselib.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 单一布局的 RecyclerView 适配器。保留调用方传入的列表（不复制），调用方修改列表后 notifyDataSetChanged
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {
    protected Context context;
    private final int layoutId;
    private final List<T> data;

    public CommonAdapter(Context context, @LayoutRes int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    @NonNull
    @Override
    public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With attachToRoot false, the row takes layout params from the RecyclerView but is not
        // added to it; RecyclerView adds the row itself.
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new CommonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
        convert(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never reached with it.
        return data == null ? 0 : data.size();
    }

    protected abstract void convert(CommonViewHolder holder, T item, int position);
}
