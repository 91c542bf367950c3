/*
 * Payment confirmation screen. It shows the amount from the ToPayVo it was given, records the pay
 * type the user picks and, on confirm, requests a family pay signature for family2 from
 * BasePayActivity. getPayBody builds the JSON request body from the card number, invoice number
 * and identification numbers. The screen finishes when a payment result screen closes.
 */
package com.dallavan.pay.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.basepay.activity.BasePayActivity;
import com.dallavan.basepay.event.PayResultClosedEvent;
import com.dallavan.basepay.model.PayBodyVo;
import com.dallavan.basepay.view.SelectPayTypeLayout;
import com.dallavan.pay.R;
import com.dallavan.pay.model.ToPayVo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/pay/ToPayActivity")
public class ToPayActivity extends BasePayActivity {

    private SelectPayTypeLayout payTypeLayout;
    private TextView amountView;
    private TextView confirmView;

    @Autowired(name = "ToPayVo")
    ToPayVo payVo;
    @Autowired(name = "Checkedfamily")
    FamilyVo family2;
    @Autowired(name = "identificationNumbers")
    String identificationNo;
    @Autowired(name = "ToPayCardNum")
    String cardNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_layout_topay);
        // findViews runs first because showAmount and bindListeners use the views it sets.
        findViews();
        showAmount();
        bindListeners();
    }

    /**
     * Needs payVo, which comes from the "ToPayVo" extra. A null amount string leaves the inherited
     * amount field unchanged; a non-numeric string throws NumberFormatException.
     */
    private void showAmount() {
        String amount = payVo.amount;
        if (amount != null)
            this.amount = Double.parseDouble(amount);
        amountView.setText(PriceUtil.format(this.amount, 18, 24));
    }

    /**
     * Stores the type reported by the pay type layout in the inherited payType field, which is
     * used when the payment is made.
     */
    private void setPayType(int type) {
        payType = type;
    }

    @SuppressLint("CheckResult")
    private void bindListeners() {
        payTypeLayout.setOnPayTypeClickListener(this::setPayType);
        confirmView.setOnClickListener(this::onConfirmClick);
    }

    private void onConfirmClick(View view) {
        requestFamilyPaySignature(family2, PayType.PAY);
    }

    private void findViews() {
        initToolbar("支付确认");

        payTypeLayout = findViewById(R.id.pay_type_layout);
        amountView = findViewById(R.id.amount_tv);
        confirmView = findViewById(R.id.confirm_tv);
    }

    @Override
    protected String getPayBody() {
        PayBodyVo bodyVo = new PayBodyVo();
        // busType is always "2" for this screen; the other body fields come straight from the
        // Intent extras and payVo.
        bodyVo.busType = "2";
        bodyVo.patientCode = cardNum;
        bodyVo.invoiceNumber = payVo.invoiceNumber;
        bodyVo.identificationNumbers = identificationNo;

        return bodyVo.toJson().toString();
    }

    @Override
    protected void onPayFinished() {

    }

    @Override
    protected void onPayCancelled() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMZPayedEvent(PayResultClosedEvent event) {
        finish();
    }
}
