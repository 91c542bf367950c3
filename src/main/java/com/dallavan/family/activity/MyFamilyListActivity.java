/*
 * Shows the family members returned by auth/ainfo/contact/list in a pull-to-refresh list, with an
 * add entry while fewer than six are listed. onCreate builds the views and adapter, then loadData
 * shows the loading page and triggers refreshListener. On success, refreshListener refills the
 * shared families list, redraws the adapter, updates the tips and syncs the login user's
 * certificate period into UserSession. Rows open the edit or certificate screens through ARouter,
 * and the event handlers at the end re-run the same request when those flows report success.
 * requestHelper must exist before any refresh, so loadData has to run first.
 */
package com.dallavan.family.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.UserSession;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.event.CertificateSuccessEvent;
import com.dallavan.baselib.event.CompleteInfoSuccessEvent;
import com.dallavan.baselib.event.UpdateCertificatedStatusEvent;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.model.HisCardVo;
import com.dallavan.baselib.model.LoginUserVo;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.util.StatusBarUtil;
import com.dallavan.baselib.util.RefreshLayoutUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.LinearLineWrapLayout;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.family.R;
import com.dallavan.family.event.AddFamilySuccessEvent;
import com.dallavan.family.event.DeleteFamilySuccessEvent;
import com.dallavan.family.event.ModifyFamilySuccessEvent;
import com.dallavan.family.event.RemoveBindSuccessEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc : 我的家庭列表
 */
@Route(path = "/family/MyFamilyListActivity")
public class MyFamilyListActivity extends BaseActivity {
    /**
     * Bound in initViews; the tips text and the bottom add area are rewritten by updateTips after
     * each successful load.
     */
    TextView tipsTv;
    LinearLayout addFamilyLayout;
    LinearLayout bottomLayout;
    /**
     * Adapter built over the families list itself, so reloads must change that same list rather
     * than assign a new one.
     */
    private CommonAdapter<FamilyVo> familyAdapter;
    private List<FamilyVo> families = new ArrayList<>();
    /**
     * Created once in loadData and reused by every refresh, including retries and event-driven
     * ones, then cancelled in onDestroy.
     */
    private NetworkTask requestHelper;

