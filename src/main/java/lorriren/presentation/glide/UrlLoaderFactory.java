/*
 * Plugs UrlModelLoader into Glide: build returns a new loader on every call and ignores the
 * multi-model factory, and teardown has nothing to release. Only the byte constructor can be
 * called from outside the class.
 */
package lorriren.presentation.glide;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public final class UrlLoaderFactory implements ModelLoaderFactory<UrlKey, InputStream> {
    @Override
    public final ModelLoader<UrlKey, InputStream> build(MultiModelLoaderFactory multiFactory) {
        return new UrlModelLoader();
    }

    @Override
    public final void teardown() {
    }

    private UrlLoaderFactory() {
    }

    public UrlLoaderFactory(byte unused) {
        this();
    }
}
