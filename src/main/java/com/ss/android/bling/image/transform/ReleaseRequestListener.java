/*
 * When a load succeeds or fails, calls release on the transformation given at construction, if it
 * implements ResourceLifecycle. Both callbacks return false, leaving Glide to deliver the result
 * or error to the target as usual.
 */
package com.ss.android.bling.image.transform;

import android.support.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;

public final class ReleaseRequestListener<T> implements RequestListener<T> {
    private final Transformation target;

    public ReleaseRequestListener(Transformation target) {
        this.target = target;
    }

    @Override
    public final boolean onLoadFailed(@Nullable GlideException e, Object model, Target<T> target, boolean isFirstResource) {
        if (this.target instanceof ResourceLifecycle) {
            ((ResourceLifecycle) this.target).release();
        }
        return false;
    }

    @Override
    public final boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
        if (this.target instanceof ResourceLifecycle) {
            ((ResourceLifecycle) this.target).release();
        }
        return false;
    }
}
