/*
 * A single callback that receives one URL string per call.
 */
package com.bytedance.common.plugin.interfaces.pushmanager;

/**
 * Handles the URLs that the push's local HTTP server receives to open in the app.
 */
public interface HttpMonitorServerWorker {
    void handleOpenUrl(String openUrl);
}
