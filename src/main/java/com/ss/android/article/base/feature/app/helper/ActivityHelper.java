/*
 * Holds the activity given at construction only through a weak reference, so the helper alone
 * never keeps a finished activity from being collected.
 */
package com.ss.android.article.base.feature.app.helper;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The helper the share menu makes for its activity; it keeps the activity weakly, so it never
 * holds a finished screen.
 */
public final class ActivityHelper {
    private final WeakReference<Activity> activityRef;

    public ActivityHelper(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }
}
