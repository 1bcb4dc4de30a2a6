/*
 * Opens SettingActivity with the activity's updateAvailable flag, then hides the settings badge
 * that UpdateObserver may have shown.
 */
package com.ss.android.bling;

import android.view.View;

import com.ss.android.bling.setting.SettingActivity;
import com.ss.android.bling.ui.widget.BadgeView;

final class SettingClickListener implements View.OnClickListener {
    private final MainActivity activity;

    @Override
    public final void onClick(View v) {
        MainActivity activity = this.activity;
        // The flag is passed as it stands; hiding the badge afterwards leaves updateAvailable
        // true.
        SettingActivity.start(activity, activity.updateAvailable);
        ((BadgeView) activity.settingView.getTag(R.id.badge_tag)).setVisibility(View.GONE);
    }

    private SettingClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener createListener(MainActivity activity) {
        return new SettingClickListener(activity);
    }
}
