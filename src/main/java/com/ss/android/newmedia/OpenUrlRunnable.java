/*
 * Turns an open-URL request posted by handleOpenUrl into an activity launch. The scheme is
 * lower-cased, the local schemes are normalized through SchemeRouteActivity, and an intent
 * carrying the URL is built. On devices whose manufacturer string matches the checked name it
 * first shows a toast-style overlay and hands the launch to OppoToastRunnable on a later main-loop
 * turn; elsewhere it starts the activity at once. Every failure is swallowed.
 */
package com.ss.android.newmedia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bytedance.common.utility.Logger;
import com.ss.android.newmedia.widget.SchemeRouteActivity;
import com.ss.android.push.window.oppo.OppoWindow;

final class OpenUrlRunnable implements Runnable {
    final NewMediaApplication app;
    final String url;

    OpenUrlRunnable(NewMediaApplication app, String url) {
        this.app = app;
        this.url = url;
    }

    @Override
    public final void run() {
        try {
            // A URL without a scheme makes getScheme return null; toLowerCase then throws and the
            // outer catch drops the request.
            String scheme = Uri.parse(this.url).getScheme().toLowerCase();
            if (!TextUtils.isEmpty(scheme)) {
                String openUrl = this.url;
                if ("sslocal".equals(scheme) || "localsdk".equals(scheme)) {
                    openUrl = SchemeRouteActivity.normalizeScheme(openUrl);
                }
                Uri parsedOpenUrl = Uri.parse(openUrl);
                Intent intent = new Intent();
                intent.setData(parsedOpenUrl);
                // The launch comes from the application context, outside any activity, which needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Checked against the original lower-cased scheme, not the normalized URL's.
                if (SchemeRouteActivity.isAppScheme(scheme)) {
                    intent.putExtra("is_from_self", true);
                }
                if (!TextUtils.isEmpty(Build.MANUFACTURER) && Build.MANUFACTURER.toLowerCase().contains("oppo")) {
                    WindowManager windowManager = (WindowManager) this.app.getContext().getSystemService(Context.WINDOW_SERVICE);
                    View view = LayoutInflater.from(this.app.getContext()).inflate(R.layout.oppo_window_toast, null);
                    TextView oppoToastTextView = (TextView) view.findViewById(R.id.txt);
                    oppoToastTextView.setText(this.app.getContext().getString(R.string.gotoing));
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.format = -3;
                    params.windowAnimations = 16973828;
                    params.type = OppoWindow.getInstance(this.app.getContext()).getWindowType();
                    params.flags = 128;
                    params.setTitle("Toast");
                    params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    params.y = (int) TypedValue.applyDimension(1, 60.0f, this.app.getContext().getResources().getDisplayMetrics());
                    // If adding the overlay fails, removal is tried in case it was partly
                    // attached, and the launch still goes ahead below.
                    try {
                        windowManager.addView(view, params);
                    } catch (Exception e) {
                        if (Logger.debug()) {
                            e.printStackTrace();
                        }
                        try {
                            windowManager.removeViewImmediate(view);
                        } catch (Exception removeException) {
                        }
                    }
                    // The posted runnable starts the activity and removes the overlay; returning
                    // keeps startActivity below from running twice.
                    this.app.mainHandler.post(new OppoToastRunnable(this, intent, windowManager, view));
                    return;
                }
                this.app.getContext().startActivity(intent);
            }
        } catch (Exception e) {
        }
    }
}
