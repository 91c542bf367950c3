package com.dallavan.account.event;

/**
 * 登录成功
 */
public class LoginSuccessEvent {
}
