/*
 * Close button handler for the floating push panel: starts the animated exit and reports a close
 * for the message.
 */
package com.ss.android.newmedia.message.dialog;

import android.content.Context;
import android.view.View;

import com.ss.android.newmedia.message.PushMessage;
import com.ss.android.newmedia.message.PushStatsReporter;

public final class CloseClickListener implements View.OnClickListener {
    private Context context;
    private FloatDialog dialog;
    private PushMessage message;

    public CloseClickListener(FloatDialog dialog, Context context, PushMessage message) {
        this.dialog = dialog;
        this.context = context;
        this.message = message;
    }

    @Override
    public final void onClick(View v) {
        // animateDismiss(false, false) makes finishDismiss add no auto or pan report; this close
        // report goes out before the exit animation ends.
        this.dialog.dismiss(true);
        PushStatsReporter.report(this.context, "news_alert_close", this.message.id, 2L, false);
    }
}
