/*
 * Callbacks for scroll state changes and for scroll position updates of a detail view of type T.
 */
package com.ss.android.article.base.feature.detail.view;

import android.view.View;

public interface DetailScrollListener<T extends View> {
    void onScrollStateChanged(int newState);

    void onScrolled(T view, int scrollY, boolean moveDown, int offsetX, int offsetY);
}
