/*
 * Click handler for the filter control: it hides the bottom bar and stops flinging, tells the
 * camera fragment, unwinds the back stack and logs a click_to_filter event on every click. The top
 * entry is popped first; only if that pop happened are a fragment_share entry and then a
 * fragment_pic_taken entry popped as well, each only when it is on top at that moment.
 */
package com.ss.android.article.base.feature.main;

import android.view.View;

import com.ss.android.common.util.AppHelpers;

import org.json.JSONObject;

final class FilterClickListener implements View.OnClickListener {
    private MainActivity2 activity;

    FilterClickListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.hideBottomBarAndStopFling();
        if (activity.cameraFragment != null)
            activity.cameraFragment.onFilterClick();
        if (activity.getSupportFragmentManager().popBackStackImmediate()) {
            // The order matters: from fragment_pic_taken, fragment_share, X (top last), all three
            // are popped and the stack ends empty; checking fragment_pic_taken first would leave
            // it behind.
            if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0 && "fragment_share".equals(activity.getSupportFragmentManager().getBackStackEntryAt(activity.getSupportFragmentManager().getBackStackEntryCount() - 1).getName()))
                activity.getSupportFragmentManager().popBackStackImmediate();
            if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0 && "fragment_pic_taken".equals(activity.getSupportFragmentManager().getBackStackEntryAt(activity.getSupportFragmentManager().getBackStackEntryCount() - 1).getName()))
                activity.getSupportFragmentManager().popBackStackImmediate();
            // Same reset as in dismissFeed: camera fragment told and home top offset set to 0.
            if (activity.getSupportFragmentManager().getBackStackEntryCount() == 0 && activity.cameraFragment != null) {
                activity.cameraFragment.onBackStackCleared();
                activity.setHomeTopOffset(0);
            }
        }
        AppHelpers.onEvent("click_to_filter", (JSONObject) null);
    }
}
