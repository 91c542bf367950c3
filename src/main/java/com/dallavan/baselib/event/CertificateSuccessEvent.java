/*
 * Event posted after a certification succeeds; the flag marks the logged-in user's own
 * certification.
 */
package com.dallavan.baselib.event;

/**
 * 认证成功；success 为 true 表示认证的是登录用户本人
 */
public class CertificateSuccessEvent {
    public boolean success;

    public CertificateSuccessEvent(boolean success) {
        this.success = success;
    }
}
