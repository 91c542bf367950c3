/*
 * Wraps one row view and offers setters that return this for chaining. Each setter resolves its
 * child through getView, which looks the id up once and caches the view in a SparseArray keyed by
 * that id. A recycled row bound again then skips findViewById.
 */
package com.dallavan.baselib.adapter;

import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 通用 ViewHolder，缓存 findViewById 的结果；setXxx 可链式调用
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public CommonViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int viewId) {
        // A miss stores whatever findViewById returns. For an id absent from this row that is
        // null, which still reads as a miss, so the lookup is repeated each time.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, so the caller's target type must match the real view; otherwise a
        // ClassCastException appears at the caller's assignment.
        return (T) view;
    }

    public View getConvertView() {
        return itemView;
    }

    public CommonViewHolder setText(@IdRes int viewId, CharSequence text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }

    public CommonViewHolder setVisible(@IdRes int viewId, boolean visible) {
        // Hiding uses GONE, so a hidden view takes no layout space; there is no INVISIBLE option.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public CommonViewHolder setImageResource(@IdRes int viewId, @DrawableRes int resId) {
        ImageView imageView = getView(viewId);
        imageView.setImageResource(resId);
        return this;
    }

    public CommonViewHolder setTextColor(@IdRes int viewId, @ColorInt int color) {
        TextView textView = getView(viewId);
        textView.setTextColor(color);
        return this;
    }

    public CommonViewHolder setTextColorRes(@IdRes int viewId, @ColorRes int colorRes) {
        TextView textView = getView(viewId);
        // Unlike setTextColor, this takes a color resource id and resolves it through the row's
        // own context.
        textView.setTextColor(ContextCompat.getColor(itemView.getContext(), colorRes));
        return this;
    }

    public CommonViewHolder setBackgroundRes(@IdRes int viewId, @DrawableRes int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    public CommonViewHolder setOnClickListener(@IdRes int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
