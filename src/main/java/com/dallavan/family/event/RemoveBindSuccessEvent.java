package com.dallavan.family.event;

/**
 * @desc : 解绑就诊卡成功
 */
public class RemoveBindSuccessEvent {
}
