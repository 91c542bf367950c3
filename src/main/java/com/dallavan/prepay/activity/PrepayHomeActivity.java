/*
 * Lets the user choose a family member, see that patient's current hospital stay, enter or pick an
 * amount and a payment type, and start a recharge through BasePayActivity. initViews shows the
 * chosen member's name and queries the hospital stay. That query sets inHospitalRecordCode and
 * family.inHosNumber, and both gate the recharge and the record screen. requestRecharge checks the
 * inputs before handing off to the base class with the recharge type. getPayBody builds the
 * request body from the same family fields, and onPayFinished queries the stay again.
 */
package com.dallavan.prepay.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.AppConfig;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.KeyboardUtil;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.basepay.activity.BasePayActivity;
import com.dallavan.basepay.model.PayBodyVo;
import com.dallavan.basepay.view.BottomPayLayout;
import com.dallavan.basepay.view.SelectAmountView;
import com.dallavan.basepay.view.SelectPayTypeLayout;
import com.dallavan.prepay.R;
import com.dallavan.prepay.model.PrepayVo;
import com.jakewharton.rxbinding2.widget.RxTextView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/prepay/PrepayHomeActivity")
public class PrepayHomeActivity extends BasePayActivity {

    private TextView nameText, inHosNumberText, consumptionText, prepaidText;
    private RoundTextView viewRecordButton;
    private EditText amountEdit;
    private SelectPayTypeLayout payTypeLayout;
    private BottomPayLayout bottomPayLayout;

    /**
     * An empty value means no active hospital stay, and requestRecharge refuses to continue while
     * it is empty.
     */
    private String inHospitalRecordCode;

