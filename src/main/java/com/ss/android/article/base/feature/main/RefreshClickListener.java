package com.ss.android.article.base.feature.main;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
    private final MainActivity2 activity;

    private RefreshClickListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The cast assumes every page is a RefreshableTab; a null page is skipped.
        RefreshableTab tab = (RefreshableTab) activity.pagerAdapter.getPageAt(activity.viewPager.getCurrentItem());
        if (tab != null) {
            tab.handleRefreshClick(2);
        }
    }

    /**
     * The constructor is private, so instances come only from this factory.
     */
    public static View.OnClickListener create(MainActivity2 activity) {
        return new RefreshClickListener(activity);
    }
}
