/*
 * Lists check reports for one family member. The request sends the configured hospital, a source
 * value, and the member's card data, with source and family member both supplied through the
 * router. Loading, refresh, retry and cancellation follow the same pattern: loadData creates the
 * shared NetworkTask and fires the refresh listener, which refills checkList in place. Tapping a
 * row opens CheckDetailActivity with the tapped CheckVo and the same FamilyVo as parcelables.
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
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.RefreshLayoutUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.report.R;
import com.dallavan.report.model.CheckVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 检查报告列表界面
 *
 */
@Route(path = "/report/CheckReportActivity")
public class CheckReportActivity extends BaseActivity {
    /**
     * Created once in loadData and reused by every refresh. onRefresh uses it without a null
     * check.
     */
    private NetworkTask request;
    private List<CheckVo> checkList = new ArrayList<>();
    private CommonAdapter<CheckVo> adapter;
    /**
     * Injected by the router and sent unchanged as the source request parameter.
     */
    @Autowired(name = "source")
    int source;
    @Autowired(name = "familyVo")
    FamilyVo familyVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity_check);
        initViews();
        loadData();
    }

    private void initViews() {
        initToolbar(getResString(R.string.report_check_report));
        adapter = new CommonAdapter<CheckVo>(context, R.layout.report_item_common, checkList) {
            @Override
            protected void convert(CommonViewHolder holder, CheckVo item, int position) {
                holder.setText(R.id.item_name_tv, item.checkName);
                holder.setText(R.id.dept_tv, item.departmentName);
                holder.setText(R.id.date_tv, item.getCheckDate());
                // Hides the divider on the last row only. For example, with three items, positions
                // 0 and 1 show it and position 2 hides it.
                holder.setVisible(R.id.divider_view,position!=checkList.size()-1);
                // The click handler captures this row's item, so each row opens its own report.
                ClickUtil.setOnClick(holder.getConvertView(), v -> openDetail(item,v));
            }

            private void openDetail(CheckVo vo, View v) {
                // The keys checkVo and familyVo must match the @Autowired names in
                // CheckDetailActivity, or that screen receives nothing for them.
                ARouter.getInstance().build("/report/CheckDetailActivity")
                        .withParcelable("checkVo", vo)
                        .withParcelable("familyVo", familyVo).navigation();
            }
        };
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        SwipeRefreshLayout swipe = findViewById(R.id.swipeRefreshLayout);
        RefreshLayoutUtil.setup(swipe, refreshListener);
        loadViewHelper = new LoadViewHelper(swipe);
        loadViewHelper.bindRefreshLayout(swipe);
    }

    private void loadData() {
        loadViewHelper.showLoading();
        if (request == null) request = new NetworkTask();
        refreshListener.onRefresh();
    }


    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Sends the hospital code, source, the member's card string as patientCode, and the
            // card type and ID number.
            request.setUrl("auth/checkreport/listCheckReport")
                    .addParameter("hospitalCode", AppConfig.getInstance().getHospitalCode())
                    .addParameter("source", source)
                    .addParameter("patientCode", familyVo.cardStr)
                    .addParameter("patientIdentityCardType", familyVo.cardtype)
                    .addParameter("patientIdentityCardNumber", familyVo.idcard)
                    .onSuccess(this::handleResult)
                    .onFail(this::handleError)
                    .onFinish(this::onComplete)
                    .execute();
        }

        private void handleResult(String code, String data, String msg) {
            List<CheckVo> checks = JSON.parseArray(data, CheckVo.class);
            // A null or empty result shows the empty layout and leaves checkList as it was.
            if (checks == null || checks.size() <= 0) {
                loadViewHelper.showEmpty(this);
            } else {
                checkList.clear();
                checkList.addAll(checks);
                adapter.notifyDataSetChanged();
                loadViewHelper.showContent();
            }
        }

        private void handleError(int errorCode, String error) {
            ToastUtil.show(error);
            // A 404 is treated as having no reports. The helper switches to content and then to
            // the empty layout, while any other error code shows the retry layout. The toast
            // appears in both cases.
            if (errorCode == 404) {
                loadViewHelper.showContent();
                loadViewHelper.showEmpty(this);
            }else{
                loadViewHelper.showError(this::retry);
            }
        }

        private void retry(View v) {
            loadData();
        }

        private void onComplete() {
            loadViewHelper.finishLoading();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the shared request as the activity is destroyed.
        NetworkTaskUtil.cancel(request);
    }
}
