/*
 * Extends Glide's MultiTransformation, which applies its members one after another. It keeps its
 * own reference to the same collection so that prepare and release reach each member implementing
 * ResourceLifecycle, in collection order. transform only wraps the superclass call with an
 * elapsed-time measurement.
 */
package com.ss.android.bling.image.transform;

import com.bumptech.glide.load.MultiTransformation;
import android.content.Context;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Transformation;

import java.util.Collection;

/**
 * A multi-transformation that forwards {@link ResourceLifecycle} calls
 * to those of its transformations that support them.
 *
 * @param <T> The type of resource that will be transformed.
 */
public final class TimedMultiTransformation<T> extends MultiTransformation<T> implements ResourceLifecycle {
    private final Collection<? extends Transformation<T>> transformations;

    public TimedMultiTransformation(Collection<? extends Transformation<T>> transformations) {
        super(transformations);
        this.transformations = transformations;
    }

    @Override
    public final void prepare() {
        // Members that do not implement ResourceLifecycle are skipped, so plain Glide
        // transformations can be mixed with sticker transformations.
        for (Transformation<T> transformation : transformations) {
            if (transformation instanceof ResourceLifecycle) {
                ((ResourceLifecycle) transformation).prepare();
            }
        }
    }

    @Override
    public final void release() {
        for (Transformation<T> transformation : transformations) {
            if (transformation instanceof ResourceLifecycle) {
                ((ResourceLifecycle) transformation).release();
            }
        }
    }

    @Override
    public final Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight) {
        long timeMs = System.currentTimeMillis();
        // The superclass feeds each member the previous member's result, so collection order
        // decides whether, for example, stickers are drawn before or after a filter.
        Resource<T> result = super.transform(context, resource, outWidth, outHeight);
        new StringBuilder("transform taks = ")
                .append(System.currentTimeMillis() - timeMs);
        return result;
    }
}
