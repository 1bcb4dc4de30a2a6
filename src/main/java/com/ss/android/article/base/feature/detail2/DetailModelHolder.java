package com.ss.android.article.base.feature.detail2;

import com.ss.android.article.base.feature.model.Article;

/**
 * Holds the article currently shown and the menu and refresh state around it.
 */
public interface DetailModelHolder {
    Article getArticle();

    void setArticle(Article article);

    void setMenuVisible(boolean visible);

    void setRefreshing(boolean refreshing);

    void reset();

    /** The video player asks the page for its video's play info (a play click before it came). */
    void requestVideoInfo();

    void setVideoCompleted(boolean completed);

    void onFullscreenChanged(boolean fullScreen);

    /** True while the page is covered (not in the foreground): the next video's countdown waits. */
    boolean isBlocked();
}
