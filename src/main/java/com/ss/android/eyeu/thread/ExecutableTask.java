/*
 * A Runnable that can also schedule itself through execute().
 */
package com.ss.android.eyeu.thread;

public interface ExecutableTask extends Runnable {
  void execute();
}
