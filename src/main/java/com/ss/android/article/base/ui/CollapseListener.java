package com.ss.android.article.base.ui;

import android.view.View;

/**
 * Callback when view collapsed.
 */
public interface CollapseListener {

    /**
     * Called when view collapse done or cancelled animation.
     *
     * @param collapsedView The view to collapse.
     * @param isCancel      True if cancelled.
     */
    void onCollapseFinished(View collapsedView, boolean isCancel);
}
