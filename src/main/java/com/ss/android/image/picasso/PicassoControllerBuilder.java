package com.ss.android.image.picasso;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.facebook.common.internal.Preconditions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.r;

/**
 * {@link PicassoDraweeController} 构造
 *
 */
public final class PicassoControllerBuilder extends com.facebook.drawee.a.b {

    private final PicassoConfig config;

    protected PicassoControllerBuilder(Context context, PicassoConfig config) {
        super(context);
        this.config = config;
    }

    /**
     * Each request is tagged with System.nanoTime(), so two otherwise equal requests are still
     * distinct.
     */
    @Override
    public final com.facebook.drawee.c.d a(Uri uri) {
        return a(Picasso.a(i()).a(uri).a(System.nanoTime()));
    }

    @Override
    public final com.facebook.drawee.c.d a(String uriString) {
        // Rejects null before Uri.parse sees it.
        Preconditions.checkNotNull(uriString);
        return a(Picasso.a(i()).a(Uri.parse(uriString)).a(System.nanoTime()));
    }
	
	@Override
	protected final com.facebook.drawee.a.a j() {
		// An existing PicassoDraweeController is reinitialised and returned; any other controller
		// type is replaced with a new one built from the shared config.
		com.facebook.drawee.c.a oldController = e();
		PicassoDraweeController controller;
		if (oldController instanceof PicassoDraweeController) {
			controller = (PicassoDraweeController) oldController;
			controller.initialize(h(), g(), b());
		} else {
			PicassoConfig config = this.config;
			com.facebook.common.internal.b<com.facebook.datasource.c<Drawable>> imageRequestsD = h();
			String str = g();
			Object callerContext = b();
			controller = new PicassoDraweeController(config.components, config.executor, imageRequestsD, str, callerContext);
		}
		return controller;
	}

	@Override
	protected final com.facebook.datasource.c a(Object inputImageRequest, boolean bitmapCacheOnly) {
		// The request object is expected to be Picasso's r; any other type fails with
		// ClassCastException.
		r request = (r) inputImageRequest;
		return new PicassoDataSource(request, bitmapCacheOnly);
	}

	@Override
	protected final com.facebook.drawee.a.b k() {
		return this;
	}

}
