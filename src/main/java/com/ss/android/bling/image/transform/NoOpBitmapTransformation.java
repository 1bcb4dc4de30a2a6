/*
 * Returns the input bitmap unchanged and writes nothing into the disk cache key; no equals or
 * hashCode is defined here.
 */
package com.ss.android.bling.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public final class NoOpBitmapTransformation extends BitmapTransformation {
    public NoOpBitmapTransformation(Context context) {
        super();
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
    }

    @Override
    protected final Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return toTransform;
    }
}
