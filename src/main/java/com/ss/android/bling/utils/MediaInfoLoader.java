/*
 * Rx OnSubscribe that emits MediaInfo lists for one key. It uses MediaInfoCache when that holds a
 * non-empty list and otherwise pages through AppHelpers.folderPage. On a cache miss each page goes
 * out as its own onNext, and the accumulated total is stored in the cache once an empty page ends
 * the loop. A cache hit produces a single onNext carrying the whole cached list.
 */
package com.ss.android.bling.utils;

import android.content.Context;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.MiscHelpers;

import java.util.ArrayList;
import java.util.List;

public final class MediaInfoLoader implements rx.Observable.OnSubscribe {
  private final MediaInfoCache cache;
  private final boolean forceReload;
  private final String key;
  private final Context context;

  @Override
  public final void call(Object o0) {
    MediaInfoCache owner = this.cache;
    boolean forceReload = this.forceReload;
    String key = this.key;
    Context context = this.context;
    rx.Subscriber subscriber = (rx.Subscriber) o0;

    if ((!forceReload)) {
      owner.clearMediaCache();
    }

    // A null or empty cached list counts as a miss.
    List<MediaInfo> cacheMedias = owner.mediaCache.get(key);
    if (MiscHelpers.isEmpty(cacheMedias)) {
      List total = new ArrayList();
      int offset = 0;

      // Pages through the content provider 100 items at a time until an empty page is returned
      while (true) {
        List medias = null;
        try {
          medias = AppHelpers.folderPage(context, key, offset);
        } catch (Exception e) {
          // A failing page ends the stream with onError. Pages already emitted stay delivered, and
          // nothing is cached.
          subscriber.onError(e);
          return;
        }

        if (MiscHelpers.isEmpty(medias)) {
          // An empty total is not cached, so a key with no items queries the provider again on
          // every subscription.
          if ((!MiscHelpers.isEmpty(total))) {
            owner.mediaCache.remove(key);
            owner.mediaCache.put(key, total);
          }
          DebugLog.logError("we load from contentprovider");
          subscriber.onCompleted();
          return;
        }

        subscriber.onNext(medias);
        total.addAll(medias);
        // The offset steps 0, 100, 200 and so on, whatever the size of the page just read.
        offset += 100;
      }
    } else {
      // The cached list instance itself is emitted, so changing it in a subscriber changes the
      // cache entry.
      subscriber.onNext(cacheMedias);
      DebugLog.logError("we load from cache");
      subscriber.onCompleted();
    }
  }

  public MediaInfoLoader(MediaInfoCache cache, boolean forceReload, String key,
                         Context context) {
    this.cache = cache;
    this.forceReload = forceReload;
    this.key = key;
    this.context = context;
  }
}