    /**
     * Order matters: initViews() finds the views and creates loadViewHelper, the click binding
     * needs addFamilyLayout, and loadData() creates requestHelper, which every later refresh uses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_activity_my_family_list);
        initViews();
        bindClicks();
        loadData();
    }

    private void bindClicks() {
        // Opens the add screen in add mode; this list is refreshed later by
        // onAddFamilySuccessEvent, not here.
        ClickUtil.setOnClick(addFamilyLayout, view -> openAddFamily(view));
    }


    private static void openAddFamily(View view) {
        ARouter
                .getInstance()
                .build("/family/AddFamilyActivity")
                .withBoolean("isAddFamily", true)
                .navigation();
    }

    private void initViews() {
        StatusBarUtil.setTranslucent(this);
        initToolbar(getResString(R.string.family_my_family));
        StatusBarUtil.setBackIcon(toolbar, R.drawable.base_back_white_01);
        StatusBarUtil.setToolbarPadding(this, toolbar);
        tipsTv = (TextView) findViewById(R.id.tips_tv);
        addFamilyLayout = (LinearLayout) findViewById(R.id.add_family_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        // Creates the adapter and loadViewHelper, which loadData relies on right after initViews
        // returns.
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // Row layout depends on certificate state and card count. A certified member with two or
        // more cards, or with one card and certificationType 2, gets every card line in
        // wrap_layout, plus an inpatient number line for type 2. A certified member with exactly
        // one card of another type gets that card in common_tv. Anyone else gets the inpatient
        // number for type 2, or otherwise the no-certificate text.
        familyAdapter = new CommonAdapter<FamilyVo>(context, R.layout.family_item_family, families) {
            @Override
            protected void convert(CommonViewHolder helper, FamilyVo vo, int position) {
                helper.setText(R.id.name_tv, vo.realname);
                helper.setText(R.id.certificate_tv, vo.getCertificateStr());
                helper.setText(R.id.relation_tv, vo.getRelation());
                // The login user's relation is drawn in deep orange and everyone else's in the
                // main color; only the login user's row shows tag_iv.
                helper.setTextColor(R.id.relation_tv, ContextCompat.getColor(context, vo.isLoginUser() ? R.color.deep_orange : R.color.main));
                ((RoundTextView) helper.getView(R.id.certificate_tv)).getDelegate().setBackgroundColor(vo.getCertificateColor(context));
                helper.setVisible(R.id.tag_iv, vo.isLoginUser());
                // Each bind first resets to the single-line common_tv layout, since a recycled
                // holder may still show the wrap layout from an earlier row.
                helper.setVisible(R.id.wrap_layout, false);
                helper.setVisible(R.id.common_tv, true);

                List<HisCardVo> listHisBusCard = vo.listHisBusCard;
                if (vo.hasCertificated() && listHisBusCard != null && listHisBusCard.size() > 0) {
                    // Example: a certified member with one card and certificationType 2 takes this
                    // branch and gets two lines, the card and the inpatient number; the same
                    // member with type 1 falls to the single-card branch below.
                    if (listHisBusCard.size() > 1 || (listHisBusCard.size() == 1 && vo.certificationType == 2)) {
                        //多个就绑定卡列表或者一个也是适用住院
                        helper.setVisible(R.id.wrap_layout, true);
                        helper.setVisible(R.id.common_tv, false);
                        LinearLineWrapLayout wrapLayout = (LinearLineWrapLayout) helper.getView(R.id.wrap_layout);
                        // Drops card lines added when this holder showed another row, so lines
                        // never pile up across rebinds.
                        wrapLayout.removeAllViews();
                        for (HisCardVo card : listHisBusCard) {
                            TextView textView = new TextView(context);
                            textView.setTextSize(14);
                            textView.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
                            textView.setText(card.getCardInfo());
                            LinearLineWrapLayout.LayoutParams layoutParams = new LinearLineWrapLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(0, DimenUtil.getDimen(R.dimen.dp_1), 0, DimenUtil.getDimen(R.dimen.dp_1));
                            textView.setLayoutParams(layoutParams);
                            wrapLayout.addView(textView);
                        }
                        if (vo.certificationType == 2) {
                            TextView textView = new TextView(context);
                            textView.setTextSize(14);
                            textView.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
                            textView.setText("住院号码        " + vo.inhospitalNumber);
                            LinearLineWrapLayout.LayoutParams layoutParams = new LinearLineWrapLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(0, DimenUtil.getDimen(R.dimen.dp_1), 0, DimenUtil.getDimen(R.dimen.dp_1));
                            textView.setLayoutParams(layoutParams);
                            wrapLayout.addView(textView);
                        }
                    } else if (listHisBusCard.size() == 1) {
                        //一条直接显示就诊卡
                        helper.setTextColor(R.id.common_tv, ContextCompat.getColor(context, R.color.text_secondary));
                        // common_tv is still visible from the reset above, so only its text and
                        // color change here.
                        helper.setText(R.id.common_tv, vo.getCardInfo(listHisBusCard.get(0)));
                    }
                } else {
                    // Reached when the member is not certificated or has no cards; a type 2
                    // certificate still shows its inpatient number.
                    if (vo.certificationType == 2) {
                        //只有住院证明时显示住院号码
                        helper.setText(R.id.common_tv, "住院号码        " + vo.inhospitalNumber);
                        helper.setTextColor(R.id.common_tv, ContextCompat.getColor(context, R.color.text_secondary));
                    } else {
                        //没有认证状态时显示暂无认证信息
                        helper.setText(R.id.common_tv, MyFamilyListActivity.this.getResString(R.string.family_no_certificate_info));
                        helper.setTextColor(R.id.common_tv, ContextCompat.getColor(context, R.color.text_tips));
                    }
                }

                // Listeners are rebound on every bind so each lambda captures this row's vo rather
                // than a recycled row's.
                ClickUtil.setOnClick(helper.getView(R.id.modify_info_tv), view -> openModifyInfo(vo, view));
                ClickUtil.setOnClick(helper.getView(R.id.certificate_tv), view -> openCertificate(vo, view));
            }

            // The login user edits through CompleteInfoActivity and others through
            // FamilyInfoActivity in modify mode; in both cases isCanModify is false once the
            // member is certificated.
            private void openModifyInfo(FamilyVo vo, View view) {
                if (vo.isLoginUser()) {
                    //如果是home用户则编辑home用户信息
                    ARouter
                            .getInstance()
                            .build("/family/CompleteInfoActivity")
                            .withParcelable("familyVo", vo)
                            .withBoolean("isCanModify", !vo.hasCertificated())
                            .navigation();
                } else {
                    //修改他人信息
                    ARouter
                            .getInstance()
                            .build("/family/FamilyInfoActivity")
                            .withParcelable("familyVo", vo)
                            .withBoolean("isModifyFamily", true)
                            .withBoolean("isCanModify", !vo.hasCertificated())
                            .navigation();
                }
            }

            // Uncertificated members go to the certificate flow, and certificated ones go to
            // certificate management.
            private void openCertificate(FamilyVo vo, View view) {
                if (!vo.hasCertificated()) {
                    //未认证
                    ARouter
                            .getInstance()
                            .build("/family/CertificateActivity")
                            .withParcelable("familyVo", vo)
                            .navigation();
                } else {
                    //认证成功
                    ARouter
                            .getInstance()
                            .build("/family/CertificateManageActivity")
                            .withParcelable("familyVo", vo)
                            .navigation();
                }
            }
        };
        RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(context));
        recyclerview.setAdapter(familyAdapter);
        // Pull-to-refresh calls the same refreshListener as loadData, and the refresh layout is
        // bound to loadViewHelper so finishLoading can stop its spinner.
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        RefreshLayoutUtil.setup(swipeRefreshLayout, refreshListener);
        loadViewHelper = new LoadViewHelper(findViewById(R.id.load_layout));
        loadViewHelper.bindRefreshLayout(swipeRefreshLayout);
    }

    private void loadData() {
        // Only this path shows the full loading page; pull-to-refresh and event-driven refreshes
        // skip it and leave the current content on screen.
        loadViewHelper.showLoading();
        // The null check keeps one task across error-view retries, which come back through this
        // method.
        if (requestHelper == null) {
            requestHelper = new NetworkTask();
        }
        refreshListener.onRefresh();
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Uses the single requestHelper, so this must not run before loadData has created it;
            // the success, failure and finish callbacks are set again on each call.
            requestHelper.setUrl("auth/ainfo/contact/list")
                    .onSuccess(this::onRequestSuccess)
                    .onFail(this::onRequestFailure)
                    .onFinish(this::finishLoading)
                    .execute();
        }

        private void onRequestSuccess(String code, String data, String msg) {
            // A null or empty result shows the empty view, whose retry re-runs this listener; in
            // that case families keeps its earlier entries.
            List<FamilyVo> list = JSON.parseArray(data, FamilyVo.class);
            if (list != null && list.size() > 0) {
                // Refilled in place because the adapter holds this same list instance.
                families.clear();
                families.addAll(list);
                familyAdapter.notifyDataSetChanged();
                updateTips();
                // Runs after the refill because it scans the new families list for the login user.
                syncLoginUserCertificate();
                loadViewHelper.showContent();
            } else {
                loadViewHelper.showEmpty(refreshListener);
            }
        }

        private void onRequestFailure(int code, String msg) {
            ToastUtil.show(msg);
            // The error view's retry goes through loadData, so the loading page shows again before
            // the request is repeated.
            loadViewHelper.showError(this::onRetryClick);
        }

        private void onRetryClick(View v) {
            loadData();
        }

        // Registered as the finish callback to stop the pull-to-refresh spinner.
        private void finishLoading() {
            loadViewHelper.finishLoading();
        }
    };

    @SuppressLint("SetTextI18n")
    private void updateTips() {
        // Six is the limit: with 4 members the text reports 4 added and 2 still allowed, and the
        // bottom add area stays visible; at 6 the area is hidden.
        tipsTv.setText("已经添加" + families.size() + "人，还能添加" + (6 - families.size()) + "人");
        bottomLayout.setVisibility(families.size() < 6 ? View.VISIBLE : View.GONE);
    }

    //同步主家庭成员的认证信息
    private void syncLoginUserCertificate() {
        LoginUserVo loginUser = UserSession.getLoginUser();
        for (FamilyVo vo : families) {
            // Takes the first member whose uid equals the session user's id and stops there; if no
            // member matches, the session is left unchanged.
            if (vo.uid == loginUser.id) {
                // The stored user is rewritten, and UpdateCertificatedStatusEvent posted, only when it is
                // already certificated and the server period is null or "2"; the period is then
                // stored as "2".
                if (loginUser.isCertificated() && (vo.certificationValidityPeriod == null || "2".equals(vo.certificationValidityPeriod))) {
                    loginUser.certificationValidityPeriod = "2";
                    UserSession.setLoginUser(loginUser);
                    EventBus.getDefault().post(new UpdateCertificatedStatusEvent());
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the shared request task when the screen is destroyed.
        NetworkTaskUtil.cancel(requestHelper);
    }

    //认证成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCertificateSuccessEvent(CertificateSuccessEvent event) {
        // Every success handler below reloads the list the same way on the main thread, without
        // showing the loading page.
        refreshListener.onRefresh();
    }

    //解绑成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveBindSuccessEvent(RemoveBindSuccessEvent event) {
        refreshListener.onRefresh();
    }

    //添加成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddFamilySuccessEvent(AddFamilySuccessEvent event) {
        refreshListener.onRefresh();
    }

    //修改非home用户信息成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyFamilySuccessEvent(ModifyFamilySuccessEvent event) {
        refreshListener.onRefresh();
    }

    //home用户完善个人信息成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompleteInfoSuccessEvent(CompleteInfoSuccessEvent event) {
        refreshListener.onRefresh();
    }

    //删除他人信息成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteFamilySuccessEvent(DeleteFamilySuccessEvent event) {
        refreshListener.onRefresh();
    }
}
