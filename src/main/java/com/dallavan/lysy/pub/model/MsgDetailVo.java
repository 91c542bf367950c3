/*
 * Carries one message of a message detail list: its text and its creation time as a string.
 */
package com.dallavan.lysy.pub.model;

/**
 * 消息详情的一条消息
 */
public class MsgDetailVo {
    public String content;
    /** yyyy-MM-dd HH:mm:ss */
    public String createdate;
}
