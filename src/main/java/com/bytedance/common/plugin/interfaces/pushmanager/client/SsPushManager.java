/*
 * A process-wide singleton made by inst() with double-checked locking. initPushOnApplication
 * stores the application context and message context; the two tracking methods build a JSON
 * payload and log one "push" event through AppLog, "click" with the message id or "open" with the
 * source number.
 */
package com.bytedance.common.plugin.interfaces.pushmanager.client;

import android.content.Context;

import com.bytedance.common.plugin.interfaces.pushmanager.IMessageContext;
import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;

/**
 * The push client in the app's processes (a plain stand-in: no push channel is opened). It keeps
 * the host's message context and reports the pushes the user opened through the app log.
 */
public class SsPushManager {
    private static volatile SsPushManager sInstance;
    private volatile Context mContext;
    private volatile IMessageContext mMessageContext;

    private SsPushManager() {
    }

    public static SsPushManager inst() {
        if (sInstance == null) {
            synchronized (SsPushManager.class) {
                if (sInstance == null) {
                    sInstance = new SsPushManager();
                }
            }
        }
        return sInstance;
    }

    public void initPushOnApplication(Context context, IMessageContext messageContext) {
        // A null context throws here; only the application context is stored.
        mContext = context.getApplicationContext();
        mMessageContext = messageContext;
    }

    /** A push notification the user clicked: its id, whether it came as a notification, its post-back. */
    public void trackClickPush(Context context, long msgId, boolean notify, String postBack, JSONObject extra) {
        try {
            // A passed-in extra object is changed in place: is_notify and post_back are written
            // into it, overwriting any keys of the same name.
            JSONObject json = extra != null ? extra : new JSONObject();
            // The boolean is sent as a number: notify true gives is_notify 1, false gives 0.
            json.put("is_notify", notify ? 1 : 0);
            json.put("post_back", postBack);
            AppLog.onEvent("push", "click", null, msgId, 0L, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A push that opened the app, by the channel it came from and its extra data. */
    public void trackPush(Context context, int from, String extra) {
        try {
            JSONObject json = new JSONObject();
            json.put("message_extra", extra);
            // from is passed as text, so 3 becomes "3"; both long arguments are 0.
            AppLog.onEvent("push", "open", String.valueOf(from), 0L, 0L, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
