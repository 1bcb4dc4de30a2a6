package com.ss.android.bling.utils;

import android.support.annotation.DrawableRes;

import com.ss.android.bling.R;

public final class AppConfig {
  @DrawableRes
  public static final int placeholderIcon = R.drawable.lorriren;

  /**
   * Returns a fixed base URL on every call.
   */
  public static String getApiBaseUrl() {
    return "https://api.gallery.example";
  }
}
