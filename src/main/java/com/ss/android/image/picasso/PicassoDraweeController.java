/*
 * Drives a Fresco view with Drawable images from a Picasso-backed supplier. The supplier is set at
 * construction or replaced by initialize, which lets PicassoControllerBuilder reuse one controller
 * for a new request. Each image is shown as it comes, identified by its hashCode, and never
 * released.
 */
package com.ss.android.image.picasso;

import android.graphics.drawable.Drawable;

import com.ss.android.common.util.AppHelpers;

import java.util.concurrent.Executor;

public final class PicassoDraweeController extends com.facebook.drawee.controller.AbstractDraweeController<Drawable, Drawable> {
	private com.facebook.common.internal.Supplier<com.facebook.datasource.DataSource<Drawable>> dataSourceSupplier;

	public PicassoDraweeController(com.facebook.drawee.components.DeferredReleaser aDeferredReleaser, Executor aUiThreadImmediateExecutor, com.facebook.common.internal.Supplier<com.facebook.datasource.DataSource<Drawable>> aDataSourceSupplier, String aId, Object aCallerContext) {
	    super(aDeferredReleaser, aUiThreadImmediateExecutor, aId, aCallerContext);
	    this.dataSourceSupplier = aDataSourceSupplier;
	}

	/**
	 * super.initialize resets the controller's id and caller context before the new supplier is
	 * stored.
	 */
	public final void initialize(com.facebook.common.internal.Supplier<com.facebook.datasource.DataSource<Drawable>> dataSourceSupplier, String id, Object callerContext) {
	    super.initialize(id, callerContext);
	    this.dataSourceSupplier = dataSourceSupplier;
	}

	@Override
	protected final com.facebook.datasource.DataSource<Drawable> getDataSource() {
		// Every call asks the supplier, which creates a new data source each time.
		return dataSourceSupplier.get();
	}

	@Override
	protected final Drawable createDrawable(Drawable image) {
		// The Drawable from the data source is displayed directly, with no conversion.
		return image;
	}

	@Override
	protected final Drawable getImageInfo(Drawable image) {
		return image;
	}

	@Override
	protected final int getImageHash(Drawable image) {
		Drawable drawable = image;
		// A null image hashes to 0.
		return drawable != null ? drawable.hashCode() : 0;
	}

	// The drawables hold no pooled memory: nothing to give back.
	@Override
	protected final void releaseImage(Drawable image) {
	}

	@Override
	protected final void releaseDrawable(Drawable drawable) {
	}

	// Its requests are made anew for each build: only the controller itself asks for the same.
	@Override
	public final boolean isSameImageRequest(com.facebook.drawee.interfaces.DraweeController other) {
		return other == this;
	}

	@Override
	public final String toString() {
		// Lists the base controller's description and the current supplier.
		return AppHelpers.toStringHelper(this).add("super", super.toString()).add("dataSourceSupplier", dataSourceSupplier).toString();
	}
	
}
