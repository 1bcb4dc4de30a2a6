/*
 * Reports whether the user has left the app's notifications enabled, as 1 or 0, using the support
 * library's NotificationManagerCompat.
 */
package com.ss.android.article.base.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Whether the system lets the app post notifications.
 */
public final class NotificationUtils {
    private NotificationUtils() {
    }

    /** 1 when the app's notifications are on, 0 when the user turned them off. */
    public static int getNotificationState(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled() ? 1 : 0;
    }
}
