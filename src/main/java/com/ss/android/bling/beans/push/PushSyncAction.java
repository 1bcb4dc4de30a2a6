/*
 * Timer callback that logs verbosely when logging is enabled, then forces a channel sync on its
 * PushManager regardless of the two-hour window.
 */
package com.ss.android.bling.beans.push;

import rx.functions.Action1;

import solid.util.LogUtils;

final class PushSyncAction implements Action1 {

    private final PushManager pushManager;

    PushSyncAction(PushManager pushManager) {
        this.pushManager = pushManager;
    }

    @Override
    public void call(Object o) {
        PushManager pushManager = this.pushManager;
        if (LogUtils.isEnabled()) {
            LogUtils.logVerbose("PushManager");
        }
        pushManager.syncChannels(true);
    }
}
