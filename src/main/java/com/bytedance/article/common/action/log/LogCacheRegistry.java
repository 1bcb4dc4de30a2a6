/*
 * Static lookup from a log type name to its UploadFileCache, backed by a concurrent map.
 */
package com.bytedance.article.common.action.log;

import android.text.TextUtils;

import com.bytedance.article.common.action.UploadFileCache;

import java.util.concurrent.ConcurrentHashMap;

public final class LogCacheRegistry {
    private static  ConcurrentHashMap<String, UploadFileCache> caches;
    
    static {
        caches = new ConcurrentHashMap<>();
    }
    
    public static UploadFileCache getCache(String type) throws IllegalArgumentException {
        // A null or empty type throws; an unknown type returns null.
        if (TextUtils.isEmpty(type)) {
            throw new IllegalArgumentException("type must not be null");
        }
        return caches.get(type);
    }
}
