/*
 * Writes an ExternalStorageCache to disk after a delay, moving the write to a background SaveTask
 * when run on the main thread and otherwise writing inline before marking the cache saved.
 */
package com.ss.android.deviceregister.cache;

import android.os.Looper;

import com.bytedance.common.utility.concurrent.NamedThread;

final class DelayedSaveRunnable implements Runnable {
    private ExternalStorageCache owner;

    DelayedSaveRunnable(ExternalStorageCache cache) {
        this.owner = cache;
    }

    public final void run() {
        boolean onMainThread = Thread.currentThread() == Looper.getMainLooper().getThread();
        if(onMainThread) {
            NamedThread.submitRunnable(this.owner.new SaveTask());
        } else {
            this.owner.saveToFile();
            this.owner.saved = true;
        }

    }
}
