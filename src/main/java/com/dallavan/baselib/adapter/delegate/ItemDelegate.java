/*
 * One row type for MultiTypeAdapter: its layout, a test of which items and positions it handles,
 * and its bind step.
 */
package com.dallavan.baselib.adapter.delegate;

import android.support.annotation.LayoutRes;

import com.dallavan.baselib.adapter.CommonViewHolder;

/**
 * MultiTypeAdapter 的一种条目类型
 */
public interface ItemDelegate<T> {

    @LayoutRes
    int getLayoutId();

    boolean isForType(T item, int pos);

    void bind(CommonViewHolder holder, T item, int pos);
}
