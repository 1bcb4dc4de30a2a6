/*
 * Records uncaught exceptions as text files before it passes them on. getInstance builds a single
 * instance with double-checked locking. start() stores the settings and, on its first call only,
 * installs the instance as the default uncaught handler and remembers the handler it replaces.
 * Each crash writes one log file, named by the time in milliseconds. The oldest file is deleted
 * first when the folder already holds maxLogs files, and then the crash goes to the remembered
 * handler.
 */
package com.ss.android.crash.log;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Keeps the app's crash logs: once started, an uncaught crash of any thread is written to a file
 * of its own in the app's "crash_logs" folder before it goes on to the handler that was there
 * before. Which native and ANR reports are wanted is kept with the logs' settings.
 */
public final class CrashLogManager implements Thread.UncaughtExceptionHandler {
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile CrashLogManager instance;
    private final File logDir;
    /**
     * The handler that was the default before start(), which gets every crash after it is logged;
     * it may be null.
     */
    private Thread.UncaughtExceptionHandler previous;
    private boolean started;
    /**
     * It is set in start() before the handler is installed, so write() always finds it set.
     */
    private Config config;

    /**
     * The settings of the crash logs: how many are kept, and which kinds are wanted.
     */
    public static class Config {
        public int maxLogs = 10;
        public boolean nativeCrash;
        public boolean anr;
    }

    private CrashLogManager(Context context) {
        // The context is only used here, to place the folder under the app's files directory.
        this.logDir = new File(context.getFilesDir(), "crash_logs");
    }

    public static CrashLogManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CrashLogManager.class) {
                if (instance == null) {
                    instance = new CrashLogManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Calls after the first only replace the settings; the handler is installed once, so previous
     * never ends up pointing back to this instance.
     */
    public final synchronized void start(Config logConfig, boolean nativeCrash, boolean anr) {
        this.config = logConfig != null ? logConfig : new Config();
        this.config.nativeCrash = nativeCrash;
        this.config.anr = anr;
        if (!this.started) {
            this.started = true;
            // Read before the replacement, so the chain to the earlier handler is kept.
            this.previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        // Any failure while writing is swallowed, so the earlier handler still receives the crash.
        try {
            write(thread, throwable);
        } catch (Throwable ignored) {
        }
        if (this.previous != null) {
            this.previous.uncaughtException(thread, throwable);
        }
    }

    private void write(Thread thread, Throwable throwable) throws Exception {
        // If the folder can neither be found nor created, the crash is not logged.
        if (!this.logDir.isDirectory() && !this.logDir.mkdirs()) {
            return;
        }
        File[] old = this.logDir.listFiles();
        // With maxLogs 10 and 10 files present, the oldest by modification time is removed, which
        // leaves 9 plus the new file; only one file is removed for each crash.
        if (old != null && old.length >= this.config.maxLogs) {
            File oldest = old[0];
            for (File f : old) {
                if (f.lastModified() < oldest.lastModified()) {
                    oldest = f;
                }
            }
            oldest.delete();
        }
        PrintWriter out = new PrintWriter(new FileWriter(new File(this.logDir, "crash_" + System.currentTimeMillis() + ".log")));
        try {
            out.println("thread: " + thread.getName());
            throwable.printStackTrace(out);
        } finally {
            // Closing flushes the trace to the file even when printing fails partway.
            out.close();
        }
    }
}
