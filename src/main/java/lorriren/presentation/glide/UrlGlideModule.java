/*
 * Glide calls registerComponents when it sets up; applyOptions leaves the builder's defaults
 * unchanged.
 */
package lorriren.presentation.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Lets Glide load a UrlKey (an image of the app's servers) through UrlLoaderFactory's loader; the
 * manifest names it as a Glide module.
 */
public final class UrlGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // prepend puts this loader ahead of any already registered from UrlKey to InputStream, so
        // Glide tries it first.
        registry.prepend(UrlKey.class, InputStream.class, new UrlLoaderFactory((byte) 0));
    }
}
