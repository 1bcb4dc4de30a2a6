/*
 * Looks up one download in SsDownloadManager from a content URI whose last path segment is the
 * download's id, and returns the manager's cursor.
 */
package com.ss.android.download;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the app's downloads by the URI of one of them (its id is the last path segment), as the
 * download screens get it from their intent.
 */
public final class DownloadManagerHelper {

    private static DownloadManagerHelper sInstance;

    private final SsDownloadManager manager;

    private DownloadManagerHelper(Context context) {
        manager = SsDownloadManager.getInstance(context);
    }

    public static synchronized DownloadManagerHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManagerHelper(context);
        }
        return sInstance;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SsDownloadManager.Query query = new SsDownloadManager.Query();
        // Only the id from the URI is used; projection, selection, selectionArgs and sortOrder
        // have no effect on the query.
        query.ids = new long[]{ContentUris.parseId(uri)};
        return manager.query(query);
    }
}
