package com.dallavan.baselib.event;

/**
 * 完善信息成功
 */
public class CompleteInfoSuccessEvent {
}
