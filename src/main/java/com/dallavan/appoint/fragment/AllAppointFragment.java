/*
 * Shows a pull-to-refresh list of appointment records fetched from
 * auth/appointment/listAppointmentWait with visitStatus 2 for the configured hospital.
 * onActivityCreated builds the adapter and views, then loadData shows the loading state, creates
 * the NetworkTask on first use and runs the same refreshListener that a swipe triggers. The
 * success callback refills the records list shared with the adapter, while an empty result or a
 * failure switches loadViewHelper to its empty or error view with a retry action. Tapping a row,
 * its pay button or its cancel button opens another screen through ARouter with the record as a
 * Parcelable, and onDestroy cancels the request task.
 */
package com.dallavan.appoint.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.AppointRecordVo;
import com.dallavan.baselib.AppConfig;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.fragment.BaseFragment;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.RefreshLayoutUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;

import java.util.ArrayList;
import java.util.List;

public class AllAppointFragment extends BaseFragment {

    /**
     * Same list instance the adapter renders, so it is refilled in place with clear and addAll;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private List<AppointRecordVo> records = new ArrayList<>();
    private CommonAdapter<AppointRecordVo> adapter;
    /**
     * Null until the first loadData call creates it; refresh relies on that null check, and the
     * one task is reused for every reload and cancelled in onDestroy.
     */
    private NetworkTask requestClient;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is inherited from BaseFragment and read later by initViews to find the refresh
        // layout and the list.
        rootView = inflater.inflate(R.layout.appoint_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run before loadData, because loadData calls loadViewHelper, which
        // initViews creates.
        initViews();
        loadData();
    }

    private void initViews() {
        // convert runs for each row being bound, so the listeners set below capture that row's vo.
        adapter = new CommonAdapter<AppointRecordVo>(baseContext, R.layout.appoint_item_record, records) {

            @Override
            protected void convert(CommonViewHolder holder, AppointRecordVo vo, int position) {
                // The pay button is shown only when payStatus is 1, the same value getPayStatusStr
                // renders as unpaid.
                holder.setText(R.id.name_tv, vo.getNameCardStr())
                        .setText(R.id.status_tv, vo.getOrderStatus(context))
                        .setText(R.id.dept_tv, vo.departmentName)
                        .setText(R.id.doc_tv, vo.doctorName)
                        .setText(R.id.time_tv, vo.getDiagnoseTime())
                        .setText(R.id.price_tv, vo.regFee + "元")
                        .setText(R.id.pay_status_tv, vo.getPayStatusStr(context))
                        .setVisible(R.id.pay_tv, vo.payStatus == 1)
                        .setOnClickListener(R.id.pay_tv, v -> openPayPage(vo, v));

                // A tap anywhere on the row opens the detail screen for that record.
                ClickUtil.setOnClick(holder.getConvertView(), v -> openDetailPage(vo, v));

                // Cancelling is offered for booked (1) and registered (4) appointments
                holder.setVisible(R.id.cancel_appoint_tv, vo.orderStatus == 1 || vo.orderStatus == 4);
                ClickUtil.setOnClick(holder.getView(R.id.cancel_appoint_tv), v -> openCancelPage(vo, v));
            }

            // Each of the three screens receives the whole record under the key appointRecordVo,
            // rebuilt on the other side through AppointRecordVo.CREATOR.
            private void openPayPage(AppointRecordVo vo, View v) {
                ARouter.getInstance()
                        .build("/appoint/AppointPayActivity")
                        .withParcelable("appointRecordVo", vo)
                        .navigation();
            }

            private void openDetailPage(AppointRecordVo vo, View v) {
                ARouter.getInstance()
                        .build("/appoint/AppointRecordDetailActivity")
                        .withParcelable("appointRecordVo", vo)
                        .navigation();
            }

            private void openCancelPage(AppointRecordVo vo, View v) {
                ARouter.getInstance()
                        .build("/appoint/CancelAppointActivity")
                        .withParcelable("appointRecordVo", vo)
                        .navigation();
            }
        };

        // These lookups need rootView, which onCreateView has set before onActivityCreated runs in
        // the fragment lifecycle.
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(baseContext));
        recyclerView.setAdapter(adapter);

        // Pull-to-refresh is wired to refreshListener, so a swipe reloads without calling
        // showLoading.
        RefreshLayoutUtil.setup(swipeRefreshLayout, refreshListener);

        // loadViewHelper is built around the refresh layout and drives the loading, content, empty
        // and error states used by the request callbacks.
        loadViewHelper = new LoadViewHelper(swipeRefreshLayout);
        loadViewHelper.bindRefreshLayout(swipeRefreshLayout);
    }

    /**
     * Created with the fragment, before requestClient exists, so calling onRefresh before loadData
     * would throw a NullPointerException on requestClient; refresh guards against that.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // visitStatus 2 is what separates this list from DjzFragment, which sends the same
            // request with visitStatus 1; patientCode is sent empty.
            requestClient.setUrl("auth/appointment/listAppointmentWait")
                    .addParameter("hospitalCode", AppConfig.getInstance().getHospitalCode())
                    .addParameter("patientCode", "")
                    .addParameter("visitStatus", 2)
                    .addParameter("outpatientTpye", 1)
                    .onSuccess((code, json, message) -> {
                        // A null parse result and an empty array both fall to the empty branch.
                        List<AppointRecordVo> recordList = JSON.parseArray(json, AppointRecordVo.class);
                        if (recordList != null && recordList.size() > 0) {
                            // Clearing happens only when new rows arrived; an empty result leaves
                            // the previous records in the adapter behind the empty view.
                            records.clear();
                            records.addAll(recordList);
                            adapter.notifyDataSetChanged();

                            loadViewHelper.showContent();
                        } else {
                            // Retry from the empty view calls refreshListener directly, without
                            // the loading state, while retry from the error view below goes
                            // through loadData and shows it.
                            loadViewHelper.showEmpty(refreshListener);
                        }
                    })
                    .onFail((code, message) -> {
                        ToastUtil.show(message);
                        loadViewHelper.showError(v -> loadData());
                    })
                    .onFinish(() -> loadViewHelper.finishLoading())
                    .execute();
        }
    };

    public void loadData() {
        loadViewHelper.showLoading();
        // Lazy creation means the first loadData call, made from onActivityCreated, is what makes
        // refresh usable.
        if (requestClient == null) {
            requestClient = new NetworkTask();
        }
        refreshListener.onRefresh();
    }

    /**
     * Reloads without showing the loading state. Does nothing before loadData has created
     * requestClient.
     */
    public void refresh() {
        if (requestClient == null) return;
        refreshListener.onRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the shared task whose callbacks touch loadViewHelper and the adapter.
        NetworkTaskUtil.cancel(requestClient);
    }
}
