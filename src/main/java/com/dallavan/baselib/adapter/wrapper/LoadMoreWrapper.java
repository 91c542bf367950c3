/*
 * Passes every call straight to the inner adapter with unchanged positions, and adds a trigger at
 * bind time. Two flags gate the trigger. hasMore is cleared by loadMoreEnd. loading is set when
 * the trigger fires and cleared by resetLoadMore or by this wrapper's own onChanged and
 * onItemRangeInserted events.
 */
package com.dallavan.baselib.adapter.wrapper;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * 加载更多：内层适配器的最后一行被绑定时回调 OnLoadMoreListener（每次数据变化后最多一次），
 * loadMoreEnd() 之后不再回调，resetLoadMore() 恢复。
 */
public class LoadMoreWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RecyclerView.Adapter inner;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean hasMore = true;
    private boolean loading;

    public LoadMoreWrapper(RecyclerView.Adapter inner) {
        this.inner = inner;
        // 内层适配器自己 notify 时，一并刷新外层
        inner.registerAdapterDataObserver(new RefreshObserver(this));
        // 数据变化（一页加载完成）后允许再次触发
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // Only full changes and insertions clear loading; removals or single-item changes
            // leave it set.
            @Override
            public void onChanged() {
                loading = false;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                loading = false;
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    /**
     * 重新从第一页加载前调用
     */
    public void resetLoadMore() {
        hasMore = true;
        loading = false;
    }

    /**
     * 已是最后一页
     */
    public void loadMoreEnd() {
        hasMore = false;
    }

    @Override
    public int getItemViewType(int position) {
        return inner.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        inner.onBindViewHolder(holder, position);
        // With 20 inner rows, binding position 19 fires once. Binding it again before new data
        // arrives is blocked because loading is set.
        if (position == inner.getItemCount() - 1 && hasMore && !loading && onLoadMoreListener != null) {
            loading = true;
            // 不在 RecyclerView 布局过程中回调
            holder.itemView.post(() -> {
                // hasMore is checked again because loadMoreEnd may run between posting this and
                // running it.
                if (hasMore && onLoadMoreListener != null) {
                    onLoadMoreListener.onLoadMore();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // No footer row is added, so the count and positions match the inner adapter and need no
        // shifting.
        return inner.getItemCount();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
