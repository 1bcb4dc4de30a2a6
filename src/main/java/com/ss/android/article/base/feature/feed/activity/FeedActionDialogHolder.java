/*
 * Holds one FeedActionDialog weakly, with a state value and a static instance slot.
 */
package com.ss.android.article.base.feature.feed.activity;

import java.lang.ref.WeakReference;

public final class FeedActionDialogHolder {

    WeakReference<FeedActionDialog> dialogRef;
    int state = 0;
    static FeedActionDialogHolder instance;

    FeedActionDialogHolder() {
    }
}
