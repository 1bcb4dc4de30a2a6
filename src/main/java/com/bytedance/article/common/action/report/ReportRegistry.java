/*
 * Static lookup from a report type name to its UploadFileCache, held in a concurrent map.
 */
package com.bytedance.article.common.action.report;

import android.text.TextUtils;

import com.bytedance.article.common.action.UploadFileCache;

import java.util.concurrent.ConcurrentHashMap;

public final class ReportRegistry {
    private static  ConcurrentHashMap<String, UploadFileCache> caches;
    
    static {
        caches = new ConcurrentHashMap<>();
    }
    
    public static UploadFileCache getCache(String type) throws IllegalArgumentException {
        // Rejects a null or empty type; a type with no entry yields null.
        if (TextUtils.isEmpty(type)) {
            throw new IllegalArgumentException("type must not be null");
        }
        return caches.get(type);
    }
}
