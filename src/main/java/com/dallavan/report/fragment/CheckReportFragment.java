/*
 * Lists a family member's check reports inside a fragment and opens a detail screen when a row is
 * tapped. onCreate reads source and familyVo from the arguments, and onCreateView inflates the
 * shared list layout into the inherited rootView. onActivityCreated builds the adapter and
 * LoadViewHelper before the first load. loadData sends one NetworkTask to the check report list
 * endpoint. Its success and failure callbacks fill checkList or switch LoadViewHelper to the empty
 * or error state, and the error view's retry calls loadData again. There is no pull-to-refresh
 * here, and the kept task is cancelled in onDestroy.
 */
package com.dallavan.report.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.AppConfig;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.fragment.BaseFragment;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.report.R;
import com.dallavan.report.model.CheckVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 医技报告
 */
@Route(path = "/report/CheckReportFragment")
public class CheckReportFragment extends BaseFragment {

    private int source;
    private FamilyVo family;

    private List<CheckVo> checkList = new ArrayList<>();
    private CommonAdapter<CheckVo> adapter;

    private NetworkTask request;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, source stays 0 and family stays null. loadData reads family's fields,
        // so a familyVo argument is required.
        if (getArguments() != null) {
            source = getArguments().getInt("source");
            family = getArguments().getParcelable("familyVo");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is the inherited field that initRecyclerView later searches for the list.
        rootView = inflater.inflate(R.layout.base_fragment_list, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter and loadViewHelper must exist before loadData, which shows the loading state
        // first.
        initRecyclerView();
        loadData();
    }

    private void initRecyclerView() {
        adapter = new CommonAdapter<CheckVo>(baseContext, R.layout.report_item_common, checkList) {
            @Override
            protected void convert(CommonViewHolder holder, final CheckVo item, int position) {
                holder.setText(R.id.item_name_tv, item.checkName);
                holder.setText(R.id.dept_tv, item.departmentName);
                holder.setText(R.id.date_tv, item.getCheckDate());
                // Only the last row hides its divider. For 4 items, position 3 equals 4 - 1, so
                // only that row's divider is hidden.
                holder.setVisible(R.id.divider_view, position != checkList.size() - 1);

                ClickUtil.setOnClick(holder.getConvertView(), view -> openDetail(item, view));
            }

            // Sends the tapped report together with the fragment's family to the check detail
            // route.
            private void openDetail(CheckVo item, View view) {
                ARouter.getInstance()
                   .build("/report/CheckDetailActivity")
                   .withParcelable("checkVo", item)
                   .withParcelable("familyVo", family)
                   .navigation();
            }
        };
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(baseContext));
        recyclerView.setAdapter(adapter);
        // Here the helper wraps the RecyclerView itself, because this fragment has no refresh
        // layout. loadViewHelper is an inherited field.
        loadViewHelper = new LoadViewHelper(recyclerView);
    }

    private void loadData() {
        loadViewHelper.showLoading();
        // Created on the first load and kept, so each retry reuses the same task and onDestroy
        // cancels it.
        if (request == null) {
            request = new NetworkTask();
        }
        request.setUrl("auth/checkreport/listCheckReport")
                .addParameter("hospitalCode", AppConfig.getInstance().getHospitalCode())
                .addParameter("patientMedicalCardType", "")
                .addParameter("patientMedicalCardNumber", "")
                .addParameter("source", source)
                .addParameter("patientCode", family.cardStr)
                .addParameter("patientIdentityCardType", family.cardtype)
                .addParameter("patientIdentityCardNumber", family.idcard)
                .onSuccess((code, data, msg) -> onSuccess(code, data, msg))
                .onFail((code, message) -> onError(code, message))
                .execute();
    }

    private void onSuccess(String code, String data, String msg) {
        List<CheckVo> list = JSON.parseArray(data, CheckVo.class);
        // If the parse yields null or no items, checkList keeps whatever it held before and only
        // the empty view is shown.
        if (list != null && list.size() > 0) {
            checkList.clear();
            checkList.addAll(list);
            adapter.notifyDataSetChanged();
            loadViewHelper.showContent();
        } else {
            loadViewHelper.showEmpty();
        }
    }

    private void onError(int code, String message) {
        ToastUtil.show(message);
        // Every failure code, with no special case, gets a toast and the error view. The retry
        // goes back through loadData, so the loading state shows again before the task is re-sent.
        loadViewHelper.showError(view -> onRetry(view));
    }

    private void onRetry(View v) {
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the one task kept for this fragment.
        NetworkTaskUtil.cancel(request);
    }
}
