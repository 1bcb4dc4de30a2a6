/*
 * Gives each task an execute() that hands it to one shared fixed-size pool whose threads run at
 * background priority. A helper posts work to the main thread.
 */
package com.ss.android.eyeu.thread;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class ThreadPoolTask implements ExecutableTask {

  // 这个thread pool仅用来放置耗时操作。
  // UI操作，或者要求紧迫的操作，需要使用自己单独的handler的looper。
  private static ExecutorService executor;

  static {
    ThreadFactory factory = new ThreadFactory() {
      @Override
      public final Thread newThread(@NonNull Runnable r) {
        PriorityRunnable wrappedRunnable = new PriorityRunnable(r);
        return new Thread(wrappedRunnable);
      }
    };

    // The pool size is read once at class load; with 8 processors at most 8 tasks run at once and
    // the rest wait in the queue.
    executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), factory);
  }

  @Override
  public final void execute() {
    executor.execute(this);
  }

  public static void runOnUiThread(@NonNull Runnable runnable) {
    new Handler(Looper.getMainLooper()).post(runnable);
  }
}
