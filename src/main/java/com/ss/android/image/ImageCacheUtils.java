/*
 * Finds the cached file of an image address. It turns the address into the cache key and checks
 * the primary path, then the alternate one.
 */
package com.ss.android.image;

import android.net.Uri;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.FileTextUtils;

import java.io.File;

/**
 * The file the image cache (ImageManager) keeps for an image's address, in either of its places.
 */
public final class ImageCacheUtils {

    private ImageCacheUtils() {
    }

    public static boolean isCached(Uri uri) {
        return getCachedFile(uri) != null;
    }

    /** The cached file of the image, or null when the cache holds none. */
    public static File getCachedFile(Uri uri) {
        if (uri == null || AppHelpers.appContext == null) {
            return null;
        }
        // The key is made from the whole address text, the same way ImageLoader makes it, so both
        // find the same paths.
        String key = FileTextUtils.toKey(uri.toString());
        // A new ImageManager is built on every call, only to work out the two cache roots from the
        // app context.
        ImageManager imageManager = new ImageManager(AppHelpers.appContext);
        File file = new File(imageManager.getImagePath(key));
        // isFile rather than exists, so a folder with that name does not count as a cached image.
        if (file.isFile()) {
            return file;
        }
        file = new File(imageManager.getAlternateImagePath(key));
        return file.isFile() ? file : null;
    }
}
