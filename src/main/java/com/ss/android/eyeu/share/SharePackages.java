/*
 * Holds the package names of the share target apps and checks, through the PackageManager, whether
 * one of them is installed.
 */
package com.ss.android.eyeu.share;

import android.content.Context;
import android.content.pm.PackageManager;

public final class SharePackages {
  public static String facebookPackage = "com.facebook.katana";
  public static String wechatPackage = "com.tencent.mm";
  public static String qqPackage = "com.tencent.mobileqq";
  public static String messengerPackage = "com.facebook.orca";

  public static boolean isInstalled(Context context, String packageName) {
    PackageManager pm = context.getPackageManager();
    try {
      // Any installed package yields info here; a missing one throws NameNotFoundException, which
      // falls through to false.
      pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      // not installed
    }

    return false;
  }
}
