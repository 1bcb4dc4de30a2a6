/*
 * Uploads every trace log file while holding TraceLogger's lock, so no line can be appended to a
 * file while it is being sent and deleted.
 */
package com.bytedance.framwork.core.monitor;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.MiscHelpers;
import com.bytedance.frameworks.core.thread.PriorityRunnable;

import java.io.File;

public final class TraceFlushTask extends PriorityRunnable {
    @Override
    public final void run() {
        try {
            final TraceLogger traceLogger = TraceLogger.getInstance();
            synchronized (traceLogger.lock) {
                File file = new File(AppHelpers.traceLogDir(traceLogger.context), "ss_monitor_trace_logs");
                if (file.exists()) {
                    // uploadFile deletes each file after reading it. The loop stops once the
                    // network is unavailable, leaving the remaining files for a later flush.
                    for (File traceFile : file.listFiles(TraceLogger.traceFileFilter)) {
                        traceLogger.uploadFile(traceFile);
                        if (!MiscHelpers.isNetworkAvailable(traceLogger.context.getApplicationContext())) {
                            break;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }
}
