/*
 * MVP view contract for an article detail screen. Through it, presenters get the hosting Activity,
 * article info, detail page data, favor key, display mode and the title bar's lifecycle host, and
 * they can show or hide the bottom bar.
 */
package com.ss.android.article.base.feature.detail2.view;

import android.app.Activity;

import com.bytedance.frameworks.base.mvp.MvpView;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail2.DetailPageView;
import com.ss.android.common.app.LifeCycleAware;

public abstract interface DetailView
  extends MvpView
{
  public abstract Activity getActivity2();
  
  public abstract ArticleInfo getArticleInfo();
  
  public abstract DetailPageView getDetailData();
  
  public abstract String getFavorKey();
  
  public abstract int getMode();
  
  public abstract LifeCycleAware getTitleBarHost();
  
  public abstract void clearFavorAnimation();
  
  public abstract void setBottomBarVisible(boolean visible);
}
