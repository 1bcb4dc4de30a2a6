/*
 * Click handler that opens the system location source settings screen from the given activity. If
 * starting it fails, for example when no activity handles the intent, the exception is swallowed.
 */
package com.ss.android.article.base.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class LocationSettingsListener implements View.OnClickListener {
    private Activity activity;

    LocationSettingsListener(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        try {
            Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
            this.activity.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
