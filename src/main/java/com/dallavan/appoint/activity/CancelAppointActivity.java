/*
 * Cancels an appointment with a reason chosen from a fixed list. The record arrives as the
 * appointRecordVo extra, and its patient, doctor, department and time are shown. The reasons come
 * from the cancel_reason string array and fill a single-choice list, where a tap also sets
 * selectedReason. Submitting with a reason sends the hospital code, both order numbers and the
 * reason. On success the page shows a toast, posts CancelAppointSuccessEvent and finishes; on
 * failure it shows the message. The loading dialog is closed through the task's finish callback.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.AppointRecordVo;
import com.dallavan.appoint.model.CancelReasonVo;
import com.dallavan.baselib.AppConfig;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.event.CancelAppointSuccessEvent;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/appoint/CancelAppointActivity")
public class CancelAppointActivity extends BaseActivity {
    /**
     * Must be present: the summary and the cancel request read it without null checks.
     */
    @Autowired(name = "appointRecordVo")
    AppointRecordVo appointRecordVo;

    private List<CancelReasonVo> reasons = new ArrayList<>();

    private CommonAdapter<CancelReasonVo> reasonAdapter;

    private NetworkTask request;

    /**
     * Null until a reason is tapped; submit refuses to send while it is null.
     */
    private String selectedReason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_cancel);
        // initView must run before loadReasons, because the adapter it creates is notified once
        // the reasons are added.
        initView();
        bindSubmit();
        loadReasons();
    }

    /**
     * 加载取消原因
     */
    private void loadReasons() {
        // Each string becomes one CancelReasonVo, in array order, in the list shared with the
        // adapter.
        String[] items = getResources().getStringArray(R.array.cancel_reason);
        for (String item : items) {
            CancelReasonVo vo = new CancelReasonVo();
            vo.reason = item;
            reasons.add(vo);
        }
        reasonAdapter.notifyDataSetChanged();
    }

    private void initView() {
        initToolbar("取消预约");
        showRecordInfo();
        initReasonList();
    }

    /**
     * 显示预约的基本信息
     */
    private void showRecordInfo() {
        ((TextView) findViewById(R.id.name_tv)).setText(appointRecordVo.getNameCardStr());
        ((TextView) findViewById(R.id.doc_tv)).setText(appointRecordVo.doctorName);
        ((TextView) findViewById(R.id.dept_tv)).setText(appointRecordVo.departmentName);
        ((TextView) findViewById(R.id.time_tv)).setText(appointRecordVo.getDiagnoseTime());
    }

    /**
     * 初始化取消原因列表
     */
    private void initReasonList() {
        reasonAdapter = new CommonAdapter<CancelReasonVo>(context, R.layout.appoint_item_cancel_reason, reasons) {
            @Override
            protected void convert(CommonViewHolder holder, CancelReasonVo vo, int position) {
                holder.setText(R.id.reason_tv, vo.reason);
                holder.setImageResource(R.id.select_iv, vo.isSelect ? R.drawable.base_icon_selected : R.drawable.base_icon_unselected);
                // The divider is hidden only on the last row; with four reasons, rows 0 to 2 show
                // it and row 3 does not.
                holder.setVisible(R.id.divider_view, position != reasons.size() - 1);
                holder.getConvertView().setOnClickListener(v -> onReasonClick(vo, v));
            }

            /**
             * 选中取消原因
             */
            private void onReasonClick(CancelReasonVo vo, View v) {
                // Clearing every flag before setting this one keeps at most one reason selected,
                // and the full refresh redraws all icons.
                clearSelection();
                vo.isSelect = true;
                notifyDataSetChanged();
                selectedReason = vo.reason;
            }
        };
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(reasonAdapter);
    }

    private void clearSelection() {
        for (CancelReasonVo item : reasons) {
            item.isSelect = false;
        }
    }

    /**
     * 绑定提交按钮点击监听
     */
    private void bindSubmit() {
        ClickUtil.setOnClick(findViewById(R.id.submit_tv),
                view -> onSubmitClick(view));
    }

    private void onSubmitClick(View view) {
        // Guards against submitting before any reason is chosen.
        if (selectedReason == null) {
            ToastUtil.show("请选择取消原因");
            return;
        }
        submitCancel();
    }

    /**
     * 提交取消
     */
    private void submitCancel() {
        showLoading("取消中...");

        if (request == null) {
            request = new NetworkTask();
        }

        // The dismissal is hooked to onFinish rather than to the success and failure callbacks, so
        // neither of those closes the dialog itself.
        request.setUrl("auth/appointment/appointmentPayCancel")
                .addParameter("hospitalCode", AppConfig.getInstance().getHospitalCode())
                .addParameter("hisOrderNumber", appointRecordVo.hisOrderNumber)
                .addParameter("refundReason", selectedReason)
                .addParameter("outOrderNumber", appointRecordVo.outOrderNumber)
                .addParameter("outpatientTpye", 1)
                .onSuccess((code, data, msg) -> onCancelSuccess(code, data, msg))
                .onFail((code, msg) -> onCancelError(code, msg))
                .onFinish(this::dismissLoadingDialog)
                .execute();
    }

    /**
     * 取消预约成功
     */
    private void onCancelSuccess(String code, String data, String msg) {
        ToastUtil.show(getResString(R.string.appoint_cancel_appoint_success));
        // Posts CancelAppointSuccessEvent so that subscribers can react to the cancellation before
        // this page closes.
        EventBus.getDefault().post(new CancelAppointSuccessEvent());
        finish();
    }

    /**
     * 取消预约失败
     */
    private static void onCancelError(int code, String msg) {
        // Being static, it uses no activity state: it only shows the server message as a long
        // toast, and the page stays open so the user can submit again.
        ToastUtil.showLong(msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the shared request, which is null if nothing was submitted, when the page is
        // destroyed.
        NetworkTaskUtil.cancel(request);
    }
}
