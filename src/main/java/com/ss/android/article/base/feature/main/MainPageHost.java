/*
 * Contract a main screen offers its category pages: current category and index, page registration
 * and selection, refresh permission, the preload helper, and whether it is in the main tab.
 */
package com.ss.android.article.base.feature.main;

import android.support.v4.app.Fragment;

import com.ss.android.article.base.feature.feed.presenter.WebArticlePreloadHelper;

public interface MainPageHost {
  void setCurrentCategory(String category);

  boolean canRefresh();

  int getCurrentIndex();

  WebArticlePreloadHelper getPreloadHelper();

  boolean addPage(PrimaryPage page);

  void removePage(PrimaryPage page);

  boolean hasCategory(String category);

  boolean isInMainTab();

  Fragment getCurrentFragment();

  void selectPage(PrimaryPage page);
}
