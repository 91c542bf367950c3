/*
 * Shows the costs of one hospital stay: a header with totals, a paged list of cost days, and item
 * details for each day. Page requests go through paymentDateClient; nowPage advances on load-more
 * and page 1 clears the list. Each day starts with an empty costDetail list. Tapping a day fetches
 * its items through paymentClient once, and later taps only expand or collapse it. App bar scroll
 * offsets switch between the large title and a compact bar with matching status-bar colours. Views
 * and adapters must exist before loadFirstPage runs.
 */
package com.dallavan.inventory.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.AppConfig;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.wrapper.LoadMoreWrapper;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.baselib.util.StatusBarUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.inventory.R;
import com.dallavan.inventory.model.HistoryChildVo;
import com.dallavan.inventory.model.HistoryDetailVo;
import com.dallavan.inventory.model.HistoryGroupVo;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/inventory/HistoryZyfyActivity")
public class HistoryZyfyActivity extends BaseActivity implements LoadMoreWrapper.OnLoadMoreListener {
    @Autowired(name = "familyVo")
    FamilyVo family;
    /**
     * Sent to the server in both queries; inHospitalRecordCode is only displayed in the header.
     */
    @Autowired(name = "inHospitalRecordNumber")
    String inHospitalRecordNumber;
    @Autowired(name = "inHospitalRecordCode")
    String inHospitalRecordCode;

    /**
     * Also the end-of-data test: a page with fewer than pageSize days is taken as the last one.
     */
    private int pageSize = 20;
    /**
     * One-based; 1 means the list is being rebuilt, so success clears groups before adding.
     */
    private int nowPage = 1;
    private List<HistoryGroupVo> groups = new ArrayList<>();

    private ActionBar actionBar;
    /**
     * Null until the first offset callback, so the first MIDDLE or COLLAPSED offset always applies
     * its change.
     */
    private AppBarState appBarState;
    private LinearLayout barLayout;
    private TextView titleText;
    private TextView nameText;
    private TextView deptText;
    private TextView totalCostText;
    private TextView barTotalCostText;
    private TextView barNameText;
    private TextView inHospNumText;
    private TextView inHospDateText;
    private LoadMoreWrapper loadMoreAdapter;

