package com.velrorex.oversea.sdk;

/**
 * Stand-in for the SDK's thread helper.
 */
public class ThreadUtil {
    public static void runInSubThread(Runnable runnable) {
        new Thread(runnable).start();
    }
}
