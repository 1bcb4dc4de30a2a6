/*
 * Contract for a page that can be the pager's current page: it names its category, reacts to being
 * set or unset as primary, handles refresh clicks and exposes list and loading state.
 */
package com.ss.android.article.base.feature.main;

public interface PrimaryPage {
  String getCategory();

  void handleRefreshClick(int unreadCount);

  void onSetAsPrimaryPage(int enterFrom);

  void onUnsetAsPrimaryPage(int reason);

  void afterFeedShowOnResumed();

  int getFirstVisiblePosition();

  boolean isPullingToRefresh();

  boolean isLoading();

  boolean isLoadingLocal();

  void setBackRefreshSwitch(boolean open);

  int supportRefreshButton();
}
