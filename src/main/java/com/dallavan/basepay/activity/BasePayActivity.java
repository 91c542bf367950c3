/*
 * Base activity for a pay flow. A subclass sets amount and payType, supplies getPayBody and
 * onPayFinished, and calls one of the two signature requests. The server reply is parsed into a
 * PayOrderVo whose fields start the HPay SDK. On the SDK result "1001", or on a
 * WechatPaySuccessEvent, the stored outTradeNo is checked with the server and the user is routed
 * to PayResultActivity with success or failure. payRequest and queryRequest are created in
 * onCreate and reused by every call, so no request may start before onCreate; both are cancelled
 * in onDestroy.
 */
package com.dallavan.basepay.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.activity.BaseChangeFamilyActivity;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.basepay.R;
import com.dallavan.basepay.event.WechatPayFailedEvent;
import com.dallavan.basepay.event.WechatPaySuccessEvent;
import com.dallavan.basepay.model.PayOrderVo;
import com.healthpay.payment.hpaysdk.HPayAPIFactory;
import com.healthpay.payment.hpaysdk.HPayApi;
import com.healthpay.payment.hpaysdk.interfaces.HPayResultListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类描述：支付基类<br/>
 * 功能描述: 继承该类并实现getPayBody、onPayFinished方法;<br/>
 * 点击支付方式时，调用requestPaySignature方法;<br/>
 * 微信支付结果通过WechatPaySuccessEvent、WechatPayFailedEvent事件通知<br/>
 */
