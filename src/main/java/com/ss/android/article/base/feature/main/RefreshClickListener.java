package com.ss.android.article.base.feature.main;

import android.content.Context;
import android.view.View;

import com.ss.android.article.base.app.AppData;

final class RefreshClickListener implements View.OnClickListener {
    private final MainActivity2 activity;

    private RefreshClickListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The cast assumes every page is a PrimaryPage; a null page is skipped.
        PrimaryPage tab = (PrimaryPage) activity.pagerAdapter.getFragmentAt(activity.viewPager.getCurrentItem());
        if (tab != null) {
            tab.handleRefreshClick(2);
        }
    }

    /**
     * On leaving the main page the app's settings are saved.
     */
    static void onAppExit(Context context) {
        AppData.getInstance().commitSettings(context);
    }

    /**
     * The constructor is private, so instances come only from this factory.
     */
    public static View.OnClickListener create(MainActivity2 activity) {
        return new RefreshClickListener(activity);
    }
}
