/*
 * Opens the system's app-details screen for this package, addressed by a "package:" URI built from
 * the context's own package name.
 */
package com.ss.android.article.base.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system settings page of this app (where its notifications and permissions are
 * switched on).
 */
public final class SettingsNavigator {
    private SettingsNavigator() {
    }

    public static void openSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // The new-task flag lets a non-activity context, such as the application, start the
        // screen; without the flag such a start throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
