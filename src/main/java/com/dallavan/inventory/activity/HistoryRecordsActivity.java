/*
 * Lists the selected family member's past hospital stays and opens the cost screen for the tapped
 * stay. Views, the adapter and the loading helper are built first. loadRecords then shows the
 * loading state, creates the one NetworkTask and runs the same refresh listener that
 * pull-to-refresh uses. The response replaces the contents of the records list that the adapter
 * holds. Each row's click passes the family and that stay's record number and code to
 * HistoryZyfyActivity under the keys it injects.
 */
package com.dallavan.inventory.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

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
import com.dallavan.inventory.R;
import com.dallavan.inventory.model.HistoryRecordVo;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/inventory/HistoryRecordsActivity")
public class HistoryRecordsActivity extends BaseActivity {
    /**
     * Filled by ARouter from the "familyVo" extra; row binding and the request read its fields
     * with no null check.
     */
    @Autowired(name = "familyVo")
    FamilyVo family;

    private CommonAdapter<HistoryRecordVo> adapter;
    private NetworkTask httpClient;
    /**
     * The adapter is given this list, so results are copied into it in place and the adapter is
     * notified; assigning a new list would leave the adapter showing the old one.
     */
    private List<HistoryRecordVo> records = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inventory_activity_history_record);
        initViews();
        // Must run after initViews, which creates loadViewHelper and the adapter that this request
        // uses.
        loadRecords();
    }


    private void initViews() {
        // actionbar
        initToolbar(getResString(R.string.inventory_zy_record));
        adapter = new CommonAdapter<HistoryRecordVo>(context, R.layout.inventory_item_history_record, records) {
            @Override
            protected void convert(CommonViewHolder holder, final HistoryRecordVo record, int position) {
                holder.setText(R.id.name_tv, family.realname);
                holder.setText(R.id.zyh_tv, record.inHospitalRecordCode);
                holder.setText(R.id.dept_tv, record.departmentName);
                holder.setText(R.id.in_hos_date_tv, record.inDate);
                holder.setText(R.id.out_hos_date_tv, record.outDate);
                // These extra keys match the @Autowired names in HistoryZyfyActivity; renaming
                // either side leaves its fields null.
                ClickUtil.setOnClick(holder.getConvertView(), v->{
                    ARouter.getInstance().build("/inventory/HistoryZyfyActivity")
                            .withParcelable("familyVo", family)
                            .withString("inHospitalRecordNumber", record.inHospitalRecordNumber)
                            .withString("inHospitalRecordCode", record.inHospitalRecordCode)
                            .navigation();
                });
            }
        };
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // refresh
        SwipeRefreshLayout refreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh and loadRecords both call the same listener, so the query parameters
        // live in one place.
        RefreshLayoutUtil.setup(refreshLayout, refreshListener);
        // view
        loadViewHelper = new LoadViewHelper(refreshLayout);
        // loadViewHelper is not declared here, so it comes from BaseActivity; it must exist before
        // loadRecords calls showLoading.
        loadViewHelper.bindRefreshLayout(refreshLayout);
    }

    /**
     * Reconfigures and runs the shared httpClient each time, so it must not run before loadRecords
     * has created that client.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            httpClient.setUrl("auth/hospitalization/listHospitalizationRecord")
                    .addParameter("hospitalCode", AppConfig.getInstance().getHospitalCode())
                    .addParameter("patientCode", family.patientcode)
                    .addParameter("patientIdentityCardType", family.cardtype)
                    .addParameter("patientIdentityCardNumber", family.idcard)
                    .addParameter("patientName", family.realname)
                    .addParameter("status", "2")
                    .onSuccess((code, data, msg) -> {
                        // A non-empty parse replaces the whole list. A null or empty parse leaves
                        // the earlier rows in records and switches to the empty view.
                        List<HistoryRecordVo> temp = JSON.parseArray(data, HistoryRecordVo.class);
                        if (temp != null && temp.size() > 0) {
                            records.clear();
                            records.addAll(temp);
                            adapter.notifyDataSetChanged();
                            loadViewHelper.showContent();
                        } else {
                            // Inside this lambda, this is the anonymous refresh listener, not the
                            // activity, so the listener itself is what gets passed.
                            loadViewHelper.showEmpty(this);
                        }
                    })
                    .onFail((code, msg) -> {
                        ToastUtil.show(msg);
                        // 404 means there are no records
                        if (code == 404) {
                            loadViewHelper.showContent();
                            loadViewHelper.showEmpty();
                        } else {
                            // Retry goes through loadRecords so the loading state is shown again,
                            // which a plain pull-to-refresh does not do.
                            loadViewHelper.showError(v -> loadRecords());
                        }
                    })
                    .onFinish(() -> loadViewHelper.finishLoading())
                    .execute();
        }
    };

    /**
     * Creates the client lazily and then starts the request through the listener, so one
     * NetworkTask is reused for every reload.
     */
    private void loadRecords() {
        loadViewHelper.showLoading();
        if (httpClient == null) {
            httpClient = new NetworkTask();
        }
        refreshListener.onRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still running, so its callbacks do not touch views after the
        // activity is destroyed.
        NetworkTaskUtil.cancel(httpClient);
    }
}
