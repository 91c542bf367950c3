/*
 * Shows one booking record passed in through ARouter, under a translucent status bar. The cancel
 * button appears only when orderStatus is 1 and opens CancelAppointActivity with the same record.
 * This screen stays open until a CancelAppointSuccessEvent arrives, and then closes.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.AppointRecordVo;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.event.CancelAppointSuccessEvent;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.baselib.util.StatusBarUtil;
import com.dallavan.baselib.view.round.RoundTextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/appoint/AppointRecordDetailActivity")
public class AppointRecordDetailActivity extends BaseActivity {

    private ImageView backIv;

    /**
     * Read without null checks throughout, so callers must pass it.
     */
    @Autowired(name = "appointRecordVo")
    AppointRecordVo appointRecordVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_record_detail);
        // A translucent status bar lets the content draw under it, which is why the back icon is
        // moved down next.
        StatusBarUtil.setTranslucent(this);
        showRecordDetail();
        bindListeners();
    }

    private void showRecordDetail() {
        // The top margin equals the status bar height, so the icon sits below the bar. The cast
        // requires the icon's parent to be a LinearLayout.
        backIv = findViewById(R.id.back_iv);
        ((LinearLayout.LayoutParams) backIv.getLayoutParams()).setMargins(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);

        TextView statusTv = findViewById(R.id.status_tv);
        TextView payStatusTv = findViewById(R.id.pay_status_tv);
        TextView docTv = findViewById(R.id.doc_tv);
        RoundTextView deptTv = findViewById(R.id.dept_tv);
        TextView addressTv = findViewById(R.id.address_tv);
        TextView dateTv = findViewById(R.id.date_tv);
        TextView timeTv = findViewById(R.id.time_tv);
        TextView nameTv = findViewById(R.id.name_tv);
        TextView mzhTv = findViewById(R.id.mzh_tv);
        TextView costTv = findViewById(R.id.cost_tv);

        statusTv.setText(appointRecordVo.getOrderStatusStr());
        payStatusTv.setText(appointRecordVo.getPayStatusStr(context));
        docTv.setText(appointRecordVo.doctorName);
        deptTv.setText(appointRecordVo.departmentName);
        // The address is a fixed text, not a field of the record.
        addressTv.setText("暂无");
        dateTv.setText(appointRecordVo.scheduleDate);
        timeTv.setText(appointRecordVo.getDiagnoseTime());
        nameTv.setText(appointRecordVo.patientName);
        mzhTv.setText(appointRecordVo.patientMedicalCardNumber);
        // regFee is a string; a value that is not a number throws here.
        costTv.setText(PriceUtil.format(Double.parseDouble(appointRecordVo.regFee), 12, 16));
    }

    private void bindListeners() {
        backIv.setOnClickListener(this::onBackClick);

        TextView cancelAppointTv = findViewById(R.id.cancel_appoint_tv);
        // Cancelling is offered only for orderStatus 1; in every other status the button is
        // hidden.
        cancelAppointTv.setVisibility((appointRecordVo.orderStatus == 1) ? View.VISIBLE : View.GONE);
        ClickUtil.setOnClick(cancelAppointTv, this::onCancelAppointClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    // 取消预约
    private void onCancelAppointClick(View view) {
        // This screen stays open while cancelling; the cancel-success event closes it afterwards.
        ARouter.getInstance().build("/appoint/CancelAppointActivity")
                .withParcelable("appointRecordVo", appointRecordVo)
                .navigation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelAppointSuccessEvent(CancelAppointSuccessEvent cancelAppointSuccessEvent) {
        // Closes the detail once its booking has been cancelled, so the screen does not keep
        // showing the old status.
        finish();
    }
}
