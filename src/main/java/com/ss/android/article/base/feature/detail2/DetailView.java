package com.ss.android.article.base.feature.detail2;

import com.ss.android.action.comment2.CommentDialog;
import com.ss.android.article.base.feature.detail.presenter.NotifyViewController;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.video.IVideoFullscreen;

/**
 * Contract for a detail screen; it also receives posted-comment callbacks and hosts notify views.
 */
public interface DetailView extends CommentDialog.OnCommentPostedListener, NotifyViewController.NotifyHost {
    void setVideoFullscreen(IVideoFullscreen videoFullscreen);

    boolean canShowArticle(Article article);

    /**
     * Position-aware variant of canShowArticle for hosts that page through several items.
     */
    boolean canShowArticleAt(Article item, int position);

    int getItemType();

    /** How long the page was read, in ms (a posted comment's stay time). */
    long getStayTime();

    int getSourceType();

    /** The ad shown by the page (0: none). */
    long getAdId();

}
