/*
 * A mutable expanded flag beside an untyped group value. GroupAdapter flips the flag and casts
 * getData back to the group type when binding.
 */
package com.dallavan.baselib.adapter.expandable;

/**
 * 分组节点：分组数据和展开状态
 */
public class GroupItem {
    private final Object data;
    private boolean expanded;

    public GroupItem(Object data, boolean expanded) {
        this.data = data;
        this.expanded = expanded;
    }

    public Object getData() {
        return data;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
