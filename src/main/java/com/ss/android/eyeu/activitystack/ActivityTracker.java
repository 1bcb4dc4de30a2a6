/*
 * Tracks live activities in creation order through Application lifecycle callbacks and reports the
 * one created just before a given activity. The callbacks and getPreviousActivity lock the same
 * class object, so the list is read and changed under one lock. register must run before anything
 * is tracked.
 */
package com.ss.android.eyeu.activitystack;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;

public final class ActivityTracker {
    static final LinkedList<Activity> activities = new LinkedList<>();

    public static void register(Application app) {
        app.registerActivityLifecycleCallbacks(new ActivityCallbacks() {
            @Override
            public final void onActivityCreated(Activity activity, Bundle bundle) {
                synchronized (ActivityTracker.class) {
                    // Removing first keeps each activity in the list only once, at the end.
                    ActivityTracker.activities.remove(activity);
                    ActivityTracker.activities.add(activity);
                }
            }

            @Override
            public final void onActivityDestroyed(Activity activity) {
                synchronized (ActivityTracker.class) {
                    ActivityTracker.activities.remove(activity);
                }
            }
        });
    }

    public static synchronized Activity getPreviousActivity(Activity activity) {
        LinkedList<Activity> linkedList = activities;
        Activity previous = null;
        // Returns null when the activity is absent or first in the list.
        for (int i = linkedList.size() - 1; i >= 0; i--) {
            if (linkedList.get(i) == activity) {
                int previousIndex = i - 1;
                if (previousIndex >= 0) {
                    previous = linkedList.get(previousIndex);
                }
            }
        }
        return previous;
    }
}
