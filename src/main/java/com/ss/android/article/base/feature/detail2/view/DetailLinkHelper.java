/*
 * Holds the activity, detail parameters and AppData instance for its numbered listener classes;
 * the link dialog's editor handler opens URLs in a browser through this activity.
 */
package com.ss.android.article.base.feature.detail2.view;

import android.app.Activity;

import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.detail2.loader.ArticleDetailParams;

public class DetailLinkHelper {
  static final String TAG = DetailLinkHelper.class.getSimpleName();
  Activity activity;
  AppData appContext;
  ArticleDetailParams presenter;

  public DetailLinkHelper(Activity activity, ArticleDetailParams presenter) {
    this.activity = activity;
    this.presenter = presenter;
    this.appContext = AppData.getInstance3();
  }
}
