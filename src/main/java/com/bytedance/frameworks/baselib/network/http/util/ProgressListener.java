package com.bytedance.frameworks.baselib.network.http.util;

/**
 * The LoadProgressCallback, under the name its callers use.
 */
public interface ProgressListener<T> extends LoadProgressCallback<T> {
}
