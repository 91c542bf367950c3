package com.dallavan.family.event;

/**
 * @desc : 删除家人信息成功
 */
public class DeleteFamilySuccessEvent {
}
