/*
 * Gathers the callbacks a detail page must answer into one type: handler messages, posted
 * comments, notifications, detail loading and widget events. It adds content refresh and a
 * visibility query.
 */
package com.ss.android.article.base.feature.detail2;

import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.action.comment2.CommentDialog;
import com.ss.android.article.base.feature.detail.presenter.ArticleDetailPresenter;
import com.ss.android.article.base.feature.detail.presenter.NotifyViewController;
import com.ss.android.article.base.feature.detail2.widget.DetailWidgetListener;

public interface DetailPageView
        extends WeakHandler.MessageCallback,
        CommentDialog.OnCommentPostedListener,
        NotifyViewController.NotifyHost,
        ArticleDetailPresenter.DetailLoadListener, DetailView, DetailWidgetListener {

    void refreshContent();

    boolean isVisible();
}
