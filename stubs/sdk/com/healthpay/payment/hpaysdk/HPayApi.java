// Stand-in for the HealthPay payment SDK's API (com.healthpay.payment.hpaysdk.HPayApi), which Maven Central does
// not serve. doPay charges nothing by itself: it answers on the main thread with the "cancelled" code. Only when a
// test made it answer paid (HPayAPIFactory.setTestResult("1001")) does it first hand the order to the cashier at
// the address it was created with (a form POST of encryptData and sign, off the main thread), as a user paying there
// would; it answers paid only if the cashier took the order.
package com.healthpay.payment.hpaysdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.healthpay.payment.hpaysdk.interfaces.HPayResultListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class HPayApi {
    private final String appPayUrl;

    HPayApi(String appPayUrl) {
        this.appPayUrl = appPayUrl;
    }

    public void doPay(Context context, String sign, String encryptData, final HPayResultListener listener) {
        final String test = HPayAPIFactory.testResult;
        if (!HPayAPIFactory.CODE_PAID.equals(test)) {
            final String code = test != null ? test : HPayAPIFactory.CODE_CANCELLED;
            final String desc = test != null ? "stand-in test result" : "支付已取消";
            new Handler(Looper.getMainLooper()).post(() -> listener.result(code, desc));
            return;
        }
        new Thread(() -> {
            String desc = payAtCashier(sign, encryptData);
            String code = desc == null ? test : HPayAPIFactory.CODE_CANCELLED;
            new Handler(Looper.getMainLooper()).post(() -> listener.result(code, desc == null ? "stand-in test result" : desc));
        }).start();
    }

    /** Posts the order to the cashier; null once it took it, else why not. */
    private String payAtCashier(String sign, String encryptData) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(appPayUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(("encryptData=" + URLEncoder.encode(encryptData, "UTF-8")
                        + "&sign=" + URLEncoder.encode(sign, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            JSONObject reply = JSON.parseObject(body.toString("UTF-8"));
            return reply.getIntValue("code") == 200 ? null : reply.getString("msg");
        } catch (Exception e) {
            return "支付失败: " + e;
        }
    }
}
