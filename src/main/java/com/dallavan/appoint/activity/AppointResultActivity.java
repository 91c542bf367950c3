/*
 * Shows the outcome of an appointment attempt as a success or failure headline, icon and tip,
 * chosen from the appointSucceed flag, which arrives with the other values as Intent extras under
 * the @Autowired keys. onCreate inflates the layout, fills the views from those fields and then
 * wires the record link. That link opens the appointment record page and closes this one.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.appoint.R;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.DialogUtil;

@Route(path = "/appoint/AppointResultActivity")
public class AppointResultActivity extends BaseActivity {
    @Autowired(name = "appointSucceed")
    boolean appointSucceed;

    @Autowired(name = "errorMsg")
    String errorMsg;

    @Autowired(name = "hasCertificated")
    boolean hasCertificated;

    @Autowired(name = "msg")
    String message;

    private ImageView resultIv;
    private TextView resultTv;
    private TextView failedTipsTv;
    private TextView succeedTipsTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_success);
        // showResult reads the @Autowired fields right away, so they need their values before this
        // call.
        showResult();
        bindListeners();
    }

    /**
     * 初始化控件
     */
    private void showResult() {
        resultIv = findViewById(R.id.pay_query_result_iv);
        resultTv = findViewById(R.id.pay_query_result);
        failedTipsTv = findViewById(R.id.pay_query_failed_tips_tv);
        succeedTipsTv = findViewById(R.id.pay_query_succeed_tips_tv);

        if (appointSucceed) {
            initToolbar(getResources().getString(R.string.appoint_success));
            resultTv.setText(getResources().getString(R.string.appoint_congratulations));
            failedTipsTv.setVisibility(View.GONE);
            succeedTipsTv.setVisibility(View.VISIBLE);
            resultIv.setImageResource(R.drawable.pay_success);
            // After a success, a dialog with message appears only when hasCertificated is false
            // and message is non-empty; for example, hasCertificated true suppresses it whatever
            // message holds.
            if (!hasCertificated && !TextUtils.isEmpty(message)) {
                DialogUtil.show(context, message);
            }
        } else {
            initToolbar("");
            // On failure the errorMsg dialog is shown with no emptiness check, unlike the success
            // branch.
            DialogUtil.show(context, errorMsg);
            resultTv.setText(getResources().getString(R.string.pay_failed));
            failedTipsTv.setVisibility(View.VISIBLE);
            succeedTipsTv.setVisibility(View.GONE);
            resultIv.setImageResource(R.drawable.pay_failed);
        }
    }

    /**
     * 绑定点击监听
     */
    private void bindListeners() {
        ClickUtil.setOnClick(findViewById(R.id.appoint_record_tv),
                view -> onRecordClick(view));
    }

    /**
     * 启动预约记录页面
     */
    private void onRecordClick(View view) {
        ARouter.getInstance().build("/appoint/AppointRecordActivity")
                .navigation();
        // Finishing after navigating keeps this result page out of the back stack, so pressing
        // back on the record page does not return here.
        finish();
    }

}
