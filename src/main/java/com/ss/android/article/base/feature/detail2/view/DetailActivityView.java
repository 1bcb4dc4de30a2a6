package com.ss.android.article.base.feature.detail2.view;

import android.content.Intent;

import com.ss.android.article.base.feature.model.Article;

/**
 * Activity-level detail view that adds the loading, error, deleted and navigation calls the
 * presenter drives.
 */
public abstract interface DetailActivityView
  extends DetailView
{
  public abstract void bindData(Article paramArticle);
  
  public abstract void finish();
  
  public abstract String getPackageName();
  
  public abstract void hideLoading();
  
  public abstract boolean isTaskRoot();
  
  public abstract void setResult(int paramInt, Intent paramIntent);
  
  public abstract void showDeleteView();
  
  public abstract void showError(boolean paramBoolean);
  
  public abstract void showLoading();
  
  public abstract void startActivity(Intent paramIntent);
}
