/*
 * Two notices from an album's row to its page: whether the row was clicked, and whether the notify
 * view shows.
 */
package com.ss.android.article.base.feature.detail2;

/**
 * The detail page a related album (`ArticleInfo2.detail`) belongs to: told when the album's row is
 * clicked and, when the album's dialog closes, to show or hide its notify view.
 */
public interface ArticleDetail {

    void setClicked(boolean clicked);

    void toggleNotifyView(boolean show);
}
