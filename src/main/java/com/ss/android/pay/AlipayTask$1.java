package com.ss.android.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread handler that passes the Alipay result string from AlipayTask's worker thread to
 * notifyResult; a null result is dropped and never notified.
 */
final class AlipayTask$1 extends Handler {
    private AlipayTask mTask;

    @Override
    public final void handleMessage(Message message) {
        String str = (String) message.obj;
        if (str != null) {
            this.mTask.notifyResult(str);
        }
    }

    AlipayTask$1(AlipayTask task, Looper looper) {
        super(looper);
        this.mTask = task;
    }
}
