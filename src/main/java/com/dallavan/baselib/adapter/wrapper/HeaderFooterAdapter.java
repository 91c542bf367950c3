/*
 * Wraps an inner adapter and lays out the header views, then the inner rows, then the footer
 * views. Header and footer rows get view types of a fixed base plus their index, and
 * onCreateViewHolder maps those back to the stored View. All other types, and all binding, pass
 * through to the inner adapter with positions shifted back by the header count.
 */
package com.dallavan.baselib.adapter.wrapper;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 在内层适配器的条目前后加上固定的头部和底部 View
 */
public class HeaderFooterAdapter<A extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Inner view types must stay outside these ranges, or onCreateViewHolder would hand back a
     * header or footer view for an inner row.
     */
    private static final int TYPE_HEADER = 100000;
    private static final int TYPE_FOOTER = 200000;

    private final A inner;
    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();

    public HeaderFooterAdapter(A inner) {
        this.inner = inner;
        inner.registerAdapterDataObserver(new RefreshObserver(this));
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        // Every inner and footer position moves when a header is added, so the whole list is
        // refreshed.
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerViews.size()) {
            return TYPE_HEADER + position;
        }
        int innerPosition = position - headerViews.size();
        if (innerPosition < inner.getItemCount()) {
            return inner.getItemViewType(innerPosition);
        }
        // With 2 headers and 5 inner rows, position 8 gives innerPosition 6, so the type is
        // TYPE_FOOTER + 1, the second footer.
        return TYPE_FOOTER + innerPosition - inner.getItemCount();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + footerViews.size()) {
            return new FixedViewHolder(footerViews.get(viewType - TYPE_FOOTER));
        }
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headerViews.size()) {
            return new FixedViewHolder(headerViews.get(viewType - TYPE_HEADER));
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FixedViewHolder) {
            // Header and footer views are shown exactly as given, so there is nothing to bind.
            return;
        }
        inner.onBindViewHolder(holder, position - headerViews.size());
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + inner.getItemCount() + footerViews.size();
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
