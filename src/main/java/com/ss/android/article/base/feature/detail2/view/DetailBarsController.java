/*
 * Holds the presenter, title bar and tool bar that the numbered listener classes read, plus fields
 * for fade-in and fade-out animators and their listeners. setChildrenEnabled turns interaction
 * with both bars' children on or off.
 */
package com.ss.android.article.base.feature.detail2.view;

import android.animation.Animator;
import android.animation.ValueAnimator;

import com.ss.android.article.base.feature.detail2.presenter.ArticleDetailPresenter;
import com.ss.android.article.base.feature.detail2.widget.DetailTitleBar;
import com.ss.android.article.base.feature.detail2.widget.DetailToolBar;

public final class DetailBarsController
{
  ValueAnimator fadeInAnimator;
  ValueAnimator fadeOutAnimator;
  Animator.AnimatorListener fadeInListener;
  Animator.AnimatorListener fadeOutListener;
  /**
   * The listeners call hasMvpView() on this presenter so that they skip view work once the view is
   * detached.
   */
  ArticleDetailPresenter state;
  DetailTitleBar titleBar;
  DetailToolBar toolBar;
  
  public DetailBarsController(ArticleDetailPresenter presenter, DetailTitleBar titleBar, DetailToolBar toolBar)
  {
    this.state = presenter;
    this.titleBar = titleBar;
    this.toolBar = toolBar;
  }
  
  /**
   * Only direct children are changed, not nested descendants; a bar with no children skips its
   * loop.
   */
  final void setChildrenEnabled(boolean enabled)
  {
    int j = this.titleBar.getChildCount();
    int i = 0;
    while (i < j)
    {
      this.titleBar.getChildAt(i).setEnabled(enabled);
      i += 1;
    }
    j = this.toolBar.getChildCount();
    i = 0;
    while (i < j)
    {
      this.toolBar.getChildAt(i).setEnabled(enabled);
      i += 1;
    }
  }
}
