package com.ss.android.bling.image.transform;

import android.support.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.h;
import com.bumptech.glide.request.a.g;
import com.bumptech.glide.request.c;

public final class ReleaseRequestListener<T> implements c<T> {
    private final h target;

    public ReleaseRequestListener(h target) {
        this.target = target;
    }

    @Override
    public final boolean a(@Nullable GlideException e, Object model, g<T> target, boolean isFirstResource) {
        // Resources are freed on failure as well as success; returning false lets other listeners
        // and the target still handle the event.
        if (this.target instanceof ResourceLifecycle) {
            ((ResourceLifecycle) this.target).release();
        }
        return false;
    }

    @Override
    public final boolean a(T resource, Object model, g<T> target, DataSource dataSource, boolean isFirstResource) {
        if (this.target instanceof ResourceLifecycle) {
            ((ResourceLifecycle) this.target).release();
        }
        return false;
    }
}
