package com.dallavan.basepay.event;

/**
 * 微信支付失败
 */
public class WechatPayFailedEvent {
}
