/*
 * Single view holder used for both the member rows and the card rows of the family list. The
 * constructor looks up every view of both layouts by id. The two overrides return the ids of the
 * group and child containers to the expandable base class.
 */
package com.dallavan.family.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.baselib.adapter.expandable.ExpandableViewHolder;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.family.R;

public class FamilyViewHolder extends ExpandableViewHolder {
    public LinearLayout groupLayout;
    public LinearLayout childLayout;
    public LinearLayout bottomLayout;

    public ImageView headerIv;
    public TextView nameTv;
    public RoundTextView statusTv;
    public TextView cardNumTv;
    public ImageView tagIv;
    public View groupDividerView;

    public TextView cardInfoTv;

    public View dividerView;
    public RoundTextView selectTv;
    public View lastDivider;

    public FamilyViewHolder(Context context, View itemView, int viewType) {
        super(context, itemView, viewType);
        // findViewById returns null for ids missing from the inflated layout, so group fields can
        // be used only in group rows and child fields only in child rows. The adapter keeps to
        // this by binding each kind of row from its own callback.
        groupLayout = itemView.findViewById(R.id.family_group_layout);
        childLayout = itemView.findViewById(R.id.family_child_layout);
        bottomLayout = itemView.findViewById(R.id.bottom_layout);
        headerIv = itemView.findViewById(R.id.header_iv);
        // 姓名
        nameTv = itemView.findViewById(R.id.name_tv);
        // 认证状态
        statusTv = itemView.findViewById(R.id.status_tv);
        // 身份证号
        cardNumTv = itemView.findViewById(R.id.card_num_tv);
        tagIv = itemView.findViewById(R.id.tag_iv);
        groupDividerView = itemView.findViewById(R.id.group_divider_view);

        cardInfoTv = itemView.findViewById(R.id.card_info_tv);
        lastDivider = itemView.findViewById(R.id.last_divider);
        dividerView = itemView.findViewById(R.id.divider_view);
        selectTv = itemView.findViewById(R.id.select_tv);

    }

    @Override
    public int getChildLayoutId() {
        return R.id.family_child_layout;
    }

    @Override
    public int getGroupLayoutId() {
        return R.id.family_group_layout;
    }
}
