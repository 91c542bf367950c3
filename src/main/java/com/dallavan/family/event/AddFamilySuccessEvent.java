package com.dallavan.family.event;

/**
 * @desc : 添加家人成功
 */
public class AddFamilySuccessEvent {
}
