package com.ss.android.bling.utils;

import android.support.annotation.DrawableRes;

import com.ss.android.bling.R;

public final class AppConfig {
  @DrawableRes
  public static final int placeholderIcon = R.drawable.lorriren;

  /**
   * The API's base URL: the setting "bling.api.base_url" (a run or a test points it at its own
   * server), else the service's address.
   */
  public static String getApiBaseUrl() {
    return System.getProperty("bling.api.base_url", "https://api.gallery.example");
  }
}