    /**
     * One task is reused for every hospital query and cancelled in onDestroy.
     */
    private NetworkTask request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prepay_activity_home);
        // Views must be looked up before bindListeners attaches listeners to them.
        findViews();
        bindListeners();
        // Makes the same call the change-family click makes, so the screen starts by choosing a
        // patient.
        openChangeFamily(2);
    }

    private void findViews() {
        initToolbar(getResString(R.string.prepay_prepay));
        nameText = findViewById(R.id.name_tv);
        inHosNumberText = findViewById(R.id.zyh_02_tv);
        consumptionText = findViewById(R.id.consumption_amount_tv);
        prepaidText = findViewById(R.id.prepay_amount_tv);
        viewRecordButton = findViewById(R.id.view_record_tv);
        amountEdit = findViewById(R.id.amount_edt);
        bottomPayLayout = findViewById(R.id.bottom_pay_layout);
        payTypeLayout = findViewById(R.id.pay_type_layout);
    }


    @SuppressLint("CheckResult")
    private void bindListeners() {
        ClickUtil.setOnClick(findViewById(R.id.change_family_layout), this::onChangeFamilyClick);
        ClickUtil.setOnClick(viewRecordButton, this::onViewRecordClick);
        // Every text change is parsed into amount; the returned subscription is discarded, which
        // is why CheckResult is suppressed.
        RxTextView.textChanges(amountEdit).map(CharSequence::toString).subscribe(this::onAmountChanged);
        ((SelectAmountView) findViewById(R.id.select_amount_view)).setOnAmountClickListener(this::onAmountSelected);
        payTypeLayout.setOnPayTypeClickListener(this::onPayTypeSelected);
        bottomPayLayout.setOnConfirmClickListener(this::requestRecharge);
    }

    //更换就诊人
    private void onChangeFamilyClick(View view) {
        openChangeFamily(2);
    }

    //查看充值记录
    private void onViewRecordClick(View view) {
        ARouter.getInstance().build("/prepay/PrePayRecordActivity")
                .withParcelable("familyVo", family)
                .withString("inHospitalRecordCode", inHospitalRecordCode)
                .navigation();
    }

    //金额输入
    private void onAmountChanged(String amountText) throws Exception {
        try {
            // Empty text gives 0, and text such as "abc" makes parseDouble throw, which clears the
            // field and resets amount to 0.
            amount = !TextUtils.isEmpty(amountText) ? Double.parseDouble(amountText) : 0;
        } catch (Exception e) {
            ToastUtil.show("请输入正确的金额");
            amountEdit.setText("");
            amount = 0;
        } finally {
            // The finally block keeps the bottom bar in step with amount after both valid and
            // rejected input.
            bottomPayLayout.setAmount(amount);
        }
    }

    private void onAmountSelected(int value) {
        amount = value;
        // Setting the text also fires onAmountChanged, which parses the same value back: 500
        // becomes "500", then 500.0.
        amountEdit.setText(String.valueOf(value));
        bottomPayLayout.setAmount(amount);
    }

    private void onPayTypeSelected(int payType) {
        this.payType = payType;
    }

    //申请充值
    private void requestRecharge() {
        KeyboardUtil.hideKeyboard(PrepayHomeActivity.this);
        // The checks run in order, and only the first failing one shows its message.
        if (family == null)
            ToastUtil.show("请选择就诊人");
        else if (TextUtils.isEmpty(inHospitalRecordCode))
            ToastUtil.show("请确保就诊人为住院患者");
        else if (amount == 0 || amount < 0.01) {
            ToastUtil.show("请输入充值金额");
            KeyboardUtil.showKeyboard(context, amountEdit);
        } else if (payType == 0)
            ToastUtil.show("请选择支付方式");
        else {
            requestFamilyPaySignature(family, BasePayActivity.PayType.RECHARGE);
        }
    }

    //查询就诊人住院信息
    private void queryHospitalization() {
        // 先清空上一位就诊人的住院信息，查询失败时不能沿用
        inHospitalRecordCode = "";
        // The previous patient's stay is cleared before the query, so a failed or empty result
        // cannot leave stale values that would let a recharge through.
        family.inHosNumber = "";
        inHosNumberText.setText("");
        consumptionText.setText("");
        prepaidText.setText("");
        showLoading("住院信息查询中...");
        if (request == null)
            request = new NetworkTask();
        // The query parameters come from the currently chosen family member.
        request.setUrl("auth/hospitalization/listHospitalizationRecord")
                .addParameter("hospitalCode", AppConfig.getInstance().getHospitalCode())
                .addParameter("patientIdentityCardType", family.cardtype)
                .addParameter("patientIdentityCardNumber", family.idcard)
                .addParameter("patientName", family.realname)
                .addParameter("status", "1")
                .onSuccess(this::showHospitalization)
                .onFail(new NetworkTask.OnFailListener() {
                    @Override
                    public void onFail(int code, String message) {
                        // A failure only shows the message, so the fields cleared above stay empty
                        // and the recharge stays blocked.
                        ToastUtil.showLong(message);
                    }
                }).onFinish(this::onHospitalizationQueryFinished).execute();
    }

    //填充就诊人住院信息
    private void showHospitalization(String code, String data, String msg) {
        List<PrepayVo> list = JSON.parseArray(data, PrepayVo.class);
        if (list != null && list.size() > 0) {
            // Only the first record is used. The stored number feeds getPayBody and the record
            // button's visibility, while the code is what the stay label shows.
            family.inHosNumber = list.get(0).inHospitalRecordNumber;
            inHospitalRecordCode = list.get(0).inHospitalRecordCode;
            inHosNumberText.setText(inHospitalRecordCode);
            consumptionText.setText(PriceUtil.format(list.get(0).totalFee, 12, 14));
            prepaidText.setText(PriceUtil.format(list.get(0).prepaidGold, 12, 14));
        } else {
            ToastUtil.show("未查询到住院信息");
            family.inHosNumber = "";
            inHospitalRecordCode = "";
            inHosNumberText.setText("");
            consumptionText.setText("");
            prepaidText.setText("");
        }
    }

    private void onHospitalizationQueryFinished() {
        dismissLoadingDialog();
        // The record button stays hidden, with its space kept, whenever the query left no hospital
        // number.
        viewRecordButton.setVisibility(TextUtils.isEmpty(family.inHosNumber) ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected void initViews() {
        nameText.setText(family.realname);
        queryHospitalization();
    }

    @Override
    protected String getPayBody() {
        PayBodyVo vo = new PayBodyVo();
        vo.busType = "4";
        // Taken from the last hospital query, so this is empty if that query found no stay.
        vo.inHospitalRecordNumber = family.inHosNumber;
        vo.patientIdentityCardType = family.cardtype;
        vo.patientIdentityCardNumber = family.idcard;
        return vo.toJson().toString();
    }

    @Override
    protected void onPayFinished() {
        // Querying again refreshes the consumption and prepaid amounts shown after a payment.
        queryHospitalization();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkTaskUtil.cancel(request);
    }

    /**
     * When the pay result screen closes, this opens the record list with the same extras the
     * view-record button passes, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrePayedEvent(com.dallavan.basepay.event.PayResultClosedEvent event) {
        ARouter.getInstance().build("/prepay/PrePayRecordActivity")
                .withParcelable("familyVo", family)
                .withString("inHospitalRecordCode", inHospitalRecordCode)
                .navigation();
    }
}
