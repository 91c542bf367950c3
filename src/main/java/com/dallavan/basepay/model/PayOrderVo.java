/*
 * Only public fields with no logic; callers set and read them directly.
 */
package com.dallavan.basepay.model;

/**
 * 支付签名（下单）结果，交给支付SDK
 */
public class PayOrderVo {
    public String developerId;
    public String appPayUrl;
    public String outTradeNo;
    public String sign;
    public String encryptData;
}
