package com.dallavan.baselib.event;

/**
 * 退出登录
 */
public class LogoutEvent {
}
