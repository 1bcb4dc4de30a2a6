/*
 * Turns an image url into thumbnail bytes. readCached finds the raw bytes either in a file on disk
 * or in Fresco's disk caches, and getImageBytes decodes, scales and recompresses them. Nothing is
 * downloaded here, so an image that never reached the device or the cache yields null.
 */
package com.ss.android.article.share.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The image of a share: its url, and the small thumbnail a target such as WeChat shows, made from
 * the copy already on the device (a local file, or the image cache).
 */
public final class ShareImageBean {
    /** WeChat takes thumbnails of up to 32 KB. */
    private static final int THUMB_MAX_BYTES = 32 * 1024;
    /**
     * The side of the square thumbnail in pixels; createScaledBitmap stretches the image to it, so
     * a non-square image loses its aspect ratio.
     */
    private static final int THUMB_SIZE = 150;

    private String url;

    public ShareImageBean(String url) {
        this(url, false);
    }

    /** Whether the image is the item's cover makes no difference to the thumbnail. */
    public ShareImageBean(String url, boolean hasCover) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The cached image as a JPEG thumbnail, or null when the device holds no copy of it.
     */
    public byte[] getImageBytes(Context context) throws IOException {
        byte[] data = readCached();
        if (data == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // Bytes that do not decode as an image also end in null.
        if (bitmap == null) {
            return null;
        }
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        byte[] bytes = null;
        // Tries JPEG quality 90, 70, 50, 30 and 10 and stops at the first result within
        // THUMB_MAX_BYTES. If even quality 10 is too big, those bytes are returned anyway.
        for (int quality = 90; quality > 0; quality -= 20) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            bytes = out.toByteArray();
            if (bytes.length <= THUMB_MAX_BYTES) {
                break;
            }
        }
        return bytes;
    }

    private byte[] readCached() throws IOException {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            File file = new File(uri.getPath() != null ? uri.getPath() : url);
            return file.isFile() ? readAll(new FileInputStream(file)) : null;
        }
        // Without an initialized Fresco pipeline there is no cache to look in, so the result is
        // null.
        if (!ImagePipelineFactory.hasBeenInitialized()) {
            return null;
        }
        // The key is built the way the pipeline keys encoded images for this uri, with no caller
        // context. The main disk cache is checked first, then the small-image cache.
        CacheKey key = DefaultCacheKeyFactory.getInstance()
                .getEncodedCacheKey(ImageRequest.fromUri(uri), null);
        BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(key);
        if (resource == null) {
            resource = ImagePipelineFactory.getInstance().getSmallImageFileCache().getResource(key);
        }
        return resource != null ? resource.read() : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns no more bytes; the stream is closed in
            // finally, even when reading throws.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