    private NetworkTask paymentDateClient;
    private NetworkTask paymentClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inventory_activity_history_zyfy);
        initViews();
        initListeners();
        // initViews must come first because loadFirstPage uses loadMoreAdapter and loadViewHelper,
        // which initViews creates.
        loadFirstPage();
    }

    private void initViews() {
        // actionbar
        initToolbar(getResString(R.string.inventory_zy_cost));
        // views
        assignViews();
        // items
        CommonAdapter<HistoryGroupVo> zyfyAdapter = new CommonAdapter<HistoryGroupVo>(context, R.layout.inventory_item_group, groups) {
            @Override
            protected void convert(CommonViewHolder holder, final HistoryGroupVo group, int position) {
                holder.setText(R.id.item_name_tv, group.costDate);
                holder.setImageResource(R.id.arrow_iv, group.isExpanded ? R.drawable.inventory_arrow_close : R.drawable.inventory_arrow_open);
                holder.setVisible(R.id.child_rv, group.isExpanded);
                // A new child adapter is built on every bind over the group's own costDetail list,
                // so details added to that list show up after the outer adapter is notified.
                CommonAdapter<HistoryChildVo> childAdapter = new CommonAdapter<HistoryChildVo>(context, R.layout.inventory_item_child, group.costDetail) {

                    @Override
                    protected void convert(CommonViewHolder holder, HistoryChildVo child, int position) {
                        holder.setText(R.id.detail_name_tv, child.itemName);
                        holder.setText(R.id.number_tv, child.getNumber());
                        TextView amountTv = holder.getView(R.id.detail_amount_tv);
                        amountTv.setText(PriceUtil.format(child.itemTotalFee, 12, 16));
                    }
                };
                RecyclerView recyclerView = holder.getView(R.id.child_rv);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setAdapter(childAdapter);
                // With nested scrolling off, the inner list passes scroll to the outer list
                // instead of scrolling on its own.
                recyclerView.setNestedScrollingEnabled(false);
                holder.getConvertView().setOnClickListener(v -> {
                    // An empty costDetail means the details were never fetched, so the tap fetches
                    // them instead of toggling. A day that came back empty stays empty and fetches
                    // again on the next tap.
                    if (group.costDetail.size() > 0) {
                        group.isExpanded = !group.isExpanded;
                        if (loadMoreAdapter != null) {
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    } else {
                        loadDailyDetail(group);
                    }
                });
            }
        };
        // loadmore
        loadMoreAdapter = new LoadMoreWrapper(zyfyAdapter);
        loadMoreAdapter.setOnLoadMoreListener(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(loadMoreAdapter);
        recyclerView.setNestedScrollingEnabled(false);
        // view
        loadViewHelper = new LoadViewHelper(findViewById(R.id.load_layout));
    }

    @Override
    public void onLoadMore() {
        // The page number advances before the request, so loadPage sends the next page, for
        // example 2 after the first page.
        nowPage++;
        loadPage();
    }

    private void loadDailyDetail(HistoryGroupVo group) {
        showLoading("查询中...");
        if (paymentClient == null) {
            paymentClient = new NetworkTask();
        }
        // Success appends the items and flips isExpanded, which opens a collapsed day. The dialog
        // from showLoading is closed in onFinish whether the call succeeds or fails.
        paymentClient.setUrl("auth/hospitalization/listHospitalizationPayment")
                .addParameter("hospitalCode", AppConfig.getInstance().getHospitalCode())
                .addParameter("inHospitalRecordNumber", inHospitalRecordNumber)
                .addParameter("costDate", group.costDate)
                .onSuccess((code, data, msg) -> {
                    List<HistoryChildVo> temp = JSON.parseArray(data, HistoryChildVo.class);
                    if (temp != null && temp.size() > 0) {
                        group.costDetail.addAll(temp);
                        group.isExpanded = !group.isExpanded;
                        loadMoreAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.show("未查询到费用详情");
                    }
                })
                .onFail(new NetworkTask.OnFailListener() {
                    @Override
                    public void onFail(int code, String msg) {
                        ToastUtil.show(msg);
                    }
                })
                .onFinish(this::dismissLoadingDialog)
                .execute();
    }

    private void initListeners() {
        // bar返回键
        findViewById(R.id.bar_back_iv).setOnClickListener(this::onBackClick);
        // actionbar
        initActionBar();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void initActionBar() {
        actionBar = getSupportActionBar();
        // showExpandedBar and showCollapsedBar dereference actionBar; this assert only checks when
        // assertions are enabled.
        assert actionBar != null;
        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(this::onOffsetChanged);
    }

    public enum AppBarState {EXPANDED, COLLAPSED, MIDDLE}

    /**
     * Offsets run from 0 down to minus the scroll range. With a range of 300: 0 gives EXPANDED and
     * reapplies the expanded look each time, -300 switches to COLLAPSED once, and -150 gives
     * MIDDLE, restoring the expanded look only when coming from COLLAPSED.
     */
    private void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == 0) {
            showExpandedBar();
            appBarState = AppBarState.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (appBarState != AppBarState.COLLAPSED) {
                showCollapsedBar();
                appBarState = AppBarState.COLLAPSED;
            }
        } else {
            if (appBarState != AppBarState.MIDDLE) {
                if (appBarState == AppBarState.COLLAPSED) showExpandedBar();
                appBarState = AppBarState.MIDDLE;
            }
        }
    }

    private void showExpandedBar() {
        titleText.setVisibility(View.VISIBLE);
        barLayout.setVisibility(View.GONE);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Window.setStatusBarColor exists from API 21; this strict check applies the colours only
        // above LOLLIPOP.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.white));
            StatusBarUtil.setLightMode(getWindow());
        }
    }

    private void showCollapsedBar() {
        titleText.setVisibility(View.GONE);
        barLayout.setVisibility(View.VISIBLE);
        actionBar.setDisplayHomeAsUpEnabled(false);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.main));
            StatusBarUtil.setDarkMode(getWindow());
        }
    }

    /* http */

    private void loadFirstPage() {
        // Full-screen loading is shown only for this path; resetLoadMore clears an earlier end
        // state so load-more can fire again.
        loadViewHelper.showLoading("住院费用查询中...");
        if (paymentDateClient == null) {
            paymentDateClient = new NetworkTask();
        }
        loadMoreAdapter.resetLoadMore();
        loadPage();
    }

    /**
     * The response is an array, and only its first element is used: it fills the header and
     * supplies dailyList as the day groups for this page.
     */
    public void loadPage() {
        paymentDateClient.setUrl("auth/hospitalization/listHospitalizationPaymentDate")
                .addParameter("hospitalCode", AppConfig.getInstance().getHospitalCode())
                .addParameter("patientCode", family.patientcode)
                .addParameter("patientIdentityCardType", family.cardtype)
                .addParameter("patientIdentityCardNumber", family.idcard)
                .addParameter("inHospitalRecordNumber", inHospitalRecordNumber)
                .addParameter("pageNo", nowPage)
                .addParameter("pageSize", pageSize)
                .onSuccess((code, data, msg) -> {
                    if (nowPage == 1) groups.clear();
                    loadViewHelper.showContent();
                    List<HistoryDetailVo> temp = JSON.parseArray(data, HistoryDetailVo.class);
                    if (temp != null && temp.size() > 0) {
                        HistoryDetailVo first = temp.get(0);
                        bindHeader(first);
                        List<HistoryGroupVo> groupTemp = first.dailyList;
                        if (groupTemp != null && groupTemp.size() > 0) {
                            for (HistoryGroupVo g : groupTemp) {
                                // Each group gets its own empty details list, which the row click
                                // treats as not yet loaded.
                                g.costDetail = new ArrayList<>();
                            }
                            groups.addAll(groupTemp);
                            loadMoreAdapter.notifyDataSetChanged();

                            // For example, 7 days with pageSize 20 ends load-more after appending;
                            // exactly 20 leaves it open, and an empty next page then ends it.
                            if (groupTemp.size() < pageSize) {
                                ToastUtil.show("已加载全部");
                                loadMoreAdapter.loadMoreEnd();
                            }
                        } else {
                            if (nowPage == 1) {
                                loadViewHelper.showEmpty();
                            } else {
                                ToastUtil.show("已加载全部");
                                loadMoreAdapter.loadMoreEnd();
                            }
                        }
                    } else {
                        // A null or empty response array after page 1 means no more data; on page
                        // 1 it is shown as an error with reload.
                        if (nowPage > 1) {
                            ToastUtil.show("已加载全部");
                            loadMoreAdapter.loadMoreEnd();
                        } else {
                            loadViewHelper.showError(this::onReloadClick);
                        }
                    }
                })
                .onFail((code, msg) -> {
                    ToastUtil.show(msg);
                    // As in HistoryRecordsActivity, a 404 means there is nothing to show rather
                    // than a failure.
                    if (code == 404) {
                        loadViewHelper.showContent();
                        loadViewHelper.showEmpty();
                    } else {
                        loadViewHelper.showError(this::onRetryClick);
                    }
                })
                .onFinish(this::hideLoading)
                .execute();
    }


    private void onReloadClick(View view) {
        loadFirstPage();
    }

    private void onRetryClick(View view) {
        loadFirstPage();
    }

    /**
     * Only the full-screen helper is finished here; loadDailyDetail uses the loading dialog
     * instead.
     */
    private void hideLoading() {
        loadViewHelper.finishLoading();
    }


    /**
     * Runs on every successful page with that page's first element, so the header shows the latest
     * response. The total goes to both the expanded header and the compact bar.
     */
    private void bindHeader(HistoryDetailVo data) {
        nameText.setText(family.realname);
        barNameText.setText(family.realname);
        deptText.setText(data.departmentName);
        totalCostText.setText(PriceUtil.formatPrice(data.totalFee));
        barTotalCostText.setText(PriceUtil.formatPrice(data.totalFee));
        inHospNumText.setText(inHospitalRecordCode);
        // Keeps only the date part of an in-date formatted as "yyyy-MM-dd HH:mm:ss".
        inHospDateText.setText(DateUtil.format(data.inDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
    }

    /**
     * Must run before bindHeader and the bar switches, which use these fields.
     */
    private void assignViews() {
        barLayout = findViewById(R.id.bar_layout);
        titleText = findViewById(R.id.title_tv);
        nameText = findViewById(R.id.name_tv);
        deptText = findViewById(R.id.dept_tv);
        totalCostText = findViewById(R.id.total_cost_tv);
        barTotalCostText = findViewById(R.id.bar_total_cost_tv);
        barNameText = findViewById(R.id.bar_name_tv);
        inHospNumText = findViewById(R.id.in_hosp_num_tv);
        inHospDateText = findViewById(R.id.in_hosp_date_tv);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels both clients so no callback touches views after the activity is destroyed.
        NetworkTaskUtil.cancel(paymentDateClient);
        NetworkTaskUtil.cancel(paymentClient);
    }
}
