/*
 * Second step of an open-URL launch on the matched devices, posted by OpenUrlRunnable after it
 * shows its overlay. It logs a handle_open_url_oppo event with the URL, starts the prepared intent
 * from the application context and then removes the overlay view.
 */
package com.ss.android.newmedia;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.ss.android.common.event.EventLogger;

import org.json.JSONException;
import org.json.JSONObject;

final class OppoToastRunnable implements Runnable {
    private OpenUrlRunnable outer;
    private Intent intent;
    private WindowManager windowManager;
    private View view;

    OppoToastRunnable(OpenUrlRunnable outer, Intent intent, WindowManager manager, View view) {
        this.outer = outer;
        this.intent = intent;
        this.windowManager = manager;
        this.view = view;
    }

    @Override
    public final void run() {
        try {
            try {
                JSONObject eventData = new JSONObject();
                eventData.put("url", outer.url);
                EventLogger.onEvent(outer.app.getContext(), "local_http_server", "handle_open_url_oppo",
                        -1L, -1L, eventData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The finally removes the overlay even when startActivity throws; that exception, and
            // any from removal, end in the empty outer catch.
            try {
                outer.app.getContext().startActivity(intent);
            } finally {
                windowManager.removeViewImmediate(view);
            }
        } catch (Exception e) {

        }
    }
}
