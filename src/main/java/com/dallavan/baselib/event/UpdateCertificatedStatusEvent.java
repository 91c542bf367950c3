package com.dallavan.baselib.event;

/**
 * 登录用户认证状态变为未认证（过期）
 */
public class UpdateCertificatedStatusEvent {
}
