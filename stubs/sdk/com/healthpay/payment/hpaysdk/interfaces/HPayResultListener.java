// Stand-in for the HealthPay payment SDK's result callback (com.healthpay.payment.hpaysdk.interfaces), which Maven
// Central does not serve.
package com.healthpay.payment.hpaysdk.interfaces;

public interface HPayResultListener {
    void result(String code, String desc);
}
