/*
 * Delivers each message posted to the given Looper to a callback that is held only weakly, so this
 * handler does not keep its callback alive; MediaEngine is the callback that runs player commands.
 */
package com.ss.android.videobase;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class PlayerHandler extends Handler {
    private WeakReference<Callback> callbackRef;

    public PlayerHandler(Looper looper, Callback callback) {
        super(looper);
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    public final void handleMessage(Message message) {
        Callback callback = this.callbackRef.get();
        // Once the callback has been garbage-collected, get() returns null and the message is
        // dropped without notice.
        if (callback != null && message != null) {
            callback.onMessage(message);
        }
    }

    public interface Callback {
        void onMessage(Message message);
    }
}
