/*
 * Holds the download pool and the running futures, keyed by the hash of each download key. release
 * cancels every future under this object's lock, then shuts the pool down and clears it, so the
 * next user can make a new one.
 */
package com.ss.android.eyeu.common.download;

import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * The camera's downloads: a pool (made by its first user) and the running tasks by key, so one
 * file is not fetched twice at once.
 */
public final class BackgroundExecutor {

    public interface DownloadCallback {
        void onSuccess();

        void onFailure(Exception exception);
    }

    public ExecutorService executor;
    public SparseArray<Future<?>> futures = new SparseArray<>();

    public static int keyOf(String key) {
        // A null key maps to slot 0.
        return key == null ? 0 : key.hashCode();
    }

    /**
     * Cancels the running downloads and ends the pool.
     */
    public void release() {
        synchronized (this) {
            for (int i = 0; i < futures.size(); i++) {
                futures.valueAt(i).cancel(true);
            }
            futures.clear();
        }
        if (executor != null) {
            // shutdownNow also interrupts running tasks; nulling the field lets a later user make
            // a fresh pool.
            executor.shutdownNow();
            executor = null;
        }
    }
}
