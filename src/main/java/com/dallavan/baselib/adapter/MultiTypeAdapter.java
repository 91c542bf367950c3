/*
 * Holds the caller's data list and an ordered list of delegates. The delegate index returned as
 * the view type is used both to inflate that delegate's layout and to choose it again at bind
 * time. After each bind, setItemListener lets a subclass attach row listeners; by default it only
 * sets clickability from isItemEnabled.
 */
package com.dallavan.baselib.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.baselib.adapter.delegate.ItemDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * 多布局适配器：每个条目由第一个 isForType 返回 true 的 ItemDelegate 绑定，viewType 是 delegate 的下标
 */
public class MultiTypeAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {
    protected Context context;
    private final List<T> data;
    private final List<ItemDelegate<T>> delegates = new ArrayList<>();
    private RecyclerView recyclerView;

    public MultiTypeAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Add delegates before rows are laid out. Order matters, because an earlier delegate that also
     * matches an item wins. An item no delegate accepts makes getItemViewType throw.
     */
    public void addDelegate(ItemDelegate<T> delegate) {
        delegates.add(delegate);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so onBindViewHolder can pass it as parent to setItemListener; it is null until the
        // adapter is attached.
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemViewType(int position) {
        T item = data.get(position);
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForType(item, position)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No ItemDelegate for position " + position);
    }

    @NonNull
    @Override
    public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(delegates.get(viewType).getLayoutId(), parent, false);
        return new CommonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
        // The holder's view type is reused instead of calling isForType again, so the delegate
        // that inflated the layout is the one that binds it.
        delegates.get(holder.getItemViewType()).bind(holder, data.get(position), position);
        setItemListener(recyclerView, holder, position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * 条目是否响应点击
     */
    protected boolean isItemEnabled(int pos) {
        return true;
    }

    /**
     * 设置条目的监听；默认不可用的条目不响应点击
     */
    protected void setItemListener(ViewGroup parent, CommonViewHolder holder, int position) {
        // This only sets clickable; an override has to attach any click listener.
        holder.itemView.setClickable(isItemEnabled(position));
    }
}
