package com.dallavan.basepay.event;

/**
 * 微信支付成功通知
 */
public class WechatPaySuccessEvent {
}
