/*
 * Base for transformations whose identity is a string key plus a version number. The concatenation
 * is encoded once and used for the disk cache key, equals and hashCode, so subclasses supply only
 * getKey, getVersion and transform.
 */
package com.ss.android.bling.image.transform;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;
import java.util.Arrays;

public abstract class FilterTransformation extends BitmapTransformation {
    private byte[] keyBytes;

    /**
     * The context is accepted for subclasses but not kept here.
     */
    public FilterTransformation(Context context) {
        super();
    }

    protected abstract String getKey();

    protected abstract int getVersion();

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(getKeyBytes());
    }

    private byte[] getKeyBytes() {
        if (keyBytes == null) {
            synchronized (this) {
                if (keyBytes == null) {
                    // The key bytes are computed once, lazily, on first use by the disk cache key,
                    // equals or hashCode.
                    keyBytes = (getKey() + getVersion()).getBytes(CHARSET);
                }
            }
        }
        return keyBytes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Equality needs the same concrete class as well as equal bytes, so two subclasses with
        // matching key strings still differ.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FilterTransformation other = (FilterTransformation) o;

        return Arrays.equals(getKeyBytes(), other.getKeyBytes());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(getKeyBytes());
    }
}
