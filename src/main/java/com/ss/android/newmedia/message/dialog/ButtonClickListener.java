/*
 * Handles a button press on a standard alert dialog built for a push alert: the dialog is always
 * dismissed first, then a close event is reported or the prepared intent is launched.
 */
package com.ss.android.newmedia.message.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ss.android.newmedia.message.PushStatsReporter;

public final class ButtonClickListener implements DialogInterface.OnClickListener {
    private Context context;
    private int eventType;
    private Intent intent;

    public ButtonClickListener(Context context, Intent intent, int eventType) {
        this.context = context;
        this.intent = intent;
        this.eventType = eventType;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // which -2 is DialogInterface.BUTTON_NEGATIVE and -1 is BUTTON_POSITIVE; any other value,
        // such as the neutral button, only closes the dialog.
        switch (which) {
            case -2:
                PushStatsReporter.report(this.context, "news_alert_close", this.eventType, -1L, false);
                return;
            case -1:
                try {
                    this.context.startActivity(this.intent);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                return;
        }
    }
}
