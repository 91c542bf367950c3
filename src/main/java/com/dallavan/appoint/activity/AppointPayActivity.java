/*
 * Pays for a booking, reached either right after confirming or from an unpaid entry in the
 * records. A non-null appointRecordVo picks the record path at every step: the amount, the
 * signature request, the pay body and the refresh event. Otherwise the confirm-path extras are
 * used. amount and payType are inherited from BasePayActivity, which calls getPayBody and the
 * navigate callbacks. Both outcomes open AppointResultActivity and close this screen.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.AppointConfirmVo;
import com.dallavan.appoint.model.AppointRecordVo;
import com.dallavan.baselib.UserSession;
import com.dallavan.baselib.event.AppointPayResultQuerySuccessEvent;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.DialogUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.basepay.activity.BasePayActivity;
import com.dallavan.basepay.model.PayBodyVo;
import com.dallavan.basepay.view.SelectPayTypeLayout;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/appoint/AppointPayActivity")
public class AppointPayActivity extends BasePayActivity {

    // 挂号信息
    @Autowired(name = "regFee")
    double regFee;
    @Autowired(name = "familyVo")
    FamilyVo familyVo;
    @Autowired(name = "hisOrderNumber")
    String hisOrderNumber;
    /**
     * Must be present on the confirm path, since getPayBody reads patientCode from it without a
     * null check.
     */
    @Autowired(name = "appointConfirmVo")
    AppointConfirmVo appointConfirmVo;
    @Autowired(name = "hasCertificated")
    boolean hasCertificated;
    @Autowired(name = "msg")
    String msg;

    // 挂号记录
    @Autowired(name = "appointRecordVo")
    AppointRecordVo appointRecordVo;

    private TextView amountTv, confirmTv;
    private SelectPayTypeLayout payTypeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_topay);
        initPayViews();
        bindListeners();
    }

    private void initPayViews() {
        initToolbar("挂号支付");

        // The record path parses the string fee, so "12.5" becomes 12.5; a value that is not a
        // number throws. When both are given, the record fee wins.
        if (appointRecordVo != null)
            amount = Double.valueOf(appointRecordVo.regFee);
        else
            amount = regFee;

        payTypeLayout = findViewById(R.id.pay_type_layout);
        confirmTv = findViewById(R.id.confirm_tv);
        amountTv = findViewById(R.id.amount_tv);

        // This shows the raw double, so a fee of 12 displays as "12.0".
        amountTv.setText(String.valueOf(amount));

        // Only the confirm path shows the deadline, with endPayTime cut down to the time of day.
        if (appointConfirmVo != null) {
            DialogUtil.show(context, "请您尽快完成支付，您的预约信息将保留到"
                    + DateUtil.format(appointConfirmVo.endPayTime, "yyyy-MM-dd HH:mm:ss", "HH:mm:ss"));
        }
    }

    private void bindListeners() {
        payTypeLayout.setOnPayTypeClickListener(this::setSelectedPayType);
        confirmTv.setOnClickListener(this::onConfirmClick);
    }

    private void setSelectedPayType(int payType) {
        this.payType = payType;
    }

    private void onConfirmClick(View view) {
        // 0 means no pay type has been chosen yet; setSelectedPayType fills it in when the user
        // picks one.
        if (payType == 0) {
            ToastUtil.show("请选择支付方式");
            return;
        }
        // The record path pays as the record's patient using the logged-in user's mobile; the
        // confirm path passes the whole family object.
        if (appointRecordVo != null)
            requestPaySignature(appointRecordVo.patientName, UserSession.getLoginUser().mobile, PayType.APPOINT);
        else
            requestFamilyPaySignature(familyVo, PayType.APPOINT);
    }

    @Override
    protected String getPayBody() {
        PayBodyVo payBodyVo = new PayBodyVo();
        payBodyVo.busType = "1";
        if (appointRecordVo != null) {
            payBodyVo.hisOrderNumber = appointRecordVo.hisOrderNumber;
            payBodyVo.patientCode = appointRecordVo.patientCode;
        } else {
            payBodyVo.hisOrderNumber = hisOrderNumber;
            payBodyVo.patientCode = appointConfirmVo.patientCode;
        }
        // toJSON turns the bean into a JSON tree, which is then serialised to a string.
        return ((JSONObject) JSONObject.toJSON(payBodyVo)).toString();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onPayFinished() {

    }

    @Override
    public void navigateToPaySuccess() {
        // On the record path, hasCertificated and msg are never passed, so they arrive as false
        // and null.
        ARouter.getInstance().build("/appoint/AppointResultActivity")
                .withBoolean("appointSucceed", true)
                .withBoolean("hasCertificated", hasCertificated)
                .withString("msg", msg)
                .navigation();
        // 刷新挂号记录界面的未支付的列表
        if (appointRecordVo != null)
            EventBus.getDefault().post(new AppointPayResultQuerySuccessEvent());
        finish();
    }

    @Override
    public void navigateToPayFailed(String msg) {
        ARouter.getInstance().build("/appoint/AppointResultActivity")
                .withBoolean("appointSucceed", false)
                .withString("errorMsg", msg)
                .navigation();
        // On failure, the result screen gets the error under errorMsg instead of msg.
        finish();
    }
}
