/*
 * Detects the device's system ROM from a system property read through a getprop child process, or
 * from Build.DISPLAY. The property check is cached in two static flags, so the process runs once.
 */
package com.ss.android.eyeu.common.utils;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 用于判断不同rom系统的工具类
 */
public final class RomUtils {

  private static boolean isMiui = false;
  private static boolean miuiChecked = false;

  // true only for the MIUI "V8" version name; the result is cached after the first check
  public static boolean isMiui() {
    // miuiChecked guards the property read, so the shell command runs only on the first call and
    // later calls return the stored answer.
    if (!miuiChecked) {
      String versionName = getSystemProperty("ro.miui.ui.version.name");
      // TextUtils.isEmpty also covers a null line, which readLine returns when the command prints
      // nothing.
      isMiui = !(TextUtils.isEmpty(versionName) || !versionName.equals("V8"));
      miuiChecked = true;
    }

    return isMiui;
  }

  /**
   * Runs getprop for the named property and returns its first output line. It returns an empty
   * string if starting or reading the process fails, and null when the output is empty.
   */
  private static String getSystemProperty(String propName){
    String line = "";
    BufferedReader input = null;
    try{
      Process p = Runtime.getRuntime().exec("getprop " + propName);
      input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
      line = input.readLine();
      input.close();
    }
    catch (Exception ex){
      ex.printStackTrace();
    }
    finally{
      if(input != null){
        try{
          input.close();
        }
        catch (Exception e){
          e.printStackTrace();
        }
      }
    }
    return line;
  }

  public static boolean isFlyme() {
    // Uses a prefix match on the build display string, so any display name that starts with this
    // text counts.
    return Build.DISPLAY.startsWith("Flyme 5");
  }
}
