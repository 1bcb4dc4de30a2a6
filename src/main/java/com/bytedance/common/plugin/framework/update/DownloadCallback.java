/*
 * Callback for one download task, keyed by taskId; onDownloadStart carries the content length and
 * ETag, and onProgress carries no data.
 */
package com.bytedance.common.plugin.framework.update;

/** What a {@link FileDownloader} tells about its task: status changes, the start and progress. */
public interface DownloadCallback {
    void onStatusChanged(String taskId, DownloadStatus status);

    void onDownloadStart(String taskId, int contentLength, String eTag);

    void onProgress();
}
