/*
 * Funnels push events into EventLogger.onEvent under one fixed category. report and reportEvent
 * pass straight to reportWithExtra, which may add an is_strong flag to a copy of the extra JSON.
 * The Activity overload builds its own JSON for a dismissed float panel and always sends display
 * type 2. A null context or message sends nothing, and RecycleMarker has no members.
 */
package com.ss.android.newmedia.message;

import android.app.Activity;
import android.content.Context;

import com.ss.android.common.event.EventLogger;
import com.ss.android.newmedia.AppDataBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the push statistics events ("apn" category): a tag such as news_alert_click, the message
 * id as value and the display type (1 strong dialog, 2 float panel, -1 none) as extra value.
 */
public final class PushStatsReporter {
    private static final String CATEGORY = "apn";

    /**
     * Marks an image view whose image is dropped when its message image fails or is replaced.
     */
    public interface RecycleMarker {
    }

    private PushStatsReporter() {
    }

    /**
     * Every caller passes false for the last flag; with true the event also carries "is_strong".
     */
    public static void report(Context context, String tag, int msgId, long type, boolean strong) {
        reportWithExtra(context, tag, msgId, type, strong, null);
    }

    public static void reportEvent(Context context, String tag, int msgId, long type, boolean strong) {
        reportWithExtra(context, tag, msgId, type, strong, null);
    }

    public static void reportWithExtra(Context context, String tag, int msgId, long type, boolean strong,
                                       JSONObject extra) {
        if (context == null) {
            return;
        }
        // Without the strong flag, the caller's object goes out as given, possibly null.
        JSONObject json = extra;
        if (strong) {
            try {
                // The copy is made through the object's string form, so the added key never
                // changes the caller's object.
                json = extra != null ? new JSONObject(extra.toString()) : new JSONObject();
                json.put("is_strong", 1);
            } catch (JSONException e) {
                // If building the copy fails, the event still goes out, with the original extra
                // and without is_strong.
                json = extra;
            }
        }
        EventLogger.onEvent(context, CATEGORY, tag, msgId, type, json);
    }

    /**
     * Reports how a float panel's message ended (auto dismissed or not), from the activity it was
     * shown over.
     */
    public static void report(Activity activity, AppDataBase appData, PushMessage message) {
        if (activity == null || message == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            // The flag is sent as 1 or 0, not as a JSON boolean.
            json.put("auto_dismissed", message.autoDismissed ? 1 : 0);
            json.put("activity", activity.getClass().getSimpleName());
        } catch (JSONException e) {
        }
        EventLogger.onEvent(activity, CATEGORY, "news_alert_dismiss", message.id, 2L, json);
    }
}
