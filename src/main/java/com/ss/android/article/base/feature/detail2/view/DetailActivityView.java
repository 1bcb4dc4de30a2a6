/*
 * Declares the activity-level half of the article detail view contract on top of DetailView:
 * loading, error and deletion states, plus finish, setResult, startActivity, getPackageName and
 * isTaskRoot, whose signatures match Android's Activity methods so an Activity can implement them
 * directly.
 */
package com.ss.android.article.base.feature.detail2.view;

import android.content.Intent;

import com.ss.android.article.base.feature.model.Article;

public abstract interface DetailActivityView
  extends DetailView
{
  public abstract void setLoadingVisible(boolean visible);
  
  public abstract void finish();
  
  public abstract String getPackageName();
  
  public abstract void showLoadingView();
  
  public abstract boolean isTaskRoot();
  
  public abstract void setResult(int resultCode, Intent data);
  
  public abstract void onArticleDeleted(Article article);
  
  public abstract void showErrorView();
  
  public abstract void showLoading();
  
  public abstract void startActivity(Intent intent);
}
