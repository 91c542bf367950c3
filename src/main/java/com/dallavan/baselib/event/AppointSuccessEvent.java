package com.dallavan.baselib.event;

/**
 * 预约成功
 */
public class AppointSuccessEvent {
}
