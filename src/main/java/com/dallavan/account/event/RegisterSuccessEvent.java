package com.dallavan.account.event;

/**
 * 注册成功（注册后已登录）
 */
public class RegisterSuccessEvent {
}
