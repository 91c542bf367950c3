/*
 * Shows a family member's paid charges under one of three filter tabs, and the member's first bus
 * card number as a code image. A refresh sends the current diaStatus and a fixed outpatientType,
 * and the result is flattened into items as a header row followed by that group's cost rows.
 * Refreshes come from a swipe, a retry, a filter click, or lazyLoad once the view exists, is
 * visible and needLoad is set. setFamily switches the member and redraws the code image when the
 * views exist.
 */
package com.dallavan.pay.fragment;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.AppConfig;
import com.dallavan.baselib.fragment.BaseLazyLoadFragment;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.CodeUtil;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.util.RefreshLayoutUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.pay.R;
import com.dallavan.pay.adapter.PayedAdapter;
import com.dallavan.pay.model.PayedAdapterVo;
import com.dallavan.pay.model.PayedVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 已缴费
 */
public class PayedFragment extends BaseLazyLoadFragment {
    private TextView allTv, todayTv, unExecutedTv, qrCodeTv;
    private ImageView qrCodeIv;
    private RecyclerView recyclerView;

    private FamilyVo family;
    private NetworkTask busRequest;
    private PayedAdapter adapter;
    /**
     * The flat row list is refilled in place by fillItems, because this is the list handed to
     * PayedAdapter.
     */
    private List<PayedAdapterVo> items = new ArrayList<>();
    /**
     * The click handlers set diaStatus to "3" for all, "1" for today and "2" for unexecuted;
     * outpatientType is never changed.
     */
    private String diaStatus = "3", outpatientType = "1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // loadBusCard reads family in onViewCreated, so family must be non-null by then.
            family = getArguments().getParcelable("familyVo");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pay_fragment_payed, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        bindTabListeners();
        // loadBusCard also creates busRequest, which every refresh uses.
        loadBusCard();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        allTv = rootView.findViewById(R.id.all_tv);
        todayTv = rootView.findViewById(R.id.today_tv);
        unExecutedTv = rootView.findViewById(R.id.un_executed_tv);
        qrCodeIv = rootView.findViewById(R.id.qr_code_iv);
        qrCodeTv = rootView.findViewById(R.id.qr_code_tv);
        initRecyclerView();
    }

    private void initRecyclerView() {
        adapter = new PayedAdapter(baseContext, items);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(baseContext));
        recyclerView.setAdapter(adapter);
        SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        RefreshLayoutUtil.setup(swipeRefreshLayout, refreshListener);
        loadViewHelper = new LoadViewHelper(swipeRefreshLayout);
        loadViewHelper.bindRefreshLayout(swipeRefreshLayout);
    }

    /**
     * 绑定Tab事件
     */
    private void bindTabListeners() {
        ClickUtil.setOnClick(allTv, view -> onAllClick(view));
        ClickUtil.setOnClick(todayTv, view -> onTodayClick(view));
        ClickUtil.setOnClick(unExecutedTv, view -> onUnExecutedClick(view));
    }

    private void onAllClick(View v) {
        // Each filter click restyles the tabs, sets the status and reloads right away, bypassing
        // the lazyLoad check.
        resetTabStyles();
        selectTabStyle(allTv);
        diaStatus = "3";
        refreshListener.onRefresh();
    }

    private void onTodayClick(View v) {
        resetTabStyles();
        selectTabStyle(todayTv);
        diaStatus = "1";
        refreshListener.onRefresh();
    }

    private void onUnExecutedClick(View v) {
        resetTabStyles();
        selectTabStyle(unExecutedTv);
        diaStatus = "2";
        refreshListener.onRefresh();
    }

    private void selectTabStyle(TextView tv) {
        tv.setTextSize(14);
        tv.setTextColor(ContextCompat.getColor(baseContext, R.color.main));
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    private void resetTabStyles() {
        // All three tabs go back to 12sp, the secondary colour and normal weight; selectTabStyle
        // then raises one of them to 14sp, the main colour and bold.
        allTv.setTextSize(12);
        todayTv.setTextSize(12);
        unExecutedTv.setTextSize(12);
        allTv.setTextColor(ContextCompat.getColor(baseContext, R.color.text_secondary));
        todayTv.setTextColor(ContextCompat.getColor(baseContext, R.color.text_secondary));
        unExecutedTv.setTextColor(ContextCompat.getColor(baseContext, R.color.text_secondary));
        allTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        todayTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        unExecutedTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    private void loadBusCard() {
        if (busRequest == null) {
            busRequest = new NetworkTask();
        }
        // Only the first bus card is shown; with no cards, the image is left as it is.
        if (family.listHisBusCard != null && family.listHisBusCard.size() > 0) {
            showQrCode(family.listHisBusCard.get(0).patientBusCardNumber);
        }
    }

    /**
     * 整理为列表数据：每组先加表头，再加其费用明细
     *
     * @param list
     */
    private void fillItems(List<PayedVo> list) {
        items.clear();
        if (list != null && list.size() > 0) {
            // Sorts the parsed list in place using PayedVo's own ordering.
            Collections.sort(list);
            for (PayedVo payedVo : list) {
                // Groups with no costs are left out, header included. For example, groups with 2
                // and 1 costs give 5 rows: header, cost, cost(last), header, cost(last).
                if (payedVo.costList != null && payedVo.costList.size() > 0) {
                    items.add(new PayedAdapterVo(payedVo, true));
                    int size = payedVo.costList.size();
                    for (int i = 0; i < size; i++) {
                        if (i == size - 1) {
                            // Only the final cost of each group is marked last.
                            payedVo.costList.get(i).setLast(true);
                        }
                        items.add(new PayedAdapterVo(payedVo.costList.get(i), false));
                    }
                }
            }
        }
    }

    /**
     * 根据卡号生成码图并显示
     *
     * @param busCard 卡号
     */
    public void showQrCode(String busCard) {
        // Encodes the card number into a bitmap sized from the dp_300 and dp_60 dimensions. This
        // needs initViews to have run, since qrCodeIv must be set.
        Bitmap qrCode = CodeUtil.createCodeBitmap(
                getContext(),
                busCard,
                DimenUtil.getDimen(R.dimen.dp_300),
                DimenUtil.getDimen(R.dimen.dp_60),
                false);
        qrCodeIv.setImageBitmap(qrCode);
        qrCodeTv.setText(busCard);
    }

    public void setFamily(FamilyVo family) {
        this.family = family;
        needLoad = true;
        // Before the view exists the image is skipped, and loadBusCard draws it in onViewCreated
        // instead.
        if (qrCodeIv != null && this.family.listHisBusCard != null && this.family.listHisBusCard.size() > 0) {
            showQrCode(this.family.listHisBusCard.get(0).patientBusCardNumber);
        }
        lazyLoad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkTaskUtil.cancel(busRequest);
    }

    // 视图已创建、对用户可见且需要加载时才刷新
    @Override
    protected void lazyLoad() {
        // needLoad is cleared after starting the refresh, so only setFamily triggers the next lazy
        // reload.
        if (isViewCreated && isUserVisible && needLoad) {
            refreshListener.onRefresh();
            needLoad = false;
        }
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadViewHelper.showLoading();
            busRequest
                    .setUrl("auth/diagnosispayment/listPaymented")
                    .addParameter("hospitalCode", AppConfig.getInstance().getHospitalCode())
                    .addParameter("patientCode", family.cardStr)
                    .addParameter("diaStatus", diaStatus)
                    .addParameter("outpatientTpye", outpatientType)
                    .onSuccess((code, data, msg) -> handleList(code, data, msg))
                    .onFail((code, msg) -> handleError(code, msg))
                    .onFinish(new NetworkTask.OnFinishListener() {
                        @Override
                        public void onFinish() {
                            loadViewHelper.finishLoading();
                        }
                    })
                    .execute();
        }

        private void handleList(String code, String data, String msg) {
            // fillItems accepts a null parse result and leaves items empty.
            List<PayedVo> result = JSON.parseArray(data, PayedVo.class);
            fillItems(result);
            loadViewHelper.showContent();
            if (items.size() > 0) {
                // Jumps back to the top, since a new filter or refresh replaces every row.
                recyclerView.scrollToPosition(0);
                adapter.notifyDataSetChanged();
            } else {
                loadViewHelper.showEmpty(refreshListener);
            }

        }

        private void handleError(int code, String msg) {
            // A 404 is treated as no data and shows the empty state. Other codes show the error
            // state, whose retry goes through handleRetry to run onRefresh again.
            if (code != 404) {
                loadViewHelper.showError(view -> {
                    handleRetry(view);
                });
            } else {
                loadViewHelper.showContent();
                loadViewHelper.showEmpty(refreshListener);
            }
            ToastUtil.show(msg);
        }

        private void handleRetry(View v) {
            onRefresh();
        }
    };
}
