/*
 * Uses the plugin LiteProxy as the video cache when that object implements IVideoCache. Each call
 * forwards to it, or does nothing when no adapter was obtained.
 */
package com.ss.android.article.base.feature.video.cache;

import android.content.Context;

import com.bytedance.common.plugin.faces.LiteProxy;
import com.bytedance.common.plugin.interfaces.videocache.IReportCallback;
import com.bytedance.common.plugin.interfaces.videocache.IVideoCache;

public class VideoCacheManager implements IVideoCache {
    private static volatile VideoCacheManager sInstance;

    /**
     * Null when the plugin is unavailable or is not an IVideoCache; every method checks it.
     */
    private IVideoCache mVideoCacheAdapter = null;

    /**
     * Any Throwable while getting the plugin is printed and leaves the adapter null, so the
     * manager still works as a no-op.
     */
    private VideoCacheManager() {
        try {
            LiteProxy proxy = LiteProxy.inst();
            if(proxy instanceof IVideoCache) {
                mVideoCacheAdapter = (IVideoCache)proxy;
            }
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    public static VideoCacheManager inst() {
        // Every call takes the class lock; the instance is created on the first call.
        synchronized (VideoCacheManager.class) {
            if(sInstance == null) {
                synchronized (VideoCacheManager.class) {
                    sInstance = new VideoCacheManager();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void startProxyServer(Context context, IReportCallback reportCallback) {
        if(mVideoCacheAdapter != null) {
            mVideoCacheAdapter.startProxyServer(context, reportCallback);
        }
    }

    @Override
    public void preLoad(int downlodSize, String idkey, String... urls) {
        if(mVideoCacheAdapter != null) {
            mVideoCacheAdapter.preLoad(downlodSize, idkey, urls);
        }
    }

    @Override
    public void cancelPreDownload() {
        if(mVideoCacheAdapter != null) {
            mVideoCacheAdapter.cancelPreDownload();
        }
    }

    @Override
    public String proxyUrl(String videoId, String... urls) {
        if(mVideoCacheAdapter != null) {
            return mVideoCacheAdapter.proxyUrl(videoId, urls);
        }
        // Without an adapter, the first given URL is returned unproxied, or an empty string when
        // there are no URLs.
        if(urls != null && urls.length > 0) {
            return urls[0];
        }
        return "";
    }

    @Override
    public void preDownload(String videoId, String... urls) {
        if(mVideoCacheAdapter != null) {
            mVideoCacheAdapter.preDownload(videoId, urls);
        }
    }

    @Override
    public void clearCache() {
        if(mVideoCacheAdapter != null) {
            mVideoCacheAdapter.clearCache();
        }
    }
}
