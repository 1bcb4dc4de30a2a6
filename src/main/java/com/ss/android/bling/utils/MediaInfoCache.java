/*
 * Process-wide singleton holding an LruCache that maps a key string to the list of MediaInfo
 * loaded for it; MediaInfoLoader reads and fills it.
 */
package com.ss.android.bling.utils;

import android.support.v4.util.LruCache;

import java.util.List;

public final class MediaInfoCache {
  private static final MediaInfoCache instance = new MediaInfoCache();
  LruCache<String, List<MediaInfo>> mediaCache;

  public static MediaInfoCache getInstance() {
    return instance;
  }

  private MediaInfoCache() {
    // The capacity is one eighth of the maximum heap in bytes; for example, a 256 MB heap gives
    // 33554432.
    final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8L);
    final int cacheSize = maxMemory;
    this.mediaCache = new LruCache(cacheSize);
  }

  public final void clearMediaCache() {
    if (this.mediaCache != null) {
      this.mediaCache.evictAll();
    }
  }
}
