/*
 * Lists the hospital cards bound to one family member and lets the user unbind them or add more.
 * buildCardGroups turns family.listHisBusCard into cardGroups, one list per patient id, and the
 * adapter renders each group as one item with an unbind button. Unbinding sends the group's first
 * card to the server, then drops the group locally, or closes the screen when it was the last
 * group. Adding opens CertificateActivity; its CertificateSuccessEvent triggers loadContacts,
 * which refetches the contacts, swaps in the member with the same id and rebuilds the groups.
 */
package com.dallavan.family.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.event.CertificateSuccessEvent;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.model.HisCardVo;
import com.dallavan.baselib.view.ConfirmDialog;
import com.dallavan.baselib.view.LinearLineWrapLayout;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.family.R;
import com.dallavan.family.event.RemoveBindSuccessEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/family/CertificateManageActivity")
public class CertificateManageActivity extends BaseActivity {
    /**
     * The same route extra that CertificateActivity reads. loadContacts replaces it with the
     * freshly fetched record that has the same id.
     */
    @Autowired(name = "familyVo")
    FamilyVo family;

    private CommonAdapter<List<HisCardVo>> cardAdapter;
    private NetworkTask contactRequest;
    private NetworkTask removeRequest;
    /**
     * The adapter's backing list. Each inner list holds cards sharing a patientBusCardId, except
     * the inpatient entry, which sits alone. It is changed in place, and notifyDataSetChanged is
     * called after each change.
     */
    private List<List<HisCardVo>> cardGroups = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_activity_certificate_manage);
        initViews();
        bindClicks();
    }

    private void initViews() {
        initToolbar(getResString(R.string.family_certificate_manage));

        TextView nameText = findViewById(R.id.name_tv);
        TextView idcardText = findViewById(R.id.idcard_tv);

        nameText.setText(family.realname);
        idcardText.setText(family.idcard);

        buildCardGroups();

        cardAdapter = new CommonAdapter<List<HisCardVo>>(context, R.layout.family_item_certificate_manage, cardGroups) {
            @Override
            protected void convert(CommonViewHolder holder, List<HisCardVo> cardList, int position) {
                // A single card is shown as plain text; several cards go into the wrap layout, one
                // line each.
                if (cardList.size() == 1) {
                    holder.setVisible(R.id.wrap_layout, false);
                    holder.setVisible(R.id.common_tv, true);
                    holder.setText(R.id.common_tv, cardList.get(0).getCardInfo());
                } else if (cardList.size() > 1) {
                    holder.setVisible(R.id.wrap_layout, true);
                    holder.setVisible(R.id.common_tv, false);
                    LinearLineWrapLayout wrapLayout = (LinearLineWrapLayout) holder.getView(R.id.wrap_layout);
                    // Holders are recycled, so the TextViews from an earlier group are removed
                    // before one is added per card.
                    wrapLayout.removeAllViews();
                    for (HisCardVo vo : cardList) {
                        TextView textView = new TextView(context);
                        textView.setTextSize(14);
                        int color = ContextCompat.getColor(context, R.color.text_primary);
                        textView.setTextColor(color);
                        textView.setText(vo.getCardInfo());

                        LinearLineWrapLayout.LayoutParams mParams = new LinearLineWrapLayout.LayoutParams(
                                LinearLineWrapLayout.LayoutParams.MATCH_PARENT,
                                LinearLineWrapLayout.LayoutParams.WRAP_CONTENT
                        );
                        mParams.setMargins(
                                0,
                                DimenUtil.getDimen(R.dimen.dp_1),
                                0,
                                DimenUtil.getDimen(R.dimen.dp_1)
                        );

                        textView.setLayoutParams(mParams);
                        wrapLayout.addView(textView);
                    }
                }

                // Every item except the last shows a divider: with 3 groups, positions 0 and 1
                // show it.
                boolean dividerVisible = position != cardGroups.size()-1;
                holder.setVisible(R.id.divider_view, dividerVisible);

                // After confirmation, unbinds the whole group that this item shows.
                ClickUtil.setOnClick(holder.getView(R.id.remove_bind_tv), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ConfirmDialog.Builder(context)
                                .setMessage(getResString(R.string.family_certificate_manage_dialog_tips))
                                .setNegativeButton(getResString(R.string.base_cancel), (dialog, which) -> dialog.dismiss())
                                .setPositiveButton(getResString(R.string.base_confirm), (dialog, which) -> {
                                    dialog.dismiss();
                                    removeCard(cardList);
                                }).create().show();
                    }
                });
            }
        };

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(cardAdapter);

        loadViewHelper = new LoadViewHelper(findViewById(R.id.load_layout));
    }

    private void bindClicks() {
        ClickUtil.setOnClick(findViewById(R.id.add_other_account_tv), this::onAddAccountClick);
    }

    /**
     * Passes the same family, so the new certification targets this member.
     */
    private void onAddAccountClick(View view) {
        ARouter.getInstance().build("/family/CertificateActivity")
                .withParcelable("familyVo", family)
                .navigation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkTaskUtil.cancel(removeRequest);
        NetworkTaskUtil.cancel(contactRequest);
    }

    // Cards with the same patient id are shown together in one item
    private void buildCardGroups() {
        if (family.listHisBusCard != null) {
            for (int i = 0; i < family.listHisBusCard.size(); i++) {
                HisCardVo busCard = family.listHisBusCard.get(i);
                // The first card always starts a group, since none exist yet. For ids p1, p2, p1,
                // the groups are [card1, card3] and [card2].
                if (i == 0) {
                    addCardGroup(busCard);
                } else if (!tryAddToGroup(busCard)){
                    addCardGroup(busCard);
                }
            }
        }
        // Certification type 2 adds the inpatient number as a card of its own
        if (family.certificationType == 2) {
            HisCardVo busCard = new HisCardVo();
            busCard.patientBusCardNumber = family.inhospitalNumber;
            busCard.patientBusCardTypeDes = "住院号码    ";
            busCard.patientBusCardId = family.patientcode;
            // The type "7" and its description are set locally. Added through addCardGroup, this
            // entry is never merged with a group that has the same id.
            busCard.patientBusCardType = "7";
            addCardGroup(busCard);
        }
    }

    private void addCardGroup(HisCardVo busCard) {
        List<HisCardVo> cardList = new ArrayList<>();
        cardList.add(busCard);
        cardGroups.add(cardList);
    }

    /**
     * Scans every card in every group and appends busCard to the first group holding an equal
     * patientBusCardId, returning true. Returns false when there is no match.
     */
    private boolean tryAddToGroup(HisCardVo busCard) {
        for (List<HisCardVo> cardList : cardGroups) {
            for (HisCardVo cardVo : cardList) {
                if (busCard.patientBusCardId.equals(cardVo.patientBusCardId)) {
                    cardList.add(busCard);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The server receives fid plus the patient id and type of the group's first card only. On
     * success, RemoveBindSuccessEvent is posted; if this was the last group the screen finishes
     * instead of showing an empty list, otherwise this group instance is removed and the list
     * refreshed.
     */
    private void removeCard(List<HisCardVo> cardList) {
        showDefaultLoading();
        if (removeRequest == null) {
            removeRequest = new NetworkTask();
        }
        removeRequest.setUrl("auth/ainfo/card/del")
                .addParameter("fid", family.isLoginUser() ? "" : family.id + "")
                .addParameter("patientCode", cardList.get(0).patientBusCardId)
                .addParameter("cardType", cardList.get(0).patientBusCardType)
                .onSuccess((code, data, msg) -> {
                    ToastUtil.show(getResString(R.string.family_remove_bind_success));
                    EventBus.getDefault().post(new RemoveBindSuccessEvent());
                    if (cardGroups.size() == 1) {
                        finish();
                    } else {
                        cardGroups.remove(cardList);
                        cardAdapter.notifyDataSetChanged();
                    }
                }).onFail((errorCode, msg) -> ToastUtil.show(msg))
                .onFinish(this::dismissLoadingDialog).execute();
    }

    /**
     * Refetches all contacts and looks for the entry whose id equals family.id; a match replaces
     * family and rebuilds the groups. With a non-empty list but no match, the groups stay as they
     * were and the content is still shown. An empty list shows the empty view, and a failure shows
     * the error view, whose retry calls this method again.
     */
    private void loadContacts() {
        loadViewHelper.showLoading();
        if (contactRequest == null) {
            contactRequest = new NetworkTask();
        }
        contactRequest.setUrl("auth/ainfo/contact/list")
                .onSuccess((code, data, msg) -> {
                    List<FamilyVo> families = JSON.parseArray(data, FamilyVo.class);
                    if (families != null && families.size() > 0) {
                        for (FamilyVo vo : families) {
                            if (vo.id == family.id) {
                                family = vo;
                                cardGroups.clear();
                                buildCardGroups();
                                break;
                            }
                        }
                        cardAdapter.notifyDataSetChanged();
                        loadViewHelper.showContent();
                    } else {
                        loadViewHelper.showEmpty();
                    }
                }).onFail((errorCode, msg) -> {
                    ToastUtil.show(msg);
                    loadViewHelper.showError(this::onRetryClick);
                }).execute();
    }

    private void onRetryClick(View v) {
        loadContacts();
    }

    /**
     * Runs on the main thread. Any successful certification, including one started from this
     * screen, reloads the contacts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCertificateSuccessEventEvent(CertificateSuccessEvent event) {
        loadContacts();
    }
}
