/*
 * Named thread that sets its own priority to the default level 0 as its first step, then runs the
 * given Runnable.
 */
package com.ss.android.bling.download;

import android.os.Process;

final class PriorityThread extends Thread {
    PriorityThread(Runnable runnable, String name) {
        super(runnable, name);
    }

    @Override public final void run() {
        Process.setThreadPriority(0);
        super.run();
    }
}
