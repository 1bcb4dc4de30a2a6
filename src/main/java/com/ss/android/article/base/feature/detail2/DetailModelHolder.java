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
}
