/*
 * Static logging helper that prefixes each message with the caller's file name, method name and
 * line, behind one enabled flag and a fixed tag.
 */
package com.ss.android.bling.utils;

import android.util.Log;

public final class DebugLog {
  private static boolean enabled = true;
  private static String tag = "MYLOG";

  private static String buildLogMessage(Object message) {
    // Index 2 skips buildLogMessage and the public log method, so the frame is the code that
    // called logError or logDebug.
    StackTraceElement caller = (new Throwable()).getStackTrace()[2];
    return
        caller.getFileName() + " " + caller.getMethodName() + ":" + caller.getLineNumber() + " " +
            (message == null ? "NULL" : message.toString());
  }

  public static void logError(Object message) {
    if (enabled) {
      Log.e(tag, buildLogMessage(message));
    }
  }

  public static void logDebug(Object message) {
    if (enabled) {
      buildLogMessage(message);
    }
  }
}
