/*
 * Immutable close-screen event; isClose tells whether the main screen should close too.
 */
package com.dallavan.baselib.event;

/**
 * 关闭界面；close 为 true 时主界面也关闭
 */
public class CloseActivityEvent {
    private final boolean close;

    public CloseActivityEvent(boolean close) {
        this.close = close;
    }

    public boolean isClose() {
        return close;
    }
}
