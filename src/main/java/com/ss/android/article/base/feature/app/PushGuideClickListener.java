/*
 * Wraps a click callback for a PushGuideDialog button in the same order: logs "pop" with statsKey
 * plus "_open", runs the callback, then closes via dismissIfSafe.
 */
package com.ss.android.article.base.feature.app;

import android.view.View;

import com.ss.android.common.event.EventLogger;

public final class PushGuideClickListener implements View.OnClickListener {
    private PushGuideDialog dialog;
    private View.OnClickListener listener;

    public PushGuideClickListener(PushGuideDialog dialog_, View.OnClickListener listener_) {
        this.dialog = dialog_;
        this.listener = listener_;
    }

    @Override
    public void onClick(View view) {
        EventLogger.onEvent(dialog.context, "pop", dialog.statsKey + "_open");
        listener.onClick(view);
        dialog.dismissIfSafe();
    }
}
