/*
 * Callbacks a data provider raises around each load; the flag tells a head refresh from a tail
 * page, and the error callback carries the cause.
 */
package com.ss.android.article.common.loader;

/**
 * Told by a data provider when a load of its list starts, ends and fails: a head load (refresh)
 * or a tail load (next page).
 */
public interface LoadListener {
    void onLoadStart(boolean isHead, boolean fromCache);

    void onLoadFinished(boolean refreshHead, boolean fromCache);

    void onLoadError(boolean refreshHead, Throwable error);
}
