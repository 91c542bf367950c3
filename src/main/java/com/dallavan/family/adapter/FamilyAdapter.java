/*
 * Binds an expandable list of family members as groups with their hospital cards as children. It
 * turns taps either into a ChangeFamilyEvent posted on EventBus or into a dialog that leads to the
 * certification screen. The mode given to the constructor picks the group tap rules, while
 * canCertify and hisCardMode change both binding and tap handling. Their setters do not refresh
 * the list, so new values apply from the next bind. Choosing a card writes its id and number into
 * the member's FamilyVo before posting.
 */
package com.dallavan.family.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.adapter.expandable.ExpandableGroup;
import com.dallavan.baselib.adapter.expandable.GroupItem;
import com.dallavan.baselib.adapter.group.GroupAdapter;
import com.dallavan.baselib.event.ChangeFamilyEvent;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.model.HisCardVo;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.DialogUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.ConfirmDialog;
import com.dallavan.family.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.UUID;

public class FamilyAdapter extends GroupAdapter<FamilyVo, HisCardVo, FamilyViewHolder> {

    private Context context;
    // 就诊人列表
    private List<ExpandableGroup<FamilyVo, HisCardVo>> familyList;
    /**
     * Selects the group tap rules in onGroupClick: values 1 and 2 have rules, and any other value
     * makes group taps do nothing.
     */
    private int mode;
    // 是否可认证
    private boolean canCertify;

    // 是否进入HiSCard模式
    private boolean hisCardMode;

    public FamilyAdapter(Context context, List<ExpandableGroup<FamilyVo, HisCardVo>> dataList, int mode) {
        super(context, dataList);
        this.context = context;
        this.familyList = dataList;
        this.mode = mode;
    }

    /**
     * 是否可认证
     *
     * @param canCertify
     */
    public void setCanCertify(boolean canCertify) {
        this.canCertify = canCertify;
    }

    /**
     * 是否进入就诊卡选择
     *
     * @param hisCardMode
     */
    public void setHisCardMode(boolean hisCardMode) {
        this.hisCardMode = hisCardMode;
    }

    @Override
    public View createGroupView(ViewGroup viewGroup) {
        return LayoutInflater.from(context).inflate(R.layout.family_item_family_group, viewGroup, false);
    }

    @Override
    public FamilyViewHolder createHolder(Context context, View groupView, int viewType) {
        return createChildViewHolder(context, groupView, viewType);
    }

    @Override
    public View createChildView(ViewGroup viewGroup) {
        return LayoutInflater.from(context).inflate(R.layout.family_item_family_child, viewGroup, false);
    }

    @Override
    public void bindChild(FamilyViewHolder groupViewHolder, int groupIndex, int groupOffset, int childIndex, HisCardVo childData) {
        bindChildItem(groupViewHolder, groupIndex, childIndex, 0, childData);

    }

    @Override
    public void bindGroup(FamilyViewHolder groupViewHolder, int groupIndex, int childIndex, FamilyVo objectData) {
        bindGroupItem(groupViewHolder, groupIndex, childIndex, objectData);

    }

    public FamilyViewHolder createChildViewHolder(Context context, View itemView, int viewType) {
        return new FamilyViewHolder(context, itemView, viewType);
    }

