/*
 * Bridges an inner RecyclerView adapter to an outer wrapping adapter. Registered as an observer on
 * the inner adapter, it answers every change callback by calling notifyDataSetChanged on the outer
 * one. Positions and counts are ignored, so any insert, remove, move or range change costs a full
 * rebind of the outer list.
 */
package com.dallavan.baselib.adapter.wrapper;

import android.support.v7.widget.RecyclerView;

/**
 * 内层适配器的任何变化都让外层包装适配器整体刷新
 */
class RefreshObserver extends RecyclerView.AdapterDataObserver {
    private final RecyclerView.Adapter outer;

    RefreshObserver(RecyclerView.Adapter outer) {
        this.outer = outer;
    }

    @Override
    public void onChanged() {
        outer.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        outer.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        outer.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        outer.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        outer.notifyDataSetChanged();
    }
}
