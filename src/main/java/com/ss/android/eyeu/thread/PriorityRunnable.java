/*
 * Wraps a task so the thread running it first drops to background priority, and ignores any
 * failure to do so.
 */
package com.ss.android.eyeu.thread;

import android.os.Process;

final class PriorityRunnable implements Runnable {

  private Runnable task;

  PriorityRunnable(Runnable r) {
    task = r;
  }

  @Override
  public final void run() {
    try {
      Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    } catch (Throwable ignored) {

    }

    task.run();
  }
}
