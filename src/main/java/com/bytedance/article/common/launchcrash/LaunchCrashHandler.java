/*
 * Catches uncaught exceptions that happen shortly after start-up, records them as launch crashes
 * in per-process shared preferences, and sends a JSON report before passing the crash on.
 * getInstance creates one instance, register installs it as the default handler while remembering
 * the previous one, and uncaughtException then marks, reports and chains. Reports are built by
 * buildCrashReport and posted through LaunchReporter. When the crash happens on the main thread,
 * the post runs on a worker thread with a bounded wait.
 */
package com.bytedance.article.common.launchcrash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchCrashHandler implements CrashMonitor, Thread.UncaughtExceptionHandler {
    private static volatile LaunchCrashHandler instance;
    private volatile boolean installed;
    private ListenerList listener;
    private Context context = null;
    private SharedPreferences prefs = null;
    /**
     * The handler that was installed before this one, which receives every crash after handling;
     * it is null when there was none or when it was this object.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = null;
    private boolean crashed = false;
    /**
     * Start of the launch window, set by register; it stays zero until then.
     */
    private volatile long registerTime = 0;
    private volatile CrashConfig config;
    private volatile LaunchReporter reporter;

    public static final class CrashConfig {
    }

    private LaunchCrashHandler(Context context, CrashConfig config) {
        this.context = context;
        String processName = ProcessUtils.getProcessName(context);
        // Each process gets its own preferences file. A process named "com.app:push" uses
        // "sp_crash_catch_recognizer" followed by that name, and a null or empty name falls back
        // to the bare file name.
        this.prefs = context.getSharedPreferences(!(processName == null || processName.isEmpty()) ? "sp_crash_catch_recognizer" + processName : "sp_crash_catch_recognizer", 0);
        // Carries over the flag written by an earlier launch crash.
        this.crashed = this.prefs.getBoolean("launch_crash", false);
        this.prefs.getInt("launch_crash_times", 0);
        this.config = config;
        this.reporter = new LaunchReporter(context);
    }

    /**
     * Double-checked locking on the class with a volatile field. Only the first call's context and
     * config are used, and later arguments are ignored.
     */
    static LaunchCrashHandler getInstance(Context context, CrashConfig config) {
        if (instance == null) {
            synchronized (LaunchCrashHandler.class) {
                if (instance == null) {
                    instance = new LaunchCrashHandler(context, config);
                }
            }
        }
        return instance;
    }

    @Override // com.bytedance.article.common.launchcrash.CrashMonitor
    public final void register() {
        if (!this.installed) {
            this.registerTime = System.currentTimeMillis();
            this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            // If this handler is already the default, forwarding to it would recurse, so the
            // previous handler is dropped instead of reinstalled.
            if (this == this.defaultHandler) {
                this.defaultHandler = null;
            } else {
                Thread.setDefaultUncaughtExceptionHandler(this);
            }
            // The installed flag keeps a second register call from resetting registerTime and the
            // chain.
            this.installed = true;
        }
    }

    @Override // com.bytedance.article.common.launchcrash.CrashMonitor
    public final void setListener(ListenerList listener) {
        this.listener = listener;
    }

    @Override // java.lang.Thread.UncaughtExceptionHandler
    public void uncaughtException(Thread thread, Throwable crash) {
        // Only crashes within the first 8 seconds after registration count as launch crashes
        if (System.currentTimeMillis() - this.registerTime <= 8000) {
            // With registerTime 1000 and a crash at 9500, the 8500 ms gap is past the window, so
            // only the previous handler sees that crash.
            markLaunchCrash();
            handleCrash(crash);
        }
        // Chaining comes after marking and reporting because the previous handler may end the
        // process.
        if (this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(thread, crash);
        }
    }

    private synchronized void markLaunchCrash() {
        this.crashed = true;
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean("launch_crash", this.crashed);
        edit.putInt("launch_crash_times", 1);
        // commit writes synchronously, so the flag reaches storage before the process goes down.
        edit.commit();
    }

    private synchronized void handleCrash(Throwable th) {
        JSONObject report;
        System.currentTimeMillis();
        report = buildCrashReport(th);
        // Off the main thread, the report is sent and listeners are notified directly on the
        // crashing thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // Report from a worker thread, waiting at most 4 seconds for it
            CountDownLatch countDownLatch = new CountDownLatch(1);
            new Thread(new ReportTask(countDownLatch, report)).start();
            try {
                // If the timeout passes first, handling goes on, and the worker may be cut off
                // when the process dies.
                countDownLatch.await(4000L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            if (this.reporter != null) {
                this.reporter.report(report, this.config);
            }
            if (this.listener != null) {
                report.optString("stack");
                this.listener.notifyListeners();
            }
        }
    }

    /**
     * Collects the launch device id, the stack text, the time, the event type and the main-process
     * flag. A JSONException stops the filling and returns the fields put so far.
     */
    private JSONObject buildCrashReport(Throwable th) {
        JSONObject report = new JSONObject();
        try {
            report.put("launch_did", DeviceIdProvider.getLaunchDeviceId(this.context));
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            th.printStackTrace(printWriter);
            // After the main trace, the traces of up to two levels of cause are appended to the
            // same text.
            Throwable cause = th.getCause();
            if (cause != null) {
                cause.printStackTrace(printWriter);
                Throwable innerCause = cause.getCause();
                if (innerCause != null) {
                    innerCause.printStackTrace(printWriter);
                }
            }
            String stack = stringWriter.toString();
            printWriter.close();
            report.put("stack", stack);
            report.put("timestamp", System.currentTimeMillis());
            report.put("event_type", "start_crash");
            report.put("main_process", ProcessUtils.isMainProcess(this.context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return report;
    }

    /**
     * Performs the same reporting and listener notification as the direct path, so the main thread
     * can hand them to a worker.
     */
    final class ReportTask implements Runnable {
        private LaunchCrashHandler owner = LaunchCrashHandler.this;
        private CountDownLatch latch = null;
        private JSONObject report = null;

        public ReportTask(CountDownLatch countDownLatch, JSONObject report) {
            this.latch = countDownLatch;
            this.report = report;
        }

        @Override // java.lang.Runnable
        public final void run() {
            try {
                JSONObject data = this.report;
                if (this.owner.reporter != null) {
                    this.owner.reporter.report(data, this.owner.config);
                }
                if (this.owner.listener != null && this.report != null) {
                    this.report.optString("stack");
                    this.owner.listener.notifyListeners();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Counting down in finally releases the waiting crash thread even when reporting
                // throws.
                if (this.latch != null) {
                    this.latch.countDown();
                }
            }
        }
    }
}
