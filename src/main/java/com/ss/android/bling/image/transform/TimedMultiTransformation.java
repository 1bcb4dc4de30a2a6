package com.ss.android.bling.image.transform;

import com.bumptech.glide.load.c;
import com.bumptech.glide.load.engine.o;
import com.bumptech.glide.load.h;

import java.util.Collection;

/**
 * A multi-transformation that forwards {@link ResourceLifecycle} calls
 * to those of its transformations that support them.
 *
 * @param <T> The type of resource that will be transformed.
 */
public final class TimedMultiTransformation<T> extends c<T> implements ResourceLifecycle {
    private final Collection<? extends h<T>> transformations;

    public TimedMultiTransformation(Collection<? extends h<T>> transformations) {
        super(transformations);
        this.transformations = transformations;
    }

    @Override
    public final void prepare() {
        // Only transformations that implement ResourceLifecycle are prepared; others are skipped
        // silently.
        for (h<T> transformation : transformations) {
            if (transformation instanceof ResourceLifecycle) {
                ((ResourceLifecycle) transformation).prepare();
            }
        }
    }

    @Override
    public final void release() {
        for (h<T> transformation : transformations) {
            if (transformation instanceof ResourceLifecycle) {
                ((ResourceLifecycle) transformation).release();
            }
        }
    }

    @Override
    public final o<T> a(o<T> resource, int outWidth, int outHeight) {
        long timeMs = System.currentTimeMillis();
        o<T> result = super.a(resource, outWidth, outHeight);
        new StringBuilder("transform taks = ")
                .append(System.currentTimeMillis() - timeMs);
        return result;
    }
}
