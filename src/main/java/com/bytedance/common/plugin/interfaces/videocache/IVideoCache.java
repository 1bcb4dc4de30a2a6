/*
 * Video caching contract: startProxyServer takes a report callback, preLoad and preDownload fetch
 * ahead from one or more URLs, cancelPreDownload stops that, and clearCache empties storage.
 */
package com.bytedance.common.plugin.interfaces.videocache;

import android.content.Context;

/**
 * The video cache plug-in: a local proxy server that plays videos through its cache, downloads them
 * ahead and reports its findings.
 */
public interface IVideoCache {
    void startProxyServer(Context context, IReportCallback reportCallback);

    void preLoad(int downloadSize, String idKey, String... urls);

    void cancelPreDownload();

    /** The address to play the video from (through the proxy). */
    String proxyUrl(String videoId, String... urls);

    void preDownload(String videoId, String... urls);

    void clearCache();
}
