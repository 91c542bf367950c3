/*
 * Cancels a network task, and skips the call when no task was ever created.
 */
package com.dallavan.baselib.net;

/**
 * 取消请求
 */
public class NetworkTaskUtil {

    /**
     * task 可以为 null（从未创建的请求）
     */
    public static void cancel(NetworkTask task) {
        if (task != null) {
            task.cancel();
        }
    }
}
