package com.dallavan.baselib.event;

/**
 * 取消预约成功
 */
public class CancelAppointSuccessEvent {
}
