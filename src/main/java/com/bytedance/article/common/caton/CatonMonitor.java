/*
 * Hooks the main looper's message logging so that each message dispatch schedules a delayed stack
 * dump in CatonDumper, cancelled when the message finishes; only messages running longer than the
 * threshold produce a dump.
 */
package com.bytedance.article.common.caton;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Printer;

import com.ss.android.common.util.AppHelpers;

public class CatonMonitor {
    
    private static volatile boolean started = false;
    
    private static volatile CatonMonitor instance;
    
    /**
     * The main looper logs ">>>>> Dispatching" before and "<<<<< Finished" after each message;
     * a stack dump is scheduled in between and cancelled when the message finishes in time.
     */
    private static final Printer printer = new Printer() {
        
        @Override
        public void println(String line) {
            if (TextUtils.isEmpty(line)) {
                return;
            }
            if (line.startsWith(">>>>> Dispatching")) {
                CatonDumper dumper = CatonDumper.getInstance();
                // The threshold is read on every dispatch, so a changed catonThreshold applies to
                // the next message.
                dumper.handler.postDelayed(dumper.dumpTask, CatonDumper.getThresholdMs());
            }
            if (line.startsWith("<<<<< Finished")) {
                CatonDumper dumper = CatonDumper.getInstance();
                // Removes every pending post of dumpTask on the dump handler.
                dumper.handler.removeCallbacks(dumper.dumpTask);
            }
        }
    };
    
    private CatonMonitor() {
    }
    
    public static CatonMonitor getInstance() {
        if (instance == null) {
            synchronized (CatonMonitor.class) {
                if (instance == null) {
                    instance = new CatonMonitor();
                }
            }
        }
        return instance;
    }
    
    /**
     * monitor main thread looper print message
     */
    public static void start() {
        if (!started) {
            boolean locally = AppHelpers.isMonitorFeatureOn("caton_monitor");
            // When the feature is off, started stays false, so a later call can still install the
            // printer.
            if (!locally) {
                return;
            }
            started = true;
            // This replaces any printer already set on the main looper.
            Looper.getMainLooper().setMessageLogging(printer);
        }
    }
}
