/*
 * Callback for a Uri: it logs the Uri, then clears both the media info cache and the picker item
 * cache so later lookups start empty. One shared instance is exposed through getInstance.
 */
package com.ss.android.bling;

import android.net.Uri;

import com.ss.android.bling.utils.DebugLog;
import com.ss.android.bling.utils.MediaInfoCache;
import com.ss.android.bling.utils.PickerItemCache;

import rx.functions.Action1;

public final class UriAction implements Action1 {
    private static final UriAction INSTANCE = new UriAction();

    @Override
    public final void call(Object o) {
        Uri uri = (Uri) o;
        DebugLog.logError(uri);
        MediaInfoCache.getInstance().clearMediaCache();
        PickerItemCache.getInstance().clearPickerItems();
    }

    private UriAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }
}
