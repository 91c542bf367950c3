/*
 * Pairs a group value, wrapped in a GroupItem with its expanded flag, with its children.
 * getChildren turns null children into an empty list, so callers can count and loop without a null
 * check.
 */
package com.dallavan.baselib.adapter.expandable;

import java.util.Collections;
import java.util.List;

/**
 * 一个分组及其子项
 */
public class ExpandableGroup<G, C> {
    private final GroupItem group;
    private final List<C> children;

    public ExpandableGroup(G group, List<C> children, boolean expanded) {
        this.group = new GroupItem(group, expanded);
        this.children = children;
    }

    public GroupItem getGroup() {
        return group;
    }

    /**
     * 子项列表，没有时为空列表
     */
    public List<C> getChildren() {
        return children == null ? Collections.<C>emptyList() : children;
    }
}
