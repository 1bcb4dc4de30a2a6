/*
 * Called once per progress step, with the loading item's key as T.
 */
package com.bytedance.frameworks.baselib.network.http.util;

/**
 * Told how far a load has come, in percent, with the key of what loads.
 */
public interface LoadProgressCallback<T> {
    void onProgress(int percent, T key);
}
