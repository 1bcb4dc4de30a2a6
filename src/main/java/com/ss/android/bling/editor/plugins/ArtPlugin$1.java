/*
 * Glide request listener that stores each drawable that finishes loading as the owning plugin's
 * preview drawable.
 */
package com.ss.android.bling.editor.plugins;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

public final class ArtPlugin$1 implements com.bumptech.glide.request.RequestListener<Drawable> {
    private ArtPlugin plugin;

    public ArtPlugin$1(ArtPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public final boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        plugin.previewDrawable = resource;
        // Returning false leaves Glide to deliver the resource to its target as usual; this
        // listener only records it.
        return false;
    }

    @Override
    public final boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
        // A failed load leaves the previous preview untouched and lets Glide's default failure
        // handling run.
        return false;
    }
}
