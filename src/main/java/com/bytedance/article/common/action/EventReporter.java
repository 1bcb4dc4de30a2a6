/*
 * Thin static facade that forwards item events, counters, timers, status codes and JSON logs to
 * AppHelpers, with each method mapping onto one AppHelpers call. The reporting methods wrap that
 * call in a try block. The switch and feature-query methods at the end call AppHelpers directly,
 * so their exceptions reach the caller.
 */
package com.bytedance.article.common.action;

import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import org.json.JSONObject;

/**
 * This class provides an unified interface to report events.
 * Any failure while reporting is swallowed.
 */

public final class EventReporter {
    /**
     * Obtained once, when the class is first initialized.
     */
    public static FeatureConfig config = FeatureConfig.getInstance();

    public static void reportLongEvent(long groupId, long itemId, String tag, String label,
                                       String refer, int position, JSONObject extras) {
        try {
            AppHelpers.logItemLongEvent(groupId, itemId, tag, label, refer, position, extras);
        } catch (Throwable ignored) {
        }
    }

    public static void reportBulkEvent(long groupId, long itemId, String tag, String label,
                                       String refer, int position, JSONObject extras) {
        try {
            AppHelpers.logItemEvent(groupId, itemId, tag, label, refer, position, extras);
        } catch (Throwable ignored) {
        }
    }

    public static void reportEvent(String tag, String label) {
        try {
            // Each call adds a count of exactly 1.0 under the given tag and label.
            AppHelpers.monitorCount(tag, label, 1.0f);
        } catch (Throwable ignored) {
        }
    }

    public static void reportEventWithRate(String tag, String label, float categoryMask) {
        try {
            AppHelpers.monitorTimer(tag, label, categoryMask);
        } catch (Throwable ignored) {
        }
    }

    public static void reportJsonEvent(String key, JSONObject event) {
        try {
            AppHelpers.monitorLog(key, event);
        } catch (Throwable ignored) {
        }
    }

    public static void reportCountEvent(String key, int count, JSONObject event) {
        try {
            AppHelpers.monitorStatus(key, count, event);
        } catch (Throwable ignored) {
        }
    }

    /** Reports a service's status with its extra values (reportCountEvent under the video's name). */
    public static void reportStatus(String service, int status, JSONObject extra) {
        // Delegates, so any failure is swallowed by reportCountEvent's own try block.
        reportCountEvent(service, status, extra);
    }

    public static void reportEventWithExtras(String key, JSONObject event, JSONObject extras) {
        try {
            AppHelpers.monitorDuration(key, event, extras);
        } catch (Throwable ignored) {
        }
    }

    public static void reportIntEvent(String key, int result) {
        try {
            // Both JSON arguments are passed as null, so only the key and result are sent.
            AppHelpers.monitorStatusAndDuration(key, result, (JSONObject) null, (JSONObject) null);
        } catch (Throwable ignored) {
        }
    }

    public static void reportServiceEvent(String key, String service, JSONObject event) {
        try {
            // service_name is added only when event is non-null, has at least one key, and service
            // is non-empty; otherwise event goes to monitorLog unchanged, null included. Because
            // JSONObject.put replaces an existing key, an event that already carries service_name
            // has it overwritten with service.
            if (event != null && event.length() > 0 && !TextUtils.isEmpty(service))
                event.put("service_name", service);
            AppHelpers.monitorLog(key, event);
        } catch (Throwable ignored) {
        }
    }

    public static void setEnabled(boolean flag) {
        AppHelpers.setMonitorEnabled(flag);
    }

    public static boolean isFpsSwitchOn() {
        // Shorthand for isFeatureEnabled with the fixed feature name fps_new_switch.
        return AppHelpers.isMonitorFeatureOn("fps_new_switch");
    }

    public static boolean isFeatureEnabled(String feature) {
        return AppHelpers.isMonitorFeatureOn(feature);
    }

}