public abstract class BasePayActivity extends BaseChangeFamilyActivity {
    /**
     * Trade number of the last order started through the SDK. The WeChat success handler queries
     * with it, so it is null if no order was started.
     */
    private String payOrderNo;
    protected HPayApi payApi;
    /**
     * Sent as "paytype" in both signature requests; the subclass sets it before requesting.
     */
    protected int payType;
    /**
     * Sent as "Amt" through String.valueOf, so 12.5 becomes "12.5".
     */
    protected double amount;
    protected NetworkTask payRequest;
    protected NetworkTask queryRequest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payRequest = new NetworkTask();
        queryRequest = new NetworkTask();
    }


    public enum PayType {
        RECHARGE,PAY,APPOINT
    }

    /**
     * 获取支付签名
     */
    protected void requestPaySignature(String name, String mobile, PayType payType){
        // Cancelling the loading dialog cancels this signature request.
        showLoadingDialog(this::cancelPayRequest);
        payRequest.setUrl("auth/agPay/generatePaySignature")
                .addParameter("Mobile",mobile)
                .addParameter("Name", name);
        // The PayType argument only decides whether order detail and subject are sent. The
        // "paytype" value comes from the int field.
        if (PayType.PAY == payType){
            payRequest.addParameter("OrderDetail",getResources().getString(R.string.app_pay))
                    .addParameter("OrderSubject", getResources().getString(R.string.app_pay));
        }
        payRequest.addParameter("Amt", String.valueOf(amount))
                .addParameter("paytype", this.payType)
                .addParameter("body", getPayBody())
                .onSuccess(this::startHPay)
                .onFail(BasePayActivity::showPayErrorToast)
                .onFinish(this::hideLoadingDialog)
                .execute();
    }

    private void cancelPayRequest() {
        NetworkTaskUtil.cancel(payRequest);
    }

    private static void showPayErrorToast(int errorCode, String message) {
        ToastUtil.show(message);
    }

    private void hideLoadingDialog() {
        dismissLoadingDialog();
    }

    /**
     * 唤起支付
     */
    private void startHPay(String code, String data, String msg){
        // A null parse result means no order can start, so only a toast is shown and the SDK is
        // not called.
        PayOrderVo payOrderVo = JSON.parseObject(data, PayOrderVo.class);
        if (payOrderVo != null){
            payApi = HPayAPIFactory.createHPayApi(payOrderVo.developerId, payOrderVo.appPayUrl);
            // Stored before doPay so the SDK listener and the WeChat event handler both query the
            // same trade.
            payOrderNo = payOrderVo.outTradeNo;
            payApi.doPay(context, payOrderVo.sign, payOrderVo.encryptData, new HPayResultListener() {
                @Override
                public void result(String code, String desc) {
                    // Only "1001" leads to a server-side query. Any other code shows a failure
                    // toast and calls onPayCancelled.
                    if ("1001".equals(code)){
                        queryPayResult(payOrderNo);
                    } else {
                        ToastUtil.show("支付失败");
                        onPayCancelled();
                    }
                }
            });

        } else {
            ToastUtil.show("支付信息获取失败");
        }
    }

    protected abstract String getPayBody();

    /**
     * Same request as requestPaySignature, but name and mobile come from the FamilyVo and the
     * reply goes to startFamilyHPay.
     */
    protected void requestFamilyPaySignature(FamilyVo vo, PayType payType){
        showLoadingDialog(this::cancelFamilyPayRequest);
        payRequest.setUrl("auth/agPay/generatePaySignature")
                .addParameter("Mobile",vo.mobile)
                .addParameter("Name", vo.realname);
        if (PayType.PAY == payType){
            payRequest.addParameter("OrderDetail",getResources().getString(R.string.app_pay))
                    .addParameter("OrderSubject", getResources().getString(R.string.app_pay));
        }
        payRequest.addParameter("Amt", String.valueOf(amount))
                .addParameter("paytype", this.payType)
                .addParameter("body", getPayBody())
                .onSuccess(this::startFamilyHPay)
                .onFail(BasePayActivity::showFamilyPayError)
                .onFinish(this::hideFamilyLoading)
                .execute();
    }
    /**
     * 唤起第三方支付
     */
    private void startFamilyHPay(String code, String data, String msg){
        PayOrderVo payOrderVo = JSON.parseObject(data, PayOrderVo.class);
        if (payOrderVo != null){
            payApi = HPayAPIFactory.createHPayApi(payOrderVo.developerId, payOrderVo.appPayUrl);
            payOrderNo = payOrderVo.outTradeNo;
            payApi.doPay(context, payOrderVo.sign, payOrderVo.encryptData, new HPayResultListener() {
                @Override
                public void result(String code, String desc) {
                    if ("1001".equals(code)){
                        queryPayResult(payOrderNo);
                    } else {
                        ToastUtil.show("支付失败");
                        onPayCancelled();
                    }
                }
            });

        } else {
            ToastUtil.show("支付信息获取失败");
        }
    }

    private void cancelFamilyPayRequest() {
        NetworkTaskUtil.cancel(payRequest);
    }

    private static void showFamilyPayError(int errorCode, String message) {
        ToastUtil.show(message);
    }

    private void hideFamilyLoading() {
        dismissLoadingDialog();
    }

    /**
     * 支付成功后，查询支付结果
     */
    protected void queryPayResult(String orderNo){
        // Shown while the server confirms the trade; finishPayQuery dismisses it.
        showLoading("支付结果查询中...");
        queryRequest.setUrl("auth/agPay/payProcessTrade")
                .addParameter("outTradeNo", orderNo)
                .onSuccess(new NetworkTask.OnSuccessListener() {
                    @Override
                    public void onSuccess(String code, String data, String msg) {
                        // Success opens the result screen with payedResult true. Failure shows the
                        // error and opens it with false.
                        navigateToPaySuccess();
                    }
                })
                .onFail(new NetworkTask.OnFailListener() {
                    @Override
                    public void onFail(int code, String error) {
                        ToastUtil.show(error);
                        navigateToPayFailed(error);
                    }
                })
                .onFinish(this::finishPayQuery)
                .execute();

    }

    /**
     * Registered through onFinish rather than onSuccess, so the subclass's onPayFinished is not
     * tied to the query's outcome.
     */
    private void finishPayQuery() {
        // 结束结果查询
        dismissLoadingDialog();
        // 通知结束支付
        onPayFinished();
    }

    protected abstract void onPayFinished();

    /**
     * 支付未完成（失败或取消）
     */
    protected void onPayCancelled() {
    }

    @Override
    protected void initViews() {
    }

    /**
     * 跳转支付成功界面
     */
    public void navigateToPaySuccess(){
        ARouter.getInstance().build("/basepay/PayResultActivity").withBoolean("payedResult",true).navigation();
    }

    /**
     * 跳转支付失败界面
     */
    public void navigateToPayFailed(String message){
        ARouter.getInstance().build("/basepay/PayResultActivity").withBoolean("payedResult",false).navigation();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkTaskUtil.cancel(payRequest);
        NetworkTaskUtil.cancel(queryRequest);
    }

    /**
     * 微信支付成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatPaySuccessEvent(WechatPaySuccessEvent event) {
        // Delivered on the main thread; it queries the trade saved by the last SDK start.
        dismissLoadingDialog();
        queryPayResult(payOrderNo);
    }

    /**
     * 微信支付失败事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatPayFailedEvent(WechatPayFailedEvent event) {
        dismissLoadingDialog();
        ToastUtil.show("支付失败");
        onPayCancelled();
    }
}
