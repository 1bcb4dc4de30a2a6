/*
 * Holds one process-wide instance whose weak reference lets a DislikeDialog be reached without
 * keeping it alive.
 */
package com.ss.android.article.base.feature.feed.presenter;

import com.ss.android.article.base.feature.feed.activity.DislikeDialog;

import java.lang.ref.WeakReference;

public final class ArticleActivityRef {
    public static ArticleActivityRef instance;

    public WeakReference<DislikeDialog> activityRef;
}