    public void bindGroupItem(FamilyViewHolder vh, final int groupIndex, final int childIndex, final FamilyVo vo) {
        vh.nameTv.setText(vo.realname);
        // In card mode the bottom layout shows only for members with no cards. Otherwise it is
        // hidden, and the divider is hidden under the last group; with 3 members, only group index
        // 2 loses it.
        if (hisCardMode) {
            vh.bottomLayout.setVisibility(vo.listHisBusCard != null && vo.listHisBusCard.size() > 0 ? View.GONE : View.VISIBLE);
        } else {
            vh.groupDividerView.setVisibility(groupIndex == familyList.size() - 1 ? View.GONE : View.VISIBLE);
            vh.bottomLayout.setVisibility(View.GONE);
        }
        vh.statusTv.setText(vo.hasCertificated() ? context.getResources().getString(R.string.family_certificated) : context.getResources().getString(R.string.family_un_certificated));
        vh.cardNumTv.setText(vo.idcard);
        vh.statusTv.getDelegate().setBackgroundColor(ContextCompat.getColor(context,vo.hasCertificated() ? R.color.main : R.color.orange));
        vh.tagIv.setVisibility(vo.relation.equals("0") ? View.VISIBLE : View.GONE);
        // The random UUID signature gives each bind a new cache key, and the member's header icon
        // serves as both the placeholder and the error image.
        Glide.with(context)
                .load("")
                .apply(new RequestOptions().signature(new ObjectKey(UUID.randomUUID().toString()))
                        .placeholder(vo.getHeaderIcon())
                        .error(vo.getHeaderIcon()))
                .into(vh.headerIv);
        vh.groupLayout.setOnClickListener(view -> onGroupClick(vo,view));
    }
    private void onGroupClick(FamilyVo vo,View v) {
        List<HisCardVo> cardList = vo.listHisBusCard;
        // A certified member with at least one card is posted with all card ids joined into
        // cardStr. In card mode it instead selects the only card directly, or asks the user to
        // pick one when there are several. A member without certification or cards is posted only
        // if canCertify is true; otherwise the dialog opens.
        if (mode == 1) {
            if (vo.hasCertificated() && cardList != null && cardList.size() > 0) {
                if (!hisCardMode) {
                    vo.cardStr = joinCardIds(vo.listHisBusCard);
                    EventBus.getDefault().post(new ChangeFamilyEvent(vo));
                } else if (cardList.size() == 1) {
                    selectCard(vo, cardList.get(0));
                } else {
                    ToastUtil.show("请选择就诊卡");
                }
            } else if (!canCertify) {
                showCertifyDialog(vo, "");
            } else {
                EventBus.getDefault().post(new ChangeFamilyEvent(vo));
            }
        }
        if (mode == 2) {
            // This mode ignores certification status: the member is posted when it has cards, or
            // when certificationType is 2 with a non-empty inhospitalNumber; otherwise the dialog
            // opens.
            if ((cardList != null && cardList.size() > 0) || (vo.certificationType == 2 && !TextUtils.isEmpty(vo.inhospitalNumber))) {
                EventBus.getDefault().post(new ChangeFamilyEvent(vo));
            } else {
                showCertifyDialog(vo, "");
            }
        }

    }
    private String joinCardIds(List<HisCardVo> listHisBusCard) {
        if (listHisBusCard != null && listHisBusCard.size() > 0) {
            StringBuilder idStr = new StringBuilder();
            for (HisCardVo card : listHisBusCard) {
                idStr.append(card.patientBusCardId).append(",");
            }
            // Drops the trailing comma, so card ids 11 and 12 build "11,12," and return "11,12". A
            // null or empty list returns an empty string.
            return idStr.toString().substring(0, idStr.toString().length() - 1);
        }
        return "";
    }

    private void showCertifyDialog(FamilyVo vo, String message) {
        // Either button dismisses the dialog first; the positive one then opens the certification
        // screen through ARouter, with the member parcelled as familyVo.
        new ConfirmDialog.Builder(context)
                .setMessage("" + vo.realname + message + "认证，现在去认证吗？")
                .setNegativeButton("", (dialog, which) -> dismissDialog(dialog, which))
                .setPositiveButton("", (dialog, which) -> openCertificateActivity(vo, dialog, which))
                .create()
                .show();
    }

    private static void dismissDialog(DialogInterface di, int position) {
        di.dismiss();
    }

    private static void openCertificateActivity(FamilyVo vo, DialogInterface dialog, int which) {
        dialog.dismiss();
        ARouter.getInstance()
                .build("/family/CertificateActivity")
                .withParcelable("familyVo", vo)
                .navigation();
    }

    public void bindChildItem(FamilyViewHolder vh, int groupIndex, final int childIndex, int childCount, HisCardVo vo) {
        // The child's group FamilyVo is read from the shared list, because the certification
        // status and the card count live on the member, not on the card.
        GroupItem groupItem = familyList.get(groupIndex).getGroup();
        final FamilyVo groupVo = (FamilyVo) groupItem.getData();
        // Both branches set the text, the select label and the click listener, so a recycled child
        // row cannot keep a listener from a certified member.
        if (groupVo.hasCertificated()) {
            vh.cardInfoTv.setText(vo.getCardNumAndBalance());
            vh.selectTv.setVisibility(View.VISIBLE);
            ClickUtil.setOnClick(vh.childLayout, view -> onChildCardClick(groupItem, vo, view));
        } else {
            vh.cardInfoTv.setText("");
            vh.selectTv.setVisibility(View.GONE);
            vh.childLayout.setOnClickListener(null);
        }

        // Only the last card of a group shows lastDivider instead of the regular divider; with 2
        // cards, childIndex 1 is the last one.
        if (childIndex == groupVo.listHisBusCard.size() - 1) {
            vh.lastDivider.setVisibility(View.VISIBLE);
            vh.dividerView.setVisibility(View.GONE);
        } else {
            vh.lastDivider.setVisibility(View.GONE);
            vh.dividerView.setVisibility(View.VISIBLE);
        }
    }

    private void onChildCardClick(GroupItem groupItem, HisCardVo vo, View view) {
        FamilyVo groupVo = (FamilyVo) groupItem.getData();
        selectCard(groupVo, vo);
    }

    private void selectCard(FamilyVo groupVo, HisCardVo vo) {
        // A card with patientIsHasBusCard 0 is refused only when canCertify is false; with
        // canCertify true it can still be chosen.
        if (vo.patientIsHasBusCard == 0 && !canCertify) {
            DialogUtil.show(context, vo.getCardInfo() + "  未办卡，无法选择");
            return;
        }
        // Changes the FamilyVo held in the list, so the chosen card id and number stay on the
        // member after the event is posted.
        groupVo.patientcode = vo.patientBusCardId;
        groupVo.cardNumber = vo.patientBusCardNumber;
        EventBus.getDefault().post(new ChangeFamilyEvent(groupVo));
    }
}
