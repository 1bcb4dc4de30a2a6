/*
 * Fans each download callback out to two listeners: the status listener fixed at construction and
 * whatever listener listenerRef currently points to. Every call goes to the status listener first
 * and then to the referenced one, and a null or cleared reference simply skips the second.
 * setDownloadId also records the id here.
 */
package com.ss.android.article.base.feature.model;

import com.ss.android.common.download.DownloadListener;
import com.ss.android.common.download.DownloadStatus2;

import java.lang.ref.WeakReference;

/**
 * The listener registered for one ad's download: it keeps the download id and hands each change
 * to the ad's own status listener (held for as long as the holder) and to the view's progress
 * listener (held weakly, while a view shows the ad).
 */
public final class DownloadHolder implements DownloadListener {
    /**
     * Stays -1 until setDownloadId is first called.
     */
    public long downloadId = -1;
    /**
     * Callers may swap this or set it to null at any time; being weak, it does not keep the
     * referenced listener, or a view it belongs to, from being collected while this holder lives.
     */
    public WeakReference<DownloadListener> listenerRef;
    private final DownloadListener statusListener;

    public DownloadHolder(DownloadListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public void setDownloadId(long id) {
        this.downloadId = id;
        if (statusListener != null) {
            statusListener.setDownloadId(id);
        }
        // Read once into a local, so a listener cleared between the null check and the call cannot
        // cause a null dereference.
        DownloadListener listener = listenerRef != null ? listenerRef.get() : null;
        if (listener != null) {
            listener.setDownloadId(id);
        }
    }

    @Override
    public void onStatusChanged(DownloadStatus2 status, int event, long totalBytes, long currentBytes, long speed) {
        if (statusListener != null) {
            statusListener.onStatusChanged(status, event, totalBytes, currentBytes, speed);
        }
        DownloadListener listener = listenerRef != null ? listenerRef.get() : null;
        if (listener != null) {
            listener.onStatusChanged(status, event, totalBytes, currentBytes, speed);
        }
    }
}
