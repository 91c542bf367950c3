/*
 * Renders the groups as a flat row list recomputed on every call: each group gives one row, plus
 * its child count when expanded. Row count, view type, binding and the notify helpers all walk the
 * groups from the start, adding up rowCount. Expanding or collapsing flips the GroupItem flag and
 * notifies only the child range that appears or disappears.
 */
package com.dallavan.baselib.adapter.group;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.baselib.adapter.expandable.ExpandableGroup;
import com.dallavan.baselib.adapter.expandable.ExpandableViewHolder;
import com.dallavan.baselib.adapter.expandable.GroupItem;

import java.util.List;

/**
 * 可展开的分组列表：每个分组一行，展开时其后跟着子项行。
 * index 是分组在列表中的下标；offset（分组行）是分组行在适配器中的位置，expandGroup/collapseGroup 用它；
 * 子项行的 groupOffset 是所属分组行的位置，offset 是子项在分组内的下标。
 * 调用方修改分组列表后调用 refreshData()。
 */
public abstract class GroupAdapter<G, C, VH extends ExpandableViewHolder> extends RecyclerView.Adapter<VH> {
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_CHILD = 1;

    private final Context context;
    /**
     * Kept by reference; changes the caller makes are shown only after a notify such as
     * refreshData.
     */
    private final List<ExpandableGroup<G, C>> groups;

    public GroupAdapter(Context context, List<ExpandableGroup<G, C>> groups) {
        this.context = context;
        this.groups = groups;
    }

    protected abstract View createGroupView(ViewGroup parent);

    protected abstract View createChildView(ViewGroup parent);

    protected abstract VH createHolder(Context context, View view, int viewType);

    protected abstract void bindGroup(VH holder, int index, int offset, G group);

    protected abstract void bindChild(VH holder, int index, int groupOffset, int offset, C child);

    /**
     * 展开 offset 位置的分组
     */
    public void expandGroup(int offset) {
        // offset must be the adapter position of a group row. A position on a child row, or past
        // the end, matches no group and nothing happens.
        setExpanded(offset, true);
    }

    /**
     * 收起 offset 位置的分组
     */
    public void collapseGroup(int offset) {
        setExpanded(offset, false);
    }

    /**
     * 重新绑定所有分组行
     */
    public void notifyGroupsChanged() {
        // Positions follow the current expand state. Only group rows are rebound; child rows are
        // left as they are.
        int offset = 0;
        for (ExpandableGroup<G, C> group : groups) {
            notifyItemChanged(offset);
            offset += rowCount(group);
        }
    }

    /**
     * 分组列表变化后刷新
     */
    public void refreshData() {
        notifyDataSetChanged();
    }

    private void setExpanded(int offset, boolean expanded) {
        int position = 0;
        for (ExpandableGroup<G, C> group : groups) {
            // Example: group A is expanded with 2 children, so group B's row is at 0 + 3 = 3 and
            // expandGroup(3) finds B.
            if (position == offset) {
                GroupItem item = group.getGroup();
                int childCount = group.getChildren().size();
                // Notifies only on a real state change. The flag is set before the notify, so the
                // counts RecyclerView reads again already include or exclude the children.
                if (item.isExpanded() != expanded) {
                    item.setExpanded(expanded);
                    if (expanded) {
                        // Children follow their group row. With B at 3 and 4 children, rows 4 to 7
                        // are inserted.
                        notifyItemRangeInserted(offset + 1, childCount);
                    } else {
                        notifyItemRangeRemoved(offset + 1, childCount);
                    }
                }
                return;
            }
            position += rowCount(group);
        }
    }

    private int rowCount(ExpandableGroup<G, C> group) {
        // A collapsed group, or an expanded group with no children, takes exactly one row.
        return 1 + (group.getGroup().isExpanded() ? group.getChildren().size() : 0);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (groups != null) {
            for (ExpandableGroup<G, C> group : groups) {
                count += rowCount(group);
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int offset = 0;
        for (ExpandableGroup<G, C> group : groups) {
            if (position == offset) {
                return TYPE_GROUP;
            }
            int rows = rowCount(group);
            // The position lies after the group row but inside this group's block, so it is a
            // child row.
            if (position < offset + rows) {
                return TYPE_CHILD;
            }
            offset += rows;
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = viewType == TYPE_GROUP ? createGroupView(parent) : createChildView(parent);
        return createHolder(context, view, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        int offset = 0;
        for (int index = 0; index < groups.size(); index++) {
            ExpandableGroup<G, C> group = groups.get(index);
            if (position == offset) {
                // The data is stored as Object and cast to G without a check, so a value of the
                // wrong type fails only where bindGroup uses it.
                bindGroup(holder, index, offset, (G) group.getGroup().getData());
                return;
            }
            int rows = rowCount(group);
            if (position < offset + rows) {
                // The -1 skips the group row: with the group row at offset 3, position 5 gives
                // child index 1.
                int childIndex = position - offset - 1;
                bindChild(holder, index, offset, childIndex, group.getChildren().get(childIndex));
                return;
            }
            offset += rows;
        }
    }
}
