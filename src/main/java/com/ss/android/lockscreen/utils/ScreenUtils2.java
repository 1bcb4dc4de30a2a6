/*
 * View and display helpers. Resolution and density are read from a Context once and kept in static
 * fields, so later calls return them even when given a null Context.
 */
package com.ss.android.lockscreen.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.ss.android.common.util.MiscHelpers;

public final class ScreenUtils2 {
  private static String cachedResolution = "";
  private static int cachedDensityDpi = -1;

  public static final void setVisibilitySafe(View view, int visibility_safe) {

    if (view == null) {
      return;
    }
    // Only the three visibility constants fall through to set bool, so any other value is ignored.
    if (view.getVisibility() != visibility_safe) {
      boolean bool = false;
      switch (visibility_safe) {
        case View.VISIBLE:
        case View.INVISIBLE:
        case View.GONE:
          bool = true;
        default:
          if (bool) {
            view.setVisibility(visibility_safe);
          }
          return;
      }
    }
  }

  public static String getScreenResolution(Context context) {
    if (MiscHelpers.isEmpty(cachedResolution) && context != null) {
      DisplayMetrics metrics = null;
      int i = 0;
      int j = 0;
      if (context != null) {
        metrics = context.getResources().getDisplayMetrics();
        if (metrics != null) {
          j = metrics.widthPixels;
        }
      }
      if (context != null) {
        metrics = context.getResources().getDisplayMetrics();
        if (metrics != null) {
          i = metrics.heightPixels;
        }
      }
      // Cached as width*height, for example 1080*1920, and only when both are positive; otherwise
      // nothing is cached and the next call tries again.
      if ((j > 0) && (i > 0)) {
        cachedResolution = j + "*" + i;
      }
    }
    return cachedResolution;
  }

  public static int getDensityDpi(Context context) {
    // -1 means the density has not been read yet, and it is also what a null Context gets before
    // the first read.
    if ((cachedDensityDpi == -1) && (context != null)) {
      cachedDensityDpi = context.getApplicationContext().getResources().getDisplayMetrics().densityDpi;
    }
    return cachedDensityDpi;
  }

  public static float getPixelOffset(Context context) {
    // At density 2.0 this gives -143.5.
    return context.getResources().getDisplayMetrics().density * -72.0F + 0.5F;
  }
}
