/*
 * Installed as an uncaught-exception handler, it writes the thread's name and stack trace to
 * crash_ plus the current milliseconds plus .log, then kills its own process.
 */
package com.ss.ttm.player;

import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/** The player service's handler of an uncaught exception: writes it into the crash directory and ends the process. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final String crashDir;

    public CrashHandler(String crashDir) {
        this.crashDir = crashDir;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (crashDir != null) {
            File dir = new File(crashDir);
            dir.mkdirs();
            // Autoflush is off, so the close made by try-with-resources is what flushes the text
            // before the process dies.
            try (PrintStream out = new PrintStream(new FileOutputStream(
                    new File(dir, "crash_" + System.currentTimeMillis() + ".log")), false, "UTF-8")) {
                out.println("thread " + thread.getName());
                ex.printStackTrace(out);
            } catch (Exception e) {
                Log.w("CrashHandler", "crash log not written", e);
            }
        }
        // Reached with no directory or a failed write too, so the process never outlives the
        // exception.
        Process.killProcess(Process.myPid());
    }
}
