// Stand-in for the HealthPay payment SDK's API (com.healthpay.payment.hpaysdk.HPayApi), which Maven Central does
// not serve. doPay charges nothing: it answers on the main thread with the "cancelled" code, or with the code a
// test set through HPayAPIFactory.setTestResult.
package com.healthpay.payment.hpaysdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.healthpay.payment.hpaysdk.interfaces.HPayResultListener;

public class HPayApi {

    HPayApi() {
    }

    public void doPay(Context context, String sign, String encryptData, final HPayResultListener listener) {
        final String test = HPayAPIFactory.testResult;
        final String code = test != null ? test : HPayAPIFactory.CODE_CANCELLED;
        final String desc = test != null ? "stand-in test result" : "支付已取消";
        new Handler(Looper.getMainLooper()).post(() -> listener.result(code, desc));
    }
}
