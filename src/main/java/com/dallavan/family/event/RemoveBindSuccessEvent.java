package com.dallavan.family.event;

/**
 * 解除绑定成功
 */
public class RemoveBindSuccessEvent {
}
