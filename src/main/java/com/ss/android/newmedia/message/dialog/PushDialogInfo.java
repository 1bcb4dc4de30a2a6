/*
 * Bundles the context, the push message and the intent that StrongNotifyDialog uses to report
 * close and click events and to open the pushed content.
 */
package com.ss.android.newmedia.message.dialog;

import android.content.Context;
import android.content.Intent;

import com.ss.android.newmedia.message.PushMessage;

/**
 * 用于在通知弹框中缓存一些Push信息
 */
public final class PushDialogInfo {
    Context context;
    PushMessage pushMessage;
    Intent intent;

    public PushDialogInfo(Context context, PushMessage pushMessage, Intent intent) {
        this.context = context;
        this.pushMessage = pushMessage;
        this.intent = intent;
    }
}
