/*
 * A one-shot thread that posts the settings string as gzip-compressed UTF-8 JSON and reports the
 * outcome to the handler with an empty message; start it once per upload. Every path, no network
 * and any exception included, ends in exactly one message.
 */
package com.ss.android.newmedia.task;

import android.content.Context;
import android.os.Handler;

import com.bytedance.common.utility.NetworkUtils.CompressType;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.newmedia.ApiUrls;

import org.json.JSONObject;

/**
 * Uploads the user's changed settings (a JSON object) and tells the handler how it went:
 * message 10005 on success, 10006 on failure.
 */
public final class SendSettingsTask extends Thread {
    private static final int MSG_SENT = 10005;
    private static final int MSG_FAILED = 10006;

    private final Context context;
    private final Handler handler;
    /**
     * Expected to hold the text of a JSON object; a null value makes getBytes throw, which is
     * reported as failure.
     */
    private final String settings;

    public SendSettingsTask(Context context, Handler handler, String settings) {
        super("SendSettingsTask");
        this.context = context;
        this.handler = handler;
        this.settings = settings;
    }

    @Override
    public void run() {
        boolean sent = false;
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                String response = NetworkUtils.executePost(-1, ApiUrls.USER_SETTINGS_PATH,
                        settings.getBytes("UTF-8"), CompressType.GZIP, "application/json; charset=utf-8");
                // Success needs a non-null response whose message field equals "success"; a
                // response that is not JSON throws and counts as failure.
                sent = response != null && "success".equals(new JSONObject(response).optString("message"));
            }
        } catch (Throwable t) {
            sent = false;
        }
        handler.sendEmptyMessage(sent ? MSG_SENT : MSG_FAILED);
    }
}
