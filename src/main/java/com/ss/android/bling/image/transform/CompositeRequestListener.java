package com.ss.android.bling.image.transform;

import android.support.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.a.g;
import com.bumptech.glide.request.c;

import java.util.Arrays;
import java.util.Collection;

/**
 * Forwards each request callback to all given listeners and
 * reports whether any of them handled it.
 *
 * @param <T> The type of the requested resource.
 */
public final class CompositeRequestListener<T> implements c<T> {
    private final Collection<? extends c<T>> listeners;

    @SafeVarargs
    public CompositeRequestListener(c<T>... listeners) {
        this.listeners = Arrays.asList(listeners);
    }

    @Override
    public final boolean a(@Nullable GlideException e, Object model, g<T> target, boolean isFirstResource) {
        boolean result = false;
        for (c<T> listener : listeners) {
            // Non-short-circuit or: every listener is called even after one returns true, and the
            // result is true if any handled it.
            result |= listener.a(e, model, target, isFirstResource);
        }
        return result;
    }

    @Override
    public final boolean a(T resource, Object model, g<T> target, DataSource dataSource, boolean isFirstResource) {
        boolean result = false;
        for (c<T> listener : listeners) {
            result |= listener.a(resource, model, target, dataSource, isFirstResource);
        }
        return result;
    }
}
