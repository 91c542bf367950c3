/*
 * Shows a paged list of a patient's hospital prepayment records. onCreate fills the header from
 * the injected family member and record code, builds the list, and starts the first load.
 * Pull-to-refresh resets to page 1, and reaching the end of the list increments pageNo through the
 * load-more wrapper. Both paths call requestRecords with the shared pageNo. A successful page 1
 * replaces the rows, later pages append, and a page shorter than pageSize stops further loading.
 */
package com.dallavan.prepay.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.baselib.util.RefreshLayoutUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.prepay.R;
import com.dallavan.prepay.model.RecordDetailVo;
import com.dallavan.prepay.model.RecordVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 住院预充值缴费记录界面
 */
@Route(path = "/prepay/PrePayRecordActivity")
public class PrePayRecordActivity extends BaseActivity implements LoadMoreWrapper.OnLoadMoreListener {

    /**
     * The key matches the string extra PrepayHomeActivity attaches when it opens this screen; here
     * it is only shown in the header.
     */
    @Autowired(name = "inHospitalRecordCode")
    String inHospitalRecordCode;
    /**
     * Same key PrepayHomeActivity uses for its parcelable; its card type and number identify the
     * patient in every page request.
     */
    @Autowired(name = "familyVo")
    FamilyVo familyVo;

    private LoadMoreWrapper adapter;
    private NetworkTask request;

    /**
     * One-based page counter read by requestRecords at request time; refresh sets it back to 1.
     */
    private int pageNo = 1;
    /**
     * Also the end-of-list threshold: a page returning fewer than 10 records is treated as the
     * last one.
     */
    private int pageSize = 10;

    /**
     * The item adapter holds this same list, so rows change by mutating it and then notifying the
     * wrapper.
     */
    private List<RecordDetailVo> records = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prepay_activity_record);
        initView();
        // refresh must come after initView, because it uses loadViewHelper, which is created in
        // initRecyclerView.
        refresh();
    }

    private void initView() {
        initToolbar(getResString(R.string.prepay_prepay_record));
        TextView nameTv = findViewById(R.id.name_tv);
        TextView zyhTv = findViewById(R.id.zyh_tv);
        nameTv.setText(familyVo.realname);
        zyhTv.setText(inHospitalRecordCode);

        initRecyclerView();
    }

    private void initRecyclerView() {
        CommonAdapter<RecordDetailVo> itemAdapter = new CommonAdapter<RecordDetailVo>(context, R.layout.prepay_item_record, records) {
            @Override
            protected void convert(CommonViewHolder helper, RecordDetailVo item, int position) {
                helper.setText(R.id.pay_type_tv, item.paymentChannel);
                helper.setText(R.id.pay_time_tv, item.getPayTime());
                ((TextView) helper.getView(R.id.amount_tv)).setText(PriceUtil.format(item.payAmount, 12, 16));
                // The divider is hidden only on the last row: with 3 records, position 2 equals
                // size - 1.
                helper.setVisible(R.id.divider_view, position != records.size() - 1);
            }
        };

        // The RecyclerView is given the wrapper, not itemAdapter, so every data change is notified
        // through adapter.
        adapter = new LoadMoreWrapper<>(itemAdapter);
        adapter.setOnLoadMoreListener(this);

        RecyclerView recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(context));
        recyclerview.setAdapter(adapter);

        SwipeRefreshLayout refreshLayout = findViewById(R.id.swipeRefreshLayout);
        RefreshLayoutUtil.setup(refreshLayout, refreshListener);
        loadViewHelper = new LoadViewHelper(refreshLayout);
        loadViewHelper.bindRefreshLayout(refreshLayout);
    }

    //刷新监听事件
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Both page and load-more state are reset before the request, so a wrapper that ended
            // on an earlier short page can load again.
            pageNo = 1;
            adapter.resetLoadMore();
            requestRecords();
        }
    };

    private void refresh() {
        loadViewHelper.showLoading();
        // A single NetworkTask is reused for every page, so onDestroy can cancel it.
        if (request == null)
            request = new NetworkTask();
        // Routes the first load through the same path as a pull-to-refresh, so the initial load
        // and a retry behave like a pull.
        refreshListener.onRefresh();
    }

    //加载更多
    @Override
    public void onLoadMore() {
        // The page number advances before the request, and onRecordsLoaded uses it to tell a first
        // page from a later one.
        pageNo++;
        requestRecords();
    }

    private void requestRecords() {
        request.setUrl("auth/hospitalization/listPaymentHistory")
                .addParameter("hospitalCode", AppConfig.getInstance().getHospitalCode())
                .addParameter("patientIdentityCardType", familyVo.cardtype)
                .addParameter("patientIdentityCardNumber", familyVo.idcard)
                .addParameter("pageNo", pageNo)
                .addParameter("pageSize", pageSize)
                .onSuccess(PrePayRecordActivity.this::onRecordsLoaded)
                .onFail(PrePayRecordActivity.this::onRecordsError)
                .onFinish(PrePayRecordActivity.this::hideLoading).execute();
    }

    private void onRecordsLoaded(String code, String data, String msg) {
        // A first page replaces everything, so rows from before a refresh do not stay on screen.
        if (pageNo == 1) {
            records.clear();
            adapter.notifyDataSetChanged();
        }
        loadViewHelper.showContent();

        List<RecordVo> list = JSON.parseArray(data, RecordVo.class);
        if (list != null && list.size() > 0) {
            // Only the first RecordVo's paymentRecord is shown; any further entries in the
            // response are ignored.
            List<RecordDetailVo> details = list.get(0).paymentRecord;
            if (details != null && details.size() > 0) {
                records.addAll(details);
                adapter.notifyDataSetChanged();
                // With pageSize 10, a page of 7 ends loading; a full page of 10 allows another
                // request, and an empty next page then ends it.
                if (details.size() < pageSize) {
                    ToastUtil.show("已加载全部");
                    adapter.loadMoreEnd();
                }
            } else {
                // No records on page 1 shows the empty view, and the refresh listener reloads it.
                if (pageNo == 1)
                    loadViewHelper.showEmpty(refreshListener);
                else {
                    ToastUtil.show("已加载全部");
                    adapter.loadMoreEnd();
                }
            }
        } else {
            // A missing or empty list is handled like an empty page: it ends paging after page 1
            // and shows the empty view on page 1.
            if (pageNo > 1) {
                ToastUtil.show("已加载全部");
                adapter.loadMoreEnd();
            } else if (pageNo == 1)
                loadViewHelper.showEmpty(refreshListener);
        }
    }

    private void onRecordsError(int code, String message) {
        ToastUtil.showLong(message);
        // A 404 is treated as having no records and shows the empty view; any other code shows an
        // error view whose retry runs refresh.
        if (code != 404)
            loadViewHelper.showError(this::onRetryClick);
        else {
            loadViewHelper.showContent();
            loadViewHelper.showEmpty(refreshListener);
        }
    }

    /**
     * Restarts from page 1 with the loading view shown, the same as the first load.
     */
    private void onRetryClick(View view) {
        refresh();
    }

    /**
     * Registered as the request's finish callback; it ends the loading state shown by refresh or
     * by the swipe layout.
     */
    private void hideLoading() {
        loadViewHelper.finishLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkTaskUtil.cancel(request);
    }
}
