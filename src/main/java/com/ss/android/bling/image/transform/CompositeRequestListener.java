/*
 * The listener list is fixed at construction as a list view over the varargs array. Both callbacks
 * combine the listeners' answers in the same way.
 */
package com.ss.android.bling.image.transform;

import android.support.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;

import java.util.Arrays;
import java.util.Collection;

/**
 * Forwards each request callback to all given listeners and
 * reports whether any of them handled it.
 *
 * @param <T> The type of the requested resource.
 */
public final class CompositeRequestListener<T> implements RequestListener<T> {
    private final Collection<? extends RequestListener<T>> listeners;

    @SafeVarargs
    public CompositeRequestListener(RequestListener<T>... listeners) {
        this.listeners = Arrays.asList(listeners);
    }

    @Override
    public final boolean onLoadFailed(@Nullable GlideException e, Object model, Target<T> target, boolean isFirstResource) {
        // The non-short-circuit |= calls every listener even after one returns true. Answers
        // false, true, false give true with all three invoked. An empty list gives false, which
        // leaves Glide to handle the failure itself.
        boolean result = false;
        for (RequestListener<T> listener : listeners) {
            result |= listener.onLoadFailed(e, model, target, isFirstResource);
        }
        return result;
    }

    @Override
    public final boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
        // Combines answers as onLoadFailed does, so each listener sees the resource even after an
        // earlier one has claimed it.
        boolean result = false;
        for (RequestListener<T> listener : listeners) {
            result |= listener.onResourceReady(resource, model, target, dataSource, isFirstResource);
        }
        return result;
    }
}
