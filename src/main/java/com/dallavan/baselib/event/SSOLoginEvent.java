/*
 * Event carrying the server message; NetworkTask posts it when a reply has code 402.
 */
package com.dallavan.baselib.event;

/**
 * 单点登录：账号在别处登录，本会话已结束
 */
public class SSOLoginEvent {
    public String message;

    public SSOLoginEvent(String message) {
        this.message = message;
    }
}
