package com.dallavan.family.event;

/**
 * 修改家人信息成功
 */
public class ModifyFamilySuccessEvent {
}
