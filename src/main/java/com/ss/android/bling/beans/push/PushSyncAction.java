package com.ss.android.bling.beans.push;

import rx.a.a;

import solid.util.DebugLog;

final class PushSyncAction implements a {

    private final PushManager pushManager;

    PushSyncAction(PushManager pushManager) {
        this.pushManager = pushManager;
    }

    @Override
    public void call_2(Object o) {
        PushManager pushManager = this.pushManager;
        if (DebugLog.isEnabled()) {
            DebugLog.log("PushManager");
        }
        pushManager.syncChannels(true);
    }
}
