/*
 * Shows a pull-to-refresh list of messages fetched from "auth/msg/list" with msgType 2, and each
 * row opens the detail route with source 2. onCreate registers with EventBus and creates the one
 * NetworkTask that every refresh reuses. onActivityCreated builds the adapter and loading helper
 * before the first load, because both refreshOrShowEmpty and the listener use loadViewHelper.
 * Login, appointment and cancel events reload the list, logout switches to the empty view, and a
 * StringHolder event clears the unread count of the first row of matching kind. onDestroy
 * unregisters from EventBus and cancels the request.
 */
package com.dallavan.lysy.pub.fragment.msg;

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

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.account.event.LoginSuccessEvent;
import com.dallavan.baselib.UserSession;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.event.AppointSuccessEvent;
import com.dallavan.baselib.event.CancelAppointSuccessEvent;
import com.dallavan.baselib.event.LogoutEvent;
import com.dallavan.baselib.fragment.BaseFragment;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.RefreshLayoutUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.lysy.pub.R;
import com.dallavan.lysy.pub.holder.StringHolder;
import com.dallavan.lysy.pub.model.MsgVo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BusinessMsgFragment extends BaseFragment {
    /**
     * Created once in onCreate and reused by every refresh, so onDestroy has a single task to
     * cancel.
     */
    private NetworkTask request;
    /**
     * This is the adapter's backing list. It is changed in place with clear/addAll or a count
     * reset, each followed by notifyDataSetChanged, so the adapter must keep this same instance.
     */
    private List<MsgVo> msgList = new ArrayList<>();
    private CommonAdapter<MsgVo> adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy, so the subscriber methods
        // below get events from creation until destruction.
        EventBus.getDefault().register(this);
        request = new NetworkTask();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is the inherited field that setupList later searches for the list and the
        // refresh layout.
        rootView = inflater.inflate(R.layout.app_fragment_msg_common, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupList must run first, since it creates the adapter and loadViewHelper that
        // refreshOrShowEmpty uses.
        setupList();
        refreshOrShowEmpty();
    }

    private void setupList() {
        adapter = new CommonAdapter<MsgVo>(baseContext, R.layout.app_item_msg_list, msgList) {
            @Override
            protected void convert(CommonViewHolder holder, MsgVo vo, int position) {
                // Binds the row's title, formatted date and content. The indicator then turns red
                // when count is above zero (for example 3) and hint-coloured at 0, which is how
                // onMsgHasReadEvent greys it.
                holder.setText(R.id.title_tv, vo.kindsText);
                holder.setText(R.id.time_tv, DateUtil.format(vo.date));
                holder.setText(R.id.content_tv, vo.content);
                ((RoundTextView) holder.getView(R.id.indicator_view))
                        .getDelegate().setBackgroundColor(
                                ContextCompat.getColor(context, vo.count > 0 ? R.color.red : R.color.text_hint));
                // The divider is hidden only under the last row: with 3 messages, positions 0 and
                // 1 show it and position 2 does not.
                holder.setVisible(R.id.divider_view,position != msgList.size()-1);
                // The listener is set again on each bind, so it captures this row's vo even when
                // the view is recycled.
                holder.getConvertView().setOnClickListener(v -> openDetail(vo, v));
            }

            private void openDetail(MsgVo vo, View v) {
                // Opens the detail screen through ARouter with the row as a Parcelable and source
                // 2, the same number this list sends as msgType.
                ARouter.getInstance().build("/app/MsgDetailActivity")
                        .withParcelable("msgVo", vo)
                        .withInt("source", 2)
                        .navigation();
            }
        };
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(baseContext));
        recyclerView.setAdapter(adapter);

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // The same refreshListener drives pull-to-refresh, the first load and every event-driven
        // reload.
        RefreshLayoutUtil.setup(swipeRefreshLayout, refreshListener);
        loadViewHelper = new LoadViewHelper(swipeRefreshLayout);
        loadViewHelper.bindRefreshLayout(swipeRefreshLayout);
    }

    private void refreshOrShowEmpty() {
        // Logged-in users get the loading view and a request. Anyone else gets the empty view at
        // once, with no network call.
        if (UserSession.isLogin()) {
            loadViewHelper.showLoading();
            refreshListener.onRefresh();
        } else {
            loadViewHelper.showEmpty("暂无新消息", R.drawable.base_bg_empty_msg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels the shared request in case it is still running.
        NetworkTaskUtil.cancel(request);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(LoginSuccessEvent event) {
        // Reloads after login, but unlike refreshOrShowEmpty it does not show the loading view
        // first.
        refreshListener.onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvent event) {
        loadViewHelper.showEmpty("暂无新消息", R.drawable.base_bg_empty_msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppointSuccessEvent(AppointSuccessEvent event) {
        // Appointment and cancellation events both reload the list in the same way.
        refreshListener.onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelAppointSuccessEvent(CancelAppointSuccessEvent event) {
        refreshListener.onRefresh();
    }

    /**
     * 未读消息状态改变
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgHasReadEvent(StringHolder holder) {
        // holder.text carries a message kind. Only the first row whose kinds equals it is reset to
        // 0, and then all rows are rebound so its indicator turns grey.
        String type = holder.text;
        for (MsgVo vo : msgList) {
            if (vo.kinds.equals(type)) {
                vo.count = 0;
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Built as a field initialiser, so it exists before onCreate. Its callbacks use the fragment's
     * request, msgList, adapter and loadViewHelper.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Each call reconfigures the shared request with the URL, msgType 2 and the callbacks
            // before executing. onFinish then ends the loading state.
            request.setUrl("auth/msg/list")
                    .addParameter("msgType", 2)
                    .onSuccess((code, data, message) -> onListLoaded(code, data, message))
                    .onFail((code, message) -> onRequestError(code, message))
                    .onFinish(() -> hideLoading())
                    .execute();
        }

        private void onListLoaded(String code, String data, String message) {
            // data is parsed as a JSON array of MsgVo. A null or empty result shows the empty view
            // with refreshListener passed in, while a non-empty one replaces msgList wholesale.
            List<MsgVo> list = JSON.parseArray(data, MsgVo.class);
            if (list != null && list.size() > 0) {
                loadViewHelper.showContent();
                msgList.clear();
                msgList.addAll(list);
                adapter.notifyDataSetChanged();
            } else {
                loadViewHelper.showEmpty(R.drawable.base_bg_empty_msg, refreshListener);
            }
        }

        private void onRequestError(int code, String message) {
            // The server message is toasted, and retry from the error view goes through
            // refreshOrShowEmpty, which checks login again before loading.
            ToastUtil.show(message);
            loadViewHelper.showError(v -> onRetryClicked(v));
        }

        private void onRetryClicked(View v) {
            refreshOrShowEmpty();
        }

        private void hideLoading() {
            loadViewHelper.finishLoading();
        }
    };
}
