package com.ss.android.bling.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.e;
import com.bumptech.glide.load.resource.bitmap.f;

import java.security.MessageDigest;

public final class NoOpBitmapTransformation extends f {
    public NoOpBitmapTransformation(Context context) {
        super(context);
    }

    /**
     * Adds nothing to the cache key, so every instance of this pass-through transformation shares
     * one key.
     */
    @Override
    public final void a(MessageDigest messageDigest) {
    }

    @Override
    protected final Bitmap a(@NonNull e pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return toTransform;
    }
}
