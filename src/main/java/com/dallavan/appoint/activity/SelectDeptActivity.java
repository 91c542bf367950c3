/*
 * Lets the user pick a department in two levels before viewing its doctors. One request loads
 * grouped departments into a left list; the first group starts selected and its children fill the
 * right list. Tapping a group moves the selection and swaps the right list's contents. Tapping a
 * child routes to the doctor schedule screen with that department. The search bar opens the
 * appointment search screen, and the isCloud flag goes along on both navigations.
 */
package com.dallavan.appoint.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.GroupDeptVo;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.event.AppointSuccessEvent;
import com.dallavan.baselib.model.DeptVo;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/appoint/SelectDeptActivity")
public class SelectDeptActivity extends BaseActivity {
    /**
     * Declared for ARouter injection under the key isCloud, and forwarded unchanged to the search
     * and schedule screens.
     */
    @Autowired(name = "isCloud")
    boolean isCloud;

    // 一级科室列表
    private RecyclerView parentRv;
    // 二级科室列表
    private RecyclerView childRv;
    // 一级科室选中下标
    private int selectedParent;

    /**
     * Groups are appended on a successful load, and childDepts holds the children of the selected
     * group.
     */
    private List<GroupDeptVo> groups = new ArrayList<>();
    private List<DeptVo> childDepts = new ArrayList<>();

    private CommonAdapter<GroupDeptVo> parentAdapter;
    private CommonAdapter<DeptVo> childAdapter;
    
    private NetworkTask deptTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_select_dept);

        initViews();
        initSearch();
        loadDepartments();
    }

    private void initViews() {
        initToolbar(getResources().getString(R.string.appoint_register));
        parentRv = (RecyclerView) findViewById(R.id.parent_rv);
        childRv = (RecyclerView) findViewById(R.id.child_rv);

        loadViewHelper = new LoadViewHelper(findViewById(R.id.load_layout));

        initParentList();
        initChildList();
    }

    private void initParentList() {
        parentAdapter = new CommonAdapter<GroupDeptVo>(context, R.layout.appoint_item_dept_parent, groups) {
            @Override
            protected void convert(CommonViewHolder holder, GroupDeptVo vo, int position) {
                TextView parentDeptTv = (TextView) holder.getView(R.id.parent_dept_tv);
                parentDeptTv.setText(vo.departmentName);

                // The selected row shows the indicator, the background and bold main-colour text.
                // Other rows are reset explicitly because holders are recycled.
                if (position == selectedParent) {
                    holder.setVisible(R.id.indicator_layout, true);
                    holder.setVisible(R.id.bg_view, true);
                    parentDeptTv.setTextColor(ContextCompat.getColor(context, R.color.main));
                    parentDeptTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    holder.setVisible(R.id.indicator_layout, false);
                    holder.setVisible(R.id.bg_view, false);
                    parentDeptTv.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
                    parentDeptTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.getView(R.id.divider_view).getLayoutParams();
                // The last group's divider is full width, while the others are inset 15dp on both
                // sides.
                if (position == groups.size() - 1) {
                    params.setMargins(0, 0, 0, 0);
                } else {
                    params.setMargins(DimenUtil.dp2px(15.0F), 0, DimenUtil.dp2px(15.0F), 0);
                }

                holder.getConvertView().setOnClickListener(view -> onParentClick(position, vo, view));
            }

            private void onParentClick(int position, GroupDeptVo vo, View view) {
                selectedParent = position;
                notifyDataSetChanged();

                // The list is cleared before copying, so only the tapped group's departments
                // remain; a group whose child list is null leaves it empty.
                childDepts.clear();
                if (vo.child != null) {
                    childDepts.addAll(vo.child);
                }
                childAdapter.notifyDataSetChanged();
            }
        };
        parentRv.setLayoutManager(new LinearLayoutManager(context));
        parentRv.setAdapter(parentAdapter);
    }

    private void initChildList() {
        childAdapter = new CommonAdapter<DeptVo>(context, R.layout.appoint_item_dept_child, childDepts) {
            @Override
            protected void convert(CommonViewHolder holder, DeptVo vo, int position) {
                holder.setText(R.id.child_dept_tv, vo.departmentName);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.getView(R.id.divider).getLayoutParams();
                // Child dividers are inset 15dp on the left only, except the last row's, which
                // spans the full width.
                if (position == childDepts.size() - 1) {
                    params.setMargins(0, 0, 0, 0);
                } else {
                    params.setMargins(DimenUtil.dp2px(15.0F), 0, 0, 0);
                }

                ClickUtil.setOnClick(holder.getConvertView(), view -> onChildClick(vo, view));
            }

            // The chosen DeptVo is passed as deptVo, which DocSchedulesActivity reads for the
            // department name and code.
            private void onChildClick(DeptVo vo, View view) {
                ARouter.getInstance().build("/appoint/DocSchedulesActivity")
                        .withBoolean("isCloud", isCloud)
                        .withParcelable("deptVo", vo)
                        .navigation();
            }
        };
        childRv.setLayoutManager(new LinearLayoutManager(context));
        childRv.setAdapter(childAdapter);
    }

    private void initSearch() {
        ClickUtil.setOnClick(findViewById(R.id.search_layout), view -> openSearch(view));
    }

    /**
     * Only isCloud is passed; no department goes to the search screen.
     */
    private void openSearch(View v) {
        ARouter.getInstance()
                .build("/appoint/AppointSearchActivity")
                .withBoolean("isCloud", isCloud)
                .navigation();
    }

    private void loadDepartments() {
        loadViewHelper.showLoading();
        // The task is created once and reused when the error view's retry calls this method again.
        if (deptTask == null) {
            deptTask = new NetworkTask();
        }
        deptTask.setUrl("auth/appointment/listDepartment")
                .addParameter("hospitalCode", com.dallavan.baselib.AppConfig.getInstance().getHospitalCode())
                .addParameter("outpatientTpye", 1)
                .onSuccess((code, data, message) -> onDepartmentsLoaded(code, data, message))
                .onFail((code, message) -> onDepartmentsError(code, message))
                .execute();
    }

    private void onDepartmentsLoaded(String code, String data, String message) {
        List<GroupDeptVo> list = JSON.parseArray(data, GroupDeptVo.class);
        if (list != null && list.size() > 0) {
            groups.addAll(list);
            // The first group's children are shown at first, matching selectedParent's default of
            // 0; a null child list leaves the right list empty.
            if (groups.get(0).child != null) {
                childDepts.addAll(groups.get(0).child);
            }
            parentAdapter.notifyDataSetChanged();
            childAdapter.notifyDataSetChanged();
            loadViewHelper.showContent();
        } else {
            // A null or empty response leaves both lists empty behind the empty state.
            loadViewHelper.showEmpty();
        }
    }

    private void onDepartmentsError(int code, String message) {
        loadViewHelper.showError(view -> retryDepartments(view));
    }

    private void retryDepartments(View view) {
        loadDepartments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkTaskUtil.cancel(deptTask);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppointSuccessEvent(AppointSuccessEvent event) {
        finish();
    }
}
