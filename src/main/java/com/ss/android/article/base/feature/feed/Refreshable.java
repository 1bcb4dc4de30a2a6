/*
 * Gives callers one no-argument refresh() to call without knowing the implementing type.
 */
package com.ss.android.article.base.feature.feed;

/**
 * 接口，用来触发刷新
 */

public interface Refreshable {
    void refresh();
}
