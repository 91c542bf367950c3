/*
 * Shows the logged-in user's queue tickets in a pull-to-refresh list. onCreate builds the list and
 * a dismissable tip bar, then calls loadData. loadData shows the loading state, creates the single
 * NetworkTask once, and fires the same refresh listener that a swipe uses. The listener requests
 * queues for the configured hospital and the user's identity card. It then either refills the
 * shared queueList and notifies the adapter, or shows an empty or retry state. onDestroy cancels
 * the shared request.
 */
package com.dallavan.queue.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.AppConfig;
import com.dallavan.baselib.UserSession;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.util.RefreshLayoutUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.queue.R;
import com.dallavan.queue.model.QueueVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 排队叫号界面
 *
 */
@Route(path = "/queue/QueueHomeActivity")
public class QueueHomeActivity extends BaseActivity {
    /**
     * One NetworkTask is reused by every refresh. onRefresh uses it without a null check, so
     * loadData creating it during onCreate is what lets later swipes work.
     */
    private NetworkTask request;
    /**
     * The adapter holds this same instance. Results are cleared and added into it in place rather
     * than replacing the list, so the adapter keeps seeing current data.
     */
    private List<QueueVo> queueList = new ArrayList<>();
    private CommonAdapter<QueueVo> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.queue_activity_home);
        initViews();
        initListeners();
        loadData();
    }

    private void initViews() {
        initToolbar(getResString(R.string.queue_pdjh));
        findViewById(R.id.tips_tv).setSelected(true);
        // Each row shows the department, the waiting-count label, the user's own number, the
        // number now being called, name with card number, and the last update time. The label
        // strings come from QueueVo helpers.
        adapter = new CommonAdapter<QueueVo>(context, R.layout.queue_item_my_queue, queueList) {
            @Override
            protected void convert(CommonViewHolder holder, QueueVo item, int position) {
                holder.setText(R.id.dept_tv, item.departmentName);
                holder.setText(R.id.wait_num_tv, item.getWaitNums(context));
                holder.setText(R.id.my_num_tv, item.serialNumber);
                holder.setText(R.id.current_num_tv, item.currentNumber);
                holder.setText(R.id.name_tv, item.getNameCardStr());
                holder.setText(R.id.update_time_tv, item.getUpdateTime(context));
            }
        };
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        SwipeRefreshLayout swipe = findViewById(R.id.swipeRefreshLayout);
        RefreshLayoutUtil.setup(swipe, refreshListener);
        // The helper is built on the swipe layout, so its loading, empty, error and content states
        // apply to the list area.
        loadViewHelper = new LoadViewHelper(swipe);
        loadViewHelper.bindRefreshLayout(swipe);
    }

    private void initListeners() {
        findViewById(R.id.close_iv).setOnClickListener(this::hideTips);
    }

    private void hideTips(View view) {
        findViewById(R.id.tips_layout).setVisibility(View.GONE);
    }


    /**
     * First load, retry and the toolbar button come through here, so the full loading state
     * appears before onRefresh runs. A user swipe calls onRefresh directly instead.
     */
    private void loadData() {
        loadViewHelper.showLoading();
        if (request == null) request = new NetworkTask();
        refreshListener.onRefresh();
    }

    /** 刷新事件 */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Sends the hospital code and the logged-in user's card type and ID number. Results go
            // to handleResult, failures to handleError, and handleResult's counterpart onComplete
            // is registered as the finish callback.
            request.setUrl("auth/queues/listQueues")
                   .addParameter("hospitalCode", AppConfig.getInstance().getHospitalCode())
                   .addParameter("patientIdentityCardType", UserSession.getLoginUser().cardtype)
                   .addParameter("patientIdentityCardNumber", UserSession.getLoginUser().idcard)
                   .onSuccess(this::handleResult)
                   .onFail(this::handleError)
                   .onFinish(this::onComplete)
                   .execute();
        }

        private void handleResult(String code, String data, String msg) {
            // fastjson turns the data string into QueueVo objects. A null or empty result shows
            // the empty message with this listener as its refresh action, and leaves queueList as
            // it was.
            List<QueueVo> queues = JSON.parseArray(data, QueueVo.class);//解析json数据
            if (queues == null || queues.size() <= 0) {//数据为空显示空布局
                loadViewHelper.showEmpty("当前没有您的排队叫号信息", this);
            } else {//返回的list数据不为空
                queueList.clear();
                queueList.addAll(queues);
                adapter.notifyDataSetChanged();
                loadViewHelper.showContent();//让加载的进度条消失
            }
        }

        private void handleError(int errorCode, String error) {
            ToastUtil.show(error);
            // The retry action goes through loadData, so the loading state is shown again before
            // the request repeats.
            loadViewHelper.showError(this::retry);//请求失败显示重试布局
        }

        private void retry(View v) {
            loadData();
        }

        private void onComplete() {
            // Registered as onFinish; it ends the helper's loading state.
            loadViewHelper.finishLoading();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a text action labelled refresh to the toolbar. Tapping it reloads through loadData,
        // just like a retry.
        getMenuInflater().inflate(R.menu.base_menu_common_tv, menu);
        TextView tv = (TextView) menu.findItem(R.id.item_common).getActionView();
        tv.setText(getResString(R.string.base_refresh));
        tv.setOnClickListener(this::onRefreshClick);
        return super.onCreateOptionsMenu(menu);
    }

    private void onRefreshClick(View v) {
        loadData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the shared request as the activity is destroyed.
        NetworkTaskUtil.cancel(request);
    }
}
