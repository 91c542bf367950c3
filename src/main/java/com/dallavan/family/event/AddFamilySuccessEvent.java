package com.dallavan.family.event;

/**
 * 添加家人成功
 */
public class AddFamilySuccessEvent {
}
