/*
 * Makes AppData build its main launch Intent for an activity class fixed at construction, and
 * hands back the shared instance typed as this subclass.
 */
package com.ss.android.article.base.app;

import android.content.Intent;

import com.ss.android.common.AppInfoProvider;

public final class ActivityAppData extends AppData {

    private Class<?> activityClass;

    public ActivityAppData(final AppInfoProvider info, String packageName, final String channel,
                           final Class<?> activityClass$) {
        super(info, packageName, channel);
        this.activityClass = activityClass$;
    }

    @Override
    public final Intent getMainIntent() {
        return new Intent(context, activityClass);
    }

    public static ActivityAppData startLocationUpload() {
        // Throws when the shared instance is unset or belongs to another AppData subclass, so the
        // cast below can never fail.
        if (instance == null || !(instance instanceof ActivityAppData)) {
            throw new IllegalStateException("SingleAppData not init or invalid");
        }
        return (ActivityAppData) instance;
    }
}
