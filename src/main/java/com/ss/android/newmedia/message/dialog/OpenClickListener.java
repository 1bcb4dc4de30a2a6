/*
 * Open handler for the floating push panel: removes the panel at once, reports the click, then
 * starts the activity for the message.
 */
package com.ss.android.newmedia.message.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ss.android.newmedia.message.PushMessage;
import com.ss.android.newmedia.message.PushStatsReporter;

public final class OpenClickListener implements View.OnClickListener {
    private Context context;
    private FloatDialog dialog;
    private Intent intent;
    private PushMessage message;

    public OpenClickListener(FloatDialog dialog, Context context, PushMessage message, Intent intent) {
        this.dialog = dialog;
        this.context = context;
        this.message = message;
        this.intent = intent;
    }

    @Override
    public final void onClick(View v) {
        // Without animation finishDismiss(false, false) runs synchronously, so the window is gone
        // before the new activity starts; startActivity failures are not caught here.
        this.dialog.dismiss(false);
        PushStatsReporter.report(this.context, "news_alert_click", this.message.id, 2L, false);
        this.context.startActivity(this.intent);
    }
}
