/*
 * Builds Fresco controllers that take PicassoRequest inputs and Drawable images. setUri wraps the
 * Uri in a PicassoRequest. obtainController reinitializes a reused PicassoDraweeController or
 * creates one from the config's releaser and executor. getDataSourceForRequest, reached through
 * the supplier the base builder provides, creates a new PicassoDataSource for every request, which
 * starts loading as soon as it is built.
 */
package com.ss.android.image.picasso;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.facebook.common.internal.Preconditions;
import com.facebook.drawee.interfaces.DraweeController;

import java.util.Collections;

/**
 * {@link PicassoDraweeController} 构造
 *
 */
public final class PicassoControllerBuilder extends com.facebook.drawee.controller.AbstractDraweeControllerBuilder<PicassoControllerBuilder, PicassoRequest, Drawable, Drawable> {

    private final PicassoConfig config;

    protected PicassoControllerBuilder(Context context, PicassoConfig config) {
        super(context, Collections.emptySet());
        this.config = config;
    }

    @Override
    public final com.facebook.drawee.interfaces.SimpleDraweeControllerBuilder setUri(Uri uri) {
        // The request carries the current System.nanoTime as its last argument.
        return setImageRequest(new PicassoRequest(uri, null, 0, 0, System.nanoTime()));
    }

    @Override
    public final com.facebook.drawee.interfaces.SimpleDraweeControllerBuilder setUri(String uriString) {
        // A null string fails here with NullPointerException before parsing; the Uri overload has
        // no such check.
        Preconditions.checkNotNull(uriString);
        return setImageRequest(new PicassoRequest(Uri.parse(uriString), null, 0, 0, System.nanoTime()));
    }
	
	@Override
	protected final com.facebook.drawee.controller.AbstractDraweeController obtainController() {
		DraweeController oldController = getOldController();
		String controllerId = generateUniqueControllerId();
		PicassoDraweeController controller;
		// Reusing the old controller keeps the same instance and swaps in a supplier for the new
		// request.
		if (oldController instanceof PicassoDraweeController) {
			controller = (PicassoDraweeController) oldController;
			controller.initialize(obtainDataSourceSupplier(controller, controllerId), controllerId, getCallerContext());
		} else {
			PicassoConfig config = this.config;
			com.facebook.common.internal.Supplier<com.facebook.datasource.DataSource<Drawable>> imageRequestsD = obtainDataSourceSupplier(oldController, controllerId);
			String str = controllerId;
			Object callerContext = getCallerContext();
			controller = new PicassoDraweeController(config.components, config.executor, imageRequestsD, str, callerContext);
		}
		return controller;
	}

	@Override
	protected final com.facebook.datasource.DataSource<Drawable> getDataSourceForRequest(DraweeController controller, String controllerId,
			PicassoRequest inputImageRequest, Object callerContext, CacheLevel cacheLevel) {
		// Only the bitmap memory cache is asked at the level of the memory cache.
		boolean bitmapCacheOnly = cacheLevel == CacheLevel.BITMAP_MEMORY_CACHE;
		PicassoRequest request = inputImageRequest;
		// A source built with bitmapCacheOnly fails at once when the image is not already
		// available.
		return new PicassoDataSource(request, bitmapCacheOnly);
	}

}
