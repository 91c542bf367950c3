/*
 * Shows one family member's lab inspection reports in a pull-to-refresh list and opens a detail
 * screen when a row is tapped. The caller supplies source and familyVo. onCreate builds the
 * adapter, the list and the LoadViewHelper. loadData then shows the loading state and runs the
 * same refresh listener that a pull gesture fires. That listener sends one NetworkTask to the
 * inspection report list endpoint; on the reply it fills inspectList and refreshes the adapter, or
 * switches LoadViewHelper to the empty or error state. The task is kept in a field, so it is
 * reused and cancelled in onDestroy.
 */
package com.dallavan.report.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.AppConfig;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.RefreshLayoutUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.report.R;
import com.dallavan.report.model.InspectVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 检验报告列表
 */
@Route(path = "/report/InspectReportActivity")
public class InspectReportActivity extends BaseActivity {

    /**
     * Filled from the route extras of the same name. ReportHomeActivity.openReport puts source as
     * an int and familyVo as a parcelable, and both are sent as request parameters.
     */
    @Autowired(name = "source")
    int source;

    @Autowired(name = "familyVo")
    FamilyVo familyVo;

    /**
     * Backing list shared with the adapter. It is only changed in place (clear, then addAll), so
     * the adapter always keeps the same list reference.
     */
    private List<InspectVo> inspectList = new ArrayList<>();
    private CommonAdapter<InspectVo> adapter;

    private NetworkTask request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity_inspect);
        // Must run before loadData, because it creates the adapter and loadViewHelper that loadData
        // and the refresh callbacks use.
        initViews();
        loadData();
    }

    private void initViews() {
        initToolbar(getResString(R.string.report_inspect_report));

        adapter = new CommonAdapter<InspectVo>(context, R.layout.report_item_common, inspectList) {
            @Override
            protected void convert(CommonViewHolder holder, final InspectVo item, int position) {
                holder.setText(R.id.item_name_tv, item.inspectName);
                holder.setText(R.id.dept_tv, item.departmentName);
                holder.setText(R.id.date_tv, item.getInspectDate());
                // Hides the divider on the last row only. With 3 items, positions 0 and 1 show it
                // and position 2 (3 - 1) does not.
                holder.setVisible(R.id.divider_view, position != inspectList.size() - 1);

                // The item captured for this row and the screen's familyVo go to the detail
                // activity as parcelables.
                ClickUtil.setOnClick(holder.getConvertView(), view -> openDetail(item, view));
            }

            private void openDetail(InspectVo item, View view) {
                ARouter.getInstance()
                        .build("/report/InspectDetailActivity")
                        .withParcelable("inspectVo", item)
                        .withParcelable("familyVo", familyVo)
                        .navigation();
            }
        };
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        RefreshLayoutUtil.setup(swipeRefreshLayout, refreshListener);
        // The helper wraps the refresh layout, so its loading, empty and error states apply to the
        // list area. bindRefreshLayout ties it to the same layout that drives the pull gesture.
        loadViewHelper = new LoadViewHelper(swipeRefreshLayout);
        loadViewHelper.bindRefreshLayout(swipeRefreshLayout);
    }

    private void loadData() {
        loadViewHelper.showLoading();
        // The task is created once and kept. Retries and pull refreshes reuse it, and onDestroy
        // has one task to cancel.
        if (request == null) {
            request = new NetworkTask();
        }
        // Calls the listener directly, so the first load and a pull refresh send the request the
        // same way.
        refreshListener.onRefresh();
    }

    /**
     * Assigned during construction, before onCreate runs, so it is already non-null when initViews
     * hands it to RefreshLayoutUtil. onRefresh relies on request having been created by loadData.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener =
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    request.setUrl("auth/inspectionreport/listInspectionReport")
                            .addParameter("hospitalCode", AppConfig.getInstance().getHospitalCode())
                            .addParameter("source", source)
                            .addParameter("patientCode", familyVo.cardStr)
                            .addParameter("patientIdentityCardType", familyVo.cardtype)
                            .addParameter("patientIdentityCardNumber", familyVo.idcard)
                            .onSuccess((code, data, msg) -> onSuccess(code, data, msg))
                            .onFail((code, message) -> onFailure(code, message))
                            .onFinish(() -> onComplete())
                            .execute();
                }

                private void onSuccess(String code, String data, String msg) {
                    List<InspectVo> list = JSON.parseArray(data, InspectVo.class);
                    // A null or empty parse result leaves inspectList and the adapter untouched.
                    // It only shows the empty view, which is handed this same listener.
                    if (list != null && list.size() > 0) {
                        inspectList.clear();
                        inspectList.addAll(list);
                        adapter.notifyDataSetChanged();
                        loadViewHelper.showContent();
                    } else {
                        loadViewHelper.showEmpty(this);
                    }
                }

                private void onFailure(int code, String message) {
                    ToastUtil.show(message);
                    // A 404 counts as having no reports: the content state and then the empty
                    // view, given the activity's refreshListener (the same object as this in
                    // onSuccess). Any other code shows the error view, whose retry runs loadData,
                    // which shows loading again before refreshing.
                    if (code != 404) {
                        loadViewHelper.showError(v -> onRetry(v));
                    } else {
                        loadViewHelper.showContent();
                        loadViewHelper.showEmpty(InspectReportActivity.this.refreshListener);
                    }
                }

                private void onRetry(View v) {
                    loadData();
                }

                // Tied to the request's onFinish callback rather than to onSuccess or onFailure,
                // so finishLoading is called from a single place.
                private void onComplete() {
                    loadViewHelper.finishLoading();
                }
            };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the one kept task when the activity is destroyed.
        NetworkTaskUtil.cancel(request);
    }
}
