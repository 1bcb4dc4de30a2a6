/*
 * Passes bitmaps through untouched but gives the request the disk cache key "online0". Loads using
 * it are therefore cached apart from loads without it, and all instances compare equal through
 * FilterTransformation's key bytes.
 */
package com.ss.android.bling.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * Leaves the bitmap unchanged; only contributes the "online" cache key.
 */

public final class OnlineTransformation extends FilterTransformation {
    public OnlineTransformation(Context context) {
        super(context);
    }

    @Override
    protected final String getKey() {
        return "online";
    }

    @Override
    protected final int getVersion() {
        return 0;
    }

    @Override
    protected final Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return toTransform;
    }
}
