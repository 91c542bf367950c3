package com.dallavan.baselib.event;

/**
 * 挂号支付结果查询成功
 */
public class AppointPayResultQuerySuccessEvent {
}
