/*
 * Two callbacks that a download engine calls on a listener, one to hand it an id and one for each
 * update.
 */
package com.ss.android.common.download;

/**
 * Told of a download's progress: first the id it listens to, then each change of status or size
 * (with the speed in bytes per second).
 */
public interface DownloadListener {

    void setDownloadId(long id);

    /**
     * currentBytes over totalBytes gives progress: 50 of 200 bytes is 25%.
     */
    void onStatusChanged(DownloadStatus2 status, int event, long totalBytes, long currentBytes, long speed);
}
