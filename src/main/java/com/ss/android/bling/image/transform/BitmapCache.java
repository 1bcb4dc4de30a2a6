/*
 * Holds one bitmap per intensity in a static map, keyed by "-" plus the float's string form; for
 * example, 0.5f gives "-0.5".
 */
package com.ss.android.bling.image.transform;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public final class BitmapCache {

    private static final Map<String, Bitmap> cache;
    static {
        cache = new HashMap<>();
    }

    /**
     * Returns null when nothing is stored or the stored bitmap has been recycled.
     */
    public static Bitmap getCached(final float intensity) {
        String key = "-" + String.valueOf(intensity);
        if (cache.containsKey(key)) {
            Bitmap cached = cache.get(key);
            if (cached != null && !cached.isRecycled()) {
                return cached;
            }
        }
        return null;
    }

    public static void putCached(final float intensity, Bitmap bitmap) {
        String key = "-" + String.valueOf(intensity);
        if (cache.containsKey(key)) {
            cache.remove(key);
        }
        cache.put(key, bitmap);
    }

    /**
     * Only the references are dropped; the bitmaps are not recycled here.
     */
    public static void clearCache() {
        cache.clear();
    }
}
