/*
 * Caps how many activities of each category stay open by tracking them in a static sparse array of
 * weak-reference lists keyed by Type ordinal. addActivity appends an activity once, then has
 * checkAndFinishActivity finish the oldest entries past the type's limit. removeActivity drops an
 * activity and discards its type's list once it is empty. Because the lists hold weak references,
 * this class does not keep activities reachable; collected ones remain as cleared entries until
 * removed.
 */
package com.ss.android.article.base.feature.detail.presenter;

import android.app.Activity;
import android.support.v4.util.SparseArrayCompat;

import com.bytedance.common.utility.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ActivityStackManager {
    /**
     * Each list keeps insertion order, oldest first, which is what lets the trimming step pick the
     * oldest activities to finish.
     */
    private static SparseArrayCompat<List<WeakReference<Activity>>> activityRefsByType = new SparseArrayCompat();

    public static void addActivity(Type type, Activity activity) {
        if (type != null && activity != null) {
            new StringBuilder("addActivity, activity.hashCode() = ").append(activity.hashCode());
            int key = type.ordinal();
            List<WeakReference<Activity>> activityRefList = (List) activityRefsByType.get(key);
            if (activityRefList == null) {
                activityRefList = new ArrayList();
                activityRefsByType.put(key, activityRefList);
            }
            // The identity check stops an activity added twice under the same type from taking two
            // slots and pushing out another activity.
            if (!containsActivity(activityRefList, activity)) {
                activityRefList.add(new WeakReference(activity));
            }
            // Trimming runs after every add, with the new activity at the tail, so it survives.
            // For example, a fifth DETAIL_ACTIVITY against its cap of 4 gives finishCount 1, and
            // only the first entry is finished.
            checkAndFinishActivity(type);
            new StringBuilder("afetr checkAndFinishActivity, activity List for type ").append(type).append(" is as follows: ");
            logActivityList(type);
        }
    }

    public static void removeActivity(Type type, Activity activity) {
        if (type != null && activity != null) {
            int key = type.ordinal();
            List<WeakReference<Activity>> activityRefList = (List) activityRefsByType.get(key);
            if (activityRefList != null && activityRefList.size() != 0) {
                new StringBuilder("removeActivity, activity.hashCode() = ").append(activity.hashCode());
                Iterator iterator = activityRefList.iterator();
                while (iterator.hasNext()){
                    WeakReference<Activity> activityRef = (WeakReference) iterator.next();
                    // This is a reference comparison. Only the first matching entry is removed,
                    // and cleared entries are left in place.
                    if (activity == activityRef.get()) {
                        new StringBuilder("removeActivity, activityRefList contains Activity ").append(activity);
                        iterator.remove();
                        break;
                    }
                }
                // Dropping the emptied list means lookups for this type return null until a later
                // add creates a fresh list.
                if (activityRefList.size() == 0) {
                    activityRefsByType.remove(key);
                }
                logActivityList(type);
            }
        }
    }

    private static boolean containsActivity(List<WeakReference<Activity>> activityRefList, Activity activity) {
        if (activityRefList == null || activity == null) {
            return false;
        }
        new StringBuilder("containsActivity, activity.hashCode() = ").append(activity.hashCode());
        for (WeakReference<Activity> activityRef : activityRefList) {
            // A cleared reference returns null, so it never matches the non-null activity.
            if (activity == activityRef.get()) {
                new StringBuilder("containsActivity, activityRefList contains Activity ").append(activity);
                return true;
            }
        }
        return false;
    }

    // Finishes and drops the oldest activities of this type beyond its maximum count.
    private static void checkAndFinishActivity(Type type) {
        if (type != null) {
            int key = type.ordinal();
            List<WeakReference<Activity>> activityRefList = (List) activityRefsByType.get(key);
            int maxActivityNum = type.getMaxActivityNum();
            new StringBuilder("checkAndFinishActivity, activityRefList.size() = ").append(activityRefList.size());
            if (activityRefList != null && activityRefList.size() > maxActivityNum) {
                // Cleared references still count toward the size. They can use up part of
                // finishCount and are then removed without any finish call.
                int finishCount = activityRefList.size() - maxActivityNum;
                Iterator iterator = activityRefList.iterator();
                for (int i = 0; iterator.hasNext() && i < finishCount; i += 1) {
                    WeakReference<Activity> activityRef = (WeakReference) iterator.next();
                    Activity activity = activityRef.get();
                    if (activity != null) {
                        activity.finish();
                    }
                    iterator.remove();
                }
            }
        }
    }

    private static void logActivityList(Type type) {
        if (Logger.debug() && type != null) {
            List<WeakReference<Activity>> activityRefList = (List) activityRefsByType.get(type.ordinal());
            if (activityRefList != null) {
                Iterator iterator = activityRefList.iterator();
                // The counter also advances over cleared entries, so i stays the one-based
                // position in the list.
                int i = 0;
                while (iterator.hasNext()) {
                    i += 1;
                    WeakReference<Activity> activityRef = (WeakReference) iterator.next();
                    Activity activity = activityRef.get();
                    if (activity != null) {
                        new StringBuilder("i = ").append(i).append(", activity.hashCode() = ").append(activity.hashCode());
                    }
                }
            }
        }
    }

    /**
     * Each constant carries the most live activities allowed for that category, and its ordinal is
     * the key into the shared sparse array.
     */
    public static enum Type {
        DETAIL_ACTIVITY(4),
        WENDA_ACTIVITY(5),
        CONCERN_ACTIVITY(3);

        int maxActivityNum;

        private Type(int maxActivityNum) {
            this.maxActivityNum = maxActivityNum;
        }

        public final int getMaxActivityNum() {
            return this.maxActivityNum;
        }
    }
}
