/*
 * A single DownloadManager, built when the class loads, forwards every DownloadDelegate call to an
 * engine instance created by reflection, so this package needs no compile-time link to the engine.
 * Callers use getInstance and the interface methods; no method adds logic or state of its own.
 */
package com.ss.android.common.download;

import android.content.Context;

import java.util.Map;

/**
 * The app's entry to its download engine: every call goes to the DownloadDelegate, the download
 * package's DownloadAdapter, found by name as the app's other delegates are.
 */
public final class DownloadManager implements DownloadDelegate {

    private static final DownloadManager sInstance = new DownloadManager();

    /**
     * Must name a class that implements DownloadDelegate and has a public no-argument constructor;
     * otherwise newInstance or the cast fails.
     */
    private static final String DELEGATE_CLASS = "com.ss.android.download.DownloadAdapter";

    /**
     * Final and set once in the constructor, so every forwarded call goes to the same engine
     * instance.
     */
    private final DownloadDelegate delegate;

    private DownloadManager() {
        try {
            // Any failure to find, build or cast the engine becomes an IllegalStateException.
            // Because sInstance is built in the static initializer, the first use of the class
            // then fails with ExceptionInInitializerError, and later uses fail with
            // NoClassDefFoundError.
            delegate = (DownloadDelegate) Class.forName(DELEGATE_CLASS).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("no download engine: " + DELEGATE_CLASS, e);
        }
    }

    public static DownloadManager getInstance() {
        return sInstance;
    }

    @Override
    public long addDownloadTask(String source, String title, boolean isApk, Context context, String mime,
            Map<String, String> extraHeaders, boolean showToast, boolean hideWhenComplete, boolean onlyWifi) {
        // Returns the engine's id for the new download, or -1 when none started, as
        // DownloadDelegate describes.
        return delegate.addDownloadTask(source, title, isApk, context, mime, extraHeaders, showToast,
                hideWhenComplete, onlyWifi);
    }

    @Override
    public void handleStatusClick(Context context, int status, long downloadId, String post) {
        delegate.handleStatusClick(context, status, downloadId, post);
    }

    @Override
    public DownloadStatus2 queryDownloadInfo(Context context, String downloadUrl) {
        return delegate.queryDownloadInfo(context, downloadUrl);
    }

    @Override
    public boolean isDownloadSuccessAndFileNotExist(Context context, DownloadStatus2 downloadStatus) {
        return delegate.isDownloadSuccessAndFileNotExist(context, downloadStatus);
    }

    @Override
    public void handleAppInstalled(Context context, String packageName) {
        delegate.handleAppInstalled(context, packageName);
    }

    @Override
    public String getFailedReson(Context context, long downloadId) {
        return delegate.getFailedReson(context, downloadId);
    }

    @Override
    public String getDownloadExtra(Context context, long downloadId) {
        return delegate.getDownloadExtra(context, downloadId);
    }

    @Override
    public void registerDownloadListener(Context context, Long id, DownloadListener listener, String extra1,
            int extra2, String extra3) {
        // Listener registration and removal are passed straight through; this class keeps no
        // listeners of its own.
        delegate.registerDownloadListener(context, id, listener, extra1, extra2, extra3);
    }

    @Override
    public void unregisterDownloadListener(Context context, Long downloadId, DownloadListener listener) {
        delegate.unregisterDownloadListener(context, downloadId, listener);
    }
}
