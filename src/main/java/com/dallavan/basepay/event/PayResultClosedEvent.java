package com.dallavan.basepay.event;

/**
 * 支付结果界面关闭通知
 */
public class PayResultClosedEvent {
}
