/*
 * Keeps a reference to an activity; the constructor also touches the shared app data instance and,
 * when the activity is non-null, reads the app name string resource.
 */
package com.ss.android.article.base.feature.share;

import android.app.Activity;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;

public final class ActivityAppNameHelper {
    private Activity activity;

    public ActivityAppNameHelper(Activity activity) {
        this.activity = activity;
        AppData.getInstance();
        if (this.activity != null) {
            this.activity.getString(R.string.app_name);
        }
    }
}
