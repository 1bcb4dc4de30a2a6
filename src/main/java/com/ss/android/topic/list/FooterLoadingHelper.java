/*
 * Footer loading state for BaseListFragment; its retry asks the fragment's data provider to load
 * the next page.
 */
package com.ss.android.topic.list;

import android.view.View;

import com.ss.android.newmedia.widget.LoadingStateHelper;

final class FooterLoadingHelper extends LoadingStateHelper {
    private BaseListFragment fragment;

    FooterLoadingHelper(BaseListFragment fragment, View footer) {
        super(footer);
        this.fragment = fragment;
    }

    // Loads the next page again on retry
    @Override
    public final void onRetry() {
        this.fragment.dataProvider.loadMore();
    }
}
