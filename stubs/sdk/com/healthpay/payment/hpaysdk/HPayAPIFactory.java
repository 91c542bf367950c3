// Stand-in for the HealthPay payment SDK's factory (com.healthpay.payment.hpaysdk.HPayAPIFactory), which Maven
// Central does not serve. The stand-in never takes money: every payment answers "not paid" (cancelled), unless a
// test has called setTestResult. Nothing in the app calls setTestResult. The HPayApi it makes keeps appPayUrl, the
// cashier's address.
package com.healthpay.payment.hpaysdk;

public class HPayAPIFactory {

    /** Code answered when nothing else is set: the user cancelled, nothing was paid. */
    static final String CODE_CANCELLED = "1002";
    /** What BasePayActivity treats as paid. */
    static final String CODE_PAID = "1001";
    static volatile String testResult;

    public static HPayApi createHPayApi(String developerId, String appPayUrl) {
        return new HPayApi(appPayUrl);
    }

    /**
     * Test hook only: the code every later doPay answers ("1001", paid, once the cashier took the order);
     * null restores the default "not paid" answer.
     */
    public static void setTestResult(String code) {
        testResult = code;
    }
}
