package com.ss.android.bling.utils;

import android.support.annotation.DrawableRes;

import com.ss.android.bling.R;
import com.ss.android.common.app.BaseApplication;
import com.ss.android.common.util.SettingsHelper;

public final class AppConfig {
  @DrawableRes
  public static final int placeholderIcon = R.drawable.lorriren;

  /**
   * The API's base URL: the build's setting "bling.api.base_url" (SettingsHelper: the asset
   * ss.properties, or a Java system property of that name a run or a test sets); unset, none.
   */
  public static String getApiBaseUrl() {
    return SettingsHelper.getInstance(BaseApplication.getAppContext()).getString("bling.api.base_url", "");
  }
}
