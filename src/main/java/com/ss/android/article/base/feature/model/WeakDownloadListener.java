/*
 * Forwards each download callback first to a fixed delegate and then to whatever listener
 * weakListener currently refers to, skipping either when absent.
 */
package com.ss.android.article.base.feature.model;

import com.ss.android.common.download.DownloadListener;
import com.ss.android.common.download.DownloadStatus2;

import java.lang.ref.WeakReference;

public final class WeakDownloadListener implements DownloadListener {
    private DownloadListener delegate;
    public long progress;
    /**
     * Volatile so a listener swapped in from another thread is seen. It starts as a reference to
     * null, so at first only the delegate receives events.
     */
    public volatile WeakReference<DownloadListener> weakListener;

    public WeakDownloadListener(DownloadListener listener) {
        this(listener, (byte) 0);
    }

    @Override
    public final void setDownloadId(long progress) {
        if (delegate != null) {
            delegate.setDownloadId(progress);
        }
        if (weakListener != null && weakListener.get() != null) {
            weakListener.get().setDownloadId(progress);
        }
        // progress ends up holding the last value passed here, after both listeners have received
        // it.
        this.progress = progress;
    }

    @Override
    public final void onStatusChanged(DownloadStatus2 downloadStatus, int fileStatus, long totalBytes, long downloadedBytes, long tempTime) {
        if (delegate != null) {
            delegate.onStatusChanged(downloadStatus, fileStatus, totalBytes, downloadedBytes, tempTime);
        }
        if (weakListener != null && weakListener.get() != null) {
            weakListener.get().onStatusChanged(downloadStatus, fileStatus, totalBytes, downloadedBytes, tempTime);
        }
    }


    private WeakDownloadListener(DownloadListener listener, byte b) {
        this.delegate = listener;
        this.weakListener = new WeakReference<>(null);
    }
}
