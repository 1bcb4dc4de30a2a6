/*
 * A static, volatile slot for the HttpMonitorServerWorker; each set replaces the last, is seen by
 * all threads, and null clears it.
 */
package com.bytedance.common.plugin.interfaces.pushmanager.client;

import com.bytedance.common.plugin.interfaces.pushmanager.HttpMonitorServerWorker;

/**
 * Hands the URLs that the push's local HTTP server receives to the app's worker.
 */
public final class OpenUrlReceiverUtil {
    private static volatile HttpMonitorServerWorker sWorker;

    private OpenUrlReceiverUtil() {
    }

    public static void setHttpMonitorServerWorker(HttpMonitorServerWorker worker) {
        sWorker = worker;
    }
}
