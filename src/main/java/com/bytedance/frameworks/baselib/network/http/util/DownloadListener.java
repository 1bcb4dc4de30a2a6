package com.bytedance.frameworks.baselib.network.http.util;

/**
 * Handed to an image download, to be told of the saved file.
 */
public interface DownloadListener {
}
