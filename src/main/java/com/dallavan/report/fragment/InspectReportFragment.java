/*
 * Lists a family member's lab inspection reports inside a fragment, with a tap on a row opening
 * the inspection detail screen. source and familyVo come from the fragment arguments in onCreate,
 * and the shared list layout is inflated into the inherited rootView. onActivityCreated wires the
 * adapter and LoadViewHelper and then starts loadData. loadData posts one reused NetworkTask to
 * the inspection report list endpoint. A non-empty result replaces inspectList and refreshes the
 * adapter, an empty one shows the empty state, and a failure shows an error view whose retry
 * reloads. The task is cancelled when the fragment is destroyed.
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
import com.dallavan.report.model.InspectVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 检验报告
 */
@Route(path = "/report/InspectReportFragment")
public class InspectReportFragment extends BaseFragment {

    private int source;
    private FamilyVo family;

    private List<InspectVo> inspectList = new ArrayList<>();
    private CommonAdapter<InspectVo> adapter;

    private NetworkTask request;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, family stays null and source 0, and loadData then dereferences
        // family. Callers must pass familyVo.
        if (getArguments() != null) {
            source = getArguments().getInt("source");
            family = getArguments().getParcelable("familyVo");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored in the inherited rootView, which initRecyclerView uses to find the RecyclerView.
        rootView = inflater.inflate(R.layout.base_fragment_list, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: loadData uses loadViewHelper, which is created here.
        initRecyclerView();
        loadData();
    }

    private void initRecyclerView() {
        adapter = new CommonAdapter<InspectVo>(baseContext, R.layout.report_item_common, inspectList) {
            @Override
            protected void convert(CommonViewHolder holder, final InspectVo item, int position) {
                holder.setText(R.id.item_name_tv, item.inspectName);
                holder.setText(R.id.dept_tv, item.departmentName);
                holder.setText(R.id.date_tv, item.getInspectDate());
                // The divider shows on every row except the last. With 2 items, only position 1 (2
                // - 1) hides it.
                holder.setVisible(R.id.divider_view, position != inspectList.size() - 1);

                ClickUtil.setOnClick(holder.getConvertView(), view -> openDetail(item, view));
            }

            // Passes the row's item and the fragment's family as parcelables to the inspection
            // detail route.
            private void openDetail(InspectVo item, View view) {
                ARouter.getInstance()
                   .build("/report/InspectDetailActivity")
                   .withParcelable("inspectVo", item)
                   .withParcelable("familyVo", family)
                   .navigation();
            }
        };
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(baseContext));
        recyclerView.setAdapter(adapter);
        // The helper wraps the RecyclerView itself, since this fragment has no swipe-refresh
        // layout. The field is inherited from BaseFragment.
        loadViewHelper = new LoadViewHelper(recyclerView);
    }

    private void loadData() {
        loadViewHelper.showLoading();
        // Built once on the first load. Later retries reuse this one task, and onDestroy cancels
        // it.
        if (request == null) {
            request = new NetworkTask();
        }
        request.setUrl("auth/inspectionreport/listInspectionReport")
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
        List<InspectVo> list = JSON.parseArray(data, InspectVo.class);
        // A null or empty parse result does not clear inspectList; only the empty view is shown.
        if (list != null && list.size() > 0) {
            inspectList.clear();
            inspectList.addAll(list);
            adapter.notifyDataSetChanged();
            loadViewHelper.showContent();
        } else {
            loadViewHelper.showEmpty();
        }
    }

    private void onError(int code, String message) {
        ToastUtil.show(message);
        // Unlike the activity, no code is special-cased: every failure shows the error view. Its
        // retry calls loadData, which shows loading again and re-sends the same task.
        loadViewHelper.showError(view -> onRetry(view));
    }

    private void onRetry(View v) {
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the single task this fragment keeps.
        NetworkTaskUtil.cancel(request);
    }
}
