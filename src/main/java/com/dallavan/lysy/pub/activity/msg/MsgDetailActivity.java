/*
 * Shows a paged list of message details for one message category, fetched from "auth/msg/detail".
 * initViews wraps a CommonAdapter over msgList in a LoadMoreWrapper, then starts the first load.
 * Pull-to-refresh resets to page 1 and load-more increments pageIndex, and both go through
 * requestData. handleResponse replaces the list on page 1 and appends on later pages, ending
 * load-more when a page comes back short or empty. Failures show an error view whose retry
 * restarts from page 1.
 */
package com.dallavan.lysy.pub.activity.msg;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.wrapper.LoadMoreWrapper;
import com.dallavan.baselib.activity.base.Base2Activity;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.RefreshLayoutUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.lysy.pub.R;
import com.dallavan.lysy.pub.holder.StringHolder;
import com.dallavan.lysy.pub.model.MsgDetailVo;
import com.dallavan.lysy.pub.model.MsgVo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息详情
 */
@Route(path = "/app/MsgDetailActivity")
public class MsgDetailActivity extends Base2Activity implements LoadMoreWrapper.OnLoadMoreListener {

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout refreshLayout;

    /**
     * Filled from the "source" extra. A value of 1 selects the system-message title and any other
     * value the business one, and it is sent as msgType.
     */
    @Autowired
    public int source;
    /**
     * Supplies kinds for each request; when it is null, requestData sends nothing.
     */
    @Autowired
    public MsgVo msgVo;
    /**
     * Shared backing list: the adapter reads it, and handleResponse clears and fills it.
     */
    private List<MsgDetailVo> msgList = new ArrayList<>();
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private NetworkTask httpRequest;
    private LoadMoreWrapper adapter;
    /**
     * 1-based page number sent as "start"; reset to 1 on refresh and incremented by onLoadMore.
     */
    private int pageIndex = 1;
    private int pageSize = 10;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_msg_detail;
    }

    @Override
    protected boolean isRouteInjectEnabled() {
        return true;
    }

    @Override
    protected void initViews() {
        String title = source == 1 ? "系统消息" : "业务消息";
        initToolbar(title);
        initAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        initRefreshListener();
        RefreshLayoutUtil.setup(refreshLayout, refreshListener);
        loadViewHelper = new LoadViewHelper(refreshLayout);
        loadViewHelper.bindRefreshLayout(refreshLayout);
        // Runs last because refresh() needs the adapter, refreshListener and loadViewHelper set up
        // above.
        refresh();
    }

    private void initAdapter() {
        com.dallavan.baselib.adapter.CommonAdapter<MsgDetailVo> listAdapter = new com.dallavan.baselib.adapter.CommonAdapter<MsgDetailVo>(context, R.layout.app_item_msg_detail, msgList) {

            @Override
            protected void convert(CommonViewHolder holder, MsgDetailVo item, int position) {
                holder.setText(R.id.time_tv, DateUtil.format(DateUtil.DISPLAY_PATTERN, item.createdate));//创建时间
                holder.setText(R.id.content_tv, item.content);//内容
            }
        };
        adapter = new LoadMoreWrapper<>(listAdapter);
        adapter.setOnLoadMoreListener(this);
    }

    private void initRefreshListener() {
        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset both the page and the wrapper's load-more state, so a list that had
                // reached its end can page again.
                pageIndex = 1;
                adapter.resetLoadMore();
                requestData();
            }
        };
    }

    private void refresh() {
        loadViewHelper.showLoading();
        // One NetworkTask is reused for all pages and retries, and the same instance is cancelled
        // in onDestroy.
        if (httpRequest == null) {
            httpRequest = new NetworkTask();
        }
        refreshListener.onRefresh();
    }

    @Override
    public void onLoadMore() {
        pageIndex++;
        requestData();
    }

    private void requestData() {
        // Without msgVo no request is made, so none of the success, fail or finish handlers run.
        if (msgVo == null) return;
        httpRequest
                .setUrl("auth/msg/detail")
                .addParameter("msgType", source)
                .addParameter("kinds", msgVo.kinds)
                .addParameter("start", pageIndex)
                .addParameter("length", pageSize)
                .onSuccess((status, data, msg) -> handleResponse(status, data, msg))
                .onFail((errorCode, message) -> handleError(errorCode, message))
                .onFinish(() -> onRequestComplete())
                .execute();
    }

    private void handleResponse(String status, String data, String msg) {
        // Page 1 replaces the list rather than appending, and each successful first page posts
        // msgVo.kinds on the EventBus.
        if (pageIndex == 1) {
            msgList.clear();
            adapter.notifyDataSetChanged();
            EventBus.getDefault().post(new StringHolder(msgVo.kinds));
        }
        loadViewHelper.showContent();
        List<MsgDetailVo> list = JSON.parseArray(data, MsgDetailVo.class);
        if (list != null && list.size() > 0) {
            msgList.addAll(list);
            adapter.notifyDataSetChanged();
            // A page shorter than pageSize is taken as the last. With pageSize 10, 7 items end
            // paging; exactly 10 allow another request, which ends paging if it comes back empty.
            if (list.size() < pageSize) {
                ToastUtil.show("已加载全部");
                adapter.loadMoreEnd();
            }
        } else {
            // An empty first page shows the empty view, with refreshListener to reload; an empty
            // later page ends paging.
            if (pageIndex == 1) {
                loadViewHelper.showEmpty(refreshListener);
            } else {
                ToastUtil.show("已加载全部");
                adapter.loadMoreEnd();
            }
        }
    }

    private void handleError(int errorCode, String message) {
        ToastUtil.show(message);
        // Retry calls refresh, which shows loading again and restarts from page 1.
        loadViewHelper.showError(view -> onRetryClick(view));
    }

    private void onRetryClick(View view) {
        refresh();
    }

    private void onRequestComplete() {
        loadViewHelper.finishLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the shared request created in refresh.
        NetworkTaskUtil.cancel(httpRequest);
    }
}
