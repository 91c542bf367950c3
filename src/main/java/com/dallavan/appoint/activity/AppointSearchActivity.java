/*
 * Lets the user search departments and doctors by keyword and open the chosen one. Pressing the
 * keyboard's search action stores the text, sets searched and sends one query through a lazily
 * created NetworkTask. A non-empty reply replaces the shared results list behind the adapter,
 * while an empty reply or a failure switches loadViewHelper to its empty or error state, the
 * latter with a retry. Tapping a row routes to a doctor's home or a department's schedule page
 * with isCloud forwarded, and an AppointSuccessEvent closes the page.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.SearchVo;
import com.dallavan.baselib.AppConfig;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.event.AppointSuccessEvent;
import com.dallavan.baselib.model.DeptVo;
import com.dallavan.baselib.model.DocVo;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.KeyboardUtil;
import com.dallavan.baselib.util.SpanUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/appoint/AppointSearchActivity")
public class AppointSearchActivity extends BaseActivity {
    @Autowired(name = "isCloud")
    boolean isCloud;

    private EditText searchEdt;

    /**
     * The same list instance is handed to resultAdapter, so it is changed in place and each change
     * is followed by notifyDataSetChanged.
     */
    private List<SearchVo> results = new ArrayList<>();
    private CommonAdapter<SearchVo> resultAdapter;
    private NetworkTask request;

    /**
     * Last text submitted with the search action; the row binder also reads it to find the part of
     * each name to highlight.
     */
    private String keyword;
    /**
     * Set to true on the first non-empty search; while true, searches show the loading state and
     * failures show a toast and the error view.
     */
    private boolean searched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_search);
        initViews();
        bindListeners();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        searchEdt = (EditText) findViewById(R.id.search_edt);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // loadViewHelper is inherited; it is built around the RecyclerView and later switched
        // between loading, content, empty and error states.
        loadViewHelper = new LoadViewHelper(recyclerView);

        resultAdapter = new CommonAdapter<SearchVo>(context, R.layout.appoint_item_search, results) {
            @Override
            protected void convert(CommonViewHolder holder, SearchVo vo, int position) {
                holder.setText((R.id.type_tv), vo.getTypeStr());

                TextView nameTv = (TextView) holder.getView(R.id.name_tv);
                String str = vo.getStr();
                // Only the first occurrence is highlighted; for example, "Cardiology" with keyword
                // "dio" gives start 3 and end 6, which go to SpanUtil.colorSpan. A name without
                // the keyword gets plain text.
                int start = str.indexOf(keyword);
                int end = start + keyword.length();
                if (str.contains(keyword)) {
                    nameTv.setText(SpanUtil.colorSpan(str, start, end, ContextCompat.getColor(context, R.color.main)));
                } else {
                    nameTv.setText(str);
                }

                // The listener is set on every bind, so a recycled row view always opens the item
                // it currently shows.
                ClickUtil.setOnClick(holder.getConvertView(), view -> onItemClick(vo, view));
            }

            /**
             * 启动医生主页或科室排班页面
             */
            private void onItemClick(SearchVo vo, View view) {
                DeptVo deptVo = new DeptVo();
                deptVo.departmentName = vo.departmentName;
                deptVo.departmentCode = vo.departmentCode;
                // Both routes carry a DeptVo holding only the department name and code; doctor
                // results also get a DocVo with just the doctor code and name.
                if (vo.isDoc()) {
                    DocVo docVo = new DocVo();
                    docVo.doctorCode = vo.doctorCode;
                    docVo.doctorName = vo.doctorName;
                    ARouter.getInstance().build("/appoint/DocHomeActivity")
                            .withBoolean("isCloud", isCloud)
                            .withParcelable("deptVo", deptVo)
                            .withParcelable("docVo", docVo)
                            .navigation();
                } else {
                    ARouter.getInstance().build("/appoint/DocSchedulesActivity")
                            .withBoolean("isCloud", isCloud)
                            .withParcelable("deptVo", deptVo)
                            .navigation();
                }
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(resultAdapter);
    }

    /**
     * 绑定事件监听器
     */
    private void bindListeners() {
        findViewById(R.id.back_iv).setOnClickListener(view -> onBackClick(view));
        searchEdt.setOnEditorActionListener(((view, actionId, event) -> onEditorAction(view, actionId, event)));
    }

    /**
     * 点击返回按钮，直接退出
     */
    private void onBackClick(View view) {
        finish();
    }

    /**
     * 搜索
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is handled and consumed by returning true; any other action
        // returns false and is left to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            keyword = searchEdt.getText().toString();
            // An empty keyword sends nothing: the user is prompted and the keyboard stays up for
            // typing.
            if (TextUtils.isEmpty(keyword)) {
                ToastUtil.show(getResources().getString(R.string.base_input_key_words_please));
                KeyboardUtil.showKeyboard(context, searchEdt);
            } else {
                KeyboardUtil.hideKeyboard(this);
                searched = true;
                searchDoctors(keyword);
            }
            return true;
        }
        return false;
    }

    /**
     * 根据关键词搜索
     */
    private void searchDoctors(String keyword) {
        if (searched) {
            loadViewHelper.showLoading();
        }
        // One task is created lazily and reused by every search and retry, and it is the one
        // cancelled in onDestroy.
        if (request == null) {
            request = new NetworkTask();
        }
        // The failure callback captures this keyword, so a retry repeats the same query even if
        // the input has changed since.
        request.setUrl("auth/appointment/queryDeptAndDoctor")
                .addParameter("hospitalCode", AppConfig.getInstance().getHospitalCode())
                .addParameter("query", keyword)
                .addParameter("outpatientTpye", 1)
                .onSuccess((code, data, msg) -> onSearchSuccess(code, data, msg))
                .onFail((code, msg) -> onSearchError(keyword, code, msg))
                .execute();
    }

    /**
     * 搜索成功
     */
    private void onSearchSuccess(String code, String data, String msg) {
        List<SearchVo> items = JSON.parseArray(data, SearchVo.class);
        // A null or empty parse result leaves the current rows untouched while searched is true
        // and only switches to the empty view.
        if (items != null && items.size() > 0) {
            results.clear();
            results.addAll(items);
            resultAdapter.notifyDataSetChanged();
            loadViewHelper.showContent();
        } else {
            if (searched) {
                loadViewHelper.showEmpty();
            } else {
                results.clear();
                resultAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 搜索失败
     */
    private void onSearchError(String keyword, int code, String msg) {
        if (searched) {
            ToastUtil.show(msg);
            // The retry action reruns searchDoctors with the keyword of the failed request.
            loadViewHelper.showError(view -> retrySearch(keyword, view));
        } else {
            results.clear();
            resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 重试搜索
     */
    private void retrySearch(String keyword, View view) {
        searchDoctors(keyword);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the shared request, which is null if no search ran, to NetworkTaskUtil.cancel.
        NetworkTaskUtil.cancel(request);
    }

    /**
     * Finishes the search page once an appointment succeeds, delivered on the main thread as
     * ThreadMode.MAIN requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppointSuccessEvent(AppointSuccessEvent event) {
        finish();
    }

}
