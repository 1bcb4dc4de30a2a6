/*
 * Implemented by DownloadManager, which forwards every call to an implementation it loads by name,
 * so callers depend only on this interface.
 */
package com.ss.android.common.download;

import android.content.Context;

import java.util.Map;

/**
 * What the app's download engine does for its callers: start a download (its id, or -1), act on a
 * click on a download's button, report a download, its failure and its extra, and tell listeners.
 */
public interface DownloadDelegate {

    /**
     * Returns the new download's id, which callers later pass to the click, failure and extra
     * methods and to listener registration.
     */
    long addDownloadTask(String source, String title, boolean isApk, Context context, String mime,
            Map<String, String> extraHeaders, boolean showToast, boolean hideWhenComplete, boolean onlyWifi);

    void handleStatusClick(Context context, int status, long downloadId, String post);

    DownloadStatus2 queryDownloadInfo(Context context, String downloadUrl);

    boolean isDownloadSuccessAndFileNotExist(Context context, DownloadStatus2 downloadStatus);

    void handleAppInstalled(Context context, String packageName);

    String getFailedReson(Context context, long downloadId);

    String getDownloadExtra(Context context, long downloadId);

    /**
     * The id is a boxed Long here, unlike the primitive long taken by the other id methods.
     */
    void registerDownloadListener(Context context, Long id, DownloadListener listener, String extra1, int extra2,
            String extra3);

    void unregisterDownloadListener(Context context, Long downloadId, DownloadListener listener);
}
