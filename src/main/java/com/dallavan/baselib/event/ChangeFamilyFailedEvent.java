package com.dallavan.baselib.event;

/**
 * 离开就诊人选择而未选择
 */
public class ChangeFamilyFailedEvent {
}
