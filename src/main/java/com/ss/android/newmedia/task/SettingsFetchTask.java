/*
 * A one-shot thread: it builds the settings URL with default set to 1 or 0, GETs it, and posts a
 * Result with the app and user parts when the reply says success and carries a data object. No
 * network, an empty reply, another message or any exception sends nothing, so the receiver cannot
 * tell a failure from a request still under way.
 */
package com.ss.android.newmedia.task;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.newmedia.ApiUrls;

import org.json.JSONObject;

/**
 * Fetches the app's server settings (the default ones too when asked) and hands a Result to the
 * handler as message 10008; a failed fetch sends nothing.
 */
public final class SettingsFetchTask extends Thread {
    private static final int MSG_SETTINGS = 10008;

    /**
     * Either part may be null when the reply's data has no app or user object; isDefaultSettings
     * echoes the request flag.
     */
    public static final class Result {
        public JSONObject appSettings;
        public JSONObject userSettings;
        public boolean isDefaultSettings;
    }

    private final Context context;
    private final Handler handler;
    private final boolean withDefault;

    public SettingsFetchTask(Context context, Handler handler, boolean withDefault) {
        super("SettingsFetchTask");
        this.context = context;
        this.handler = handler;
        this.withDefault = withDefault;
    }

    @Override
    public void run() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        try {
            String url = Uri.parse(ApiUrls.SETTINGS_PATH).buildUpon()
                    .appendQueryParameter("default", withDefault ? "1" : "0").build().toString();
            String response = NetworkUtils.executeGet(-1, url);
            if (response == null || response.length() == 0) {
                return;
            }
            JSONObject json = new JSONObject(response);
            JSONObject data = json.optJSONObject("data");
            // Both checks must pass; a reply that says success but has no data object is dropped.
            if (!"success".equals(json.optString("message")) || data == null) {
                return;
            }
            Result result = new Result();
            result.appSettings = data.optJSONObject("app");
            result.userSettings = data.optJSONObject("user");
            result.isDefaultSettings = withDefault;
            // Message.obtain makes the handler the target, so the Result is delivered on the
            // handler's thread.
            handler.sendMessage(Message.obtain(handler, MSG_SETTINGS, result));
        } catch (Throwable t) {
            // the next activity check fetches again
        }
    }
}
