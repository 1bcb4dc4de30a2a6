/*
 * Merges AbsListView's recycler callback and LifeCycleMonitor2 into one listener type for feed
 * lists.
 */
package com.ss.android.article.base.feature.feed;

import android.widget.AbsListView;

import com.ss.android.common.app.LifeCycleMonitor2;

public interface FeedListListener extends AbsListView.RecyclerListener, LifeCycleMonitor2 {

}
