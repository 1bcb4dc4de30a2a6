/*
 * Helpers gated by a log level. With level fixed at Log.INFO, isDebug is false, logError still
 * writes non-null messages, and rethrowIfDebug only prints the stack trace.
 */
package com.ss.android.lockscreen.utils;

import android.util.Log;

public final class DebugUtils {

  private static int level = Log.INFO;

  public static boolean isDebug() {
    return level <= Log.DEBUG;
  }

  public static void logError(String tag, String id) {
    if (id != null && level <= Log.ERROR) Log.e(tag, id);
  }

  public static void rethrowIfDebug(final Throwable throwable) {
    throwable.printStackTrace();
    if (isDebug()) {
      throw new RuntimeException("Error! Now in debug, we alert to you to correct it !", throwable);
    }
  }
}
