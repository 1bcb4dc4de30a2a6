/*
 * Holds one volatile flag that any of the three methods sets and nothing clears. Once canceled, a
 * token stays canceled, and a worker thread polling isCanceled sees the change promptly.
 */
package com.bytedance.frameworks.baselib.network.http.util;

/**
 * The cancel token of a screen's or loader's requests: handed to the downloads and loads they
 * start, which stop once it is canceled. cancel, stop and release do the same.
 */
public class TaskInfo implements DownloadListener {
    private volatile boolean canceled;

    public final void cancel() {
        this.canceled = true;
    }

    public final void stop() {
        cancel();
    }

    public final void release() {
        cancel();
    }

    public final boolean isCanceled() {
        return this.canceled;
    }
}
