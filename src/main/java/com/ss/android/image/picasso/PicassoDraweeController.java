package com.ss.android.image.picasso;

import android.graphics.drawable.Drawable;

import bolts.AppLinkNavigation;

import java.util.concurrent.Executor;

/**
 * Drawee controller whose images are plain Drawables; the data source comes from the supplier it
 * was given.
 */
public final class PicassoDraweeController extends com.facebook.drawee.a.a {
	private com.facebook.common.internal.b<com.facebook.datasource.c<Drawable>> dataSourceSupplier;

	public PicassoDraweeController(com.facebook.drawee.components.a aDeferredReleaser, Executor aUiThreadImmediateExecutor, com.facebook.common.internal.b<com.facebook.datasource.c<Drawable>> aDataSourceSupplier, String aId, Object aCallerContext) {
	    super(aDeferredReleaser, aUiThreadImmediateExecutor, aId, aCallerContext);
	    this.dataSourceSupplier = aDataSourceSupplier;
	}

	/**
	 * Reuses this controller for a new id and supplier instead of creating a new one.
	 */
	public final void initialize(com.facebook.common.internal.b<com.facebook.datasource.c<Drawable>> dataSourceSupplier, String id, Object callerContext) {
	    super.a(id, callerContext);
	    this.dataSourceSupplier = dataSourceSupplier;
	}

	@Override
	protected final com.facebook.datasource.c<Drawable> f() {
		// Each call asks the supplier again, so every fetch gets a new data source.
		return dataSourceSupplier.a();
	}

	@Override
	protected final Drawable a(Object image) {
		return (Drawable) image;
	}

	@Override
	protected final Object b(Object image) {
		return (Drawable) image;
	}

	@Override
	protected final int c(Object image) {
		// Identity hash of the drawable, with 0 for null, because the framework only needs a value
		// to tell images apart.
		Drawable drawable = (Drawable) image;
		return drawable != null ? drawable.hashCode() : 0;
	}

	@Override
	public final String toString() {
		return AppLinkNavigation.b(this).a("super", super.toString()).a("dataSourceSupplier", dataSourceSupplier).toString();
	}
	
}
