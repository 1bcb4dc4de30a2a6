/*
 * Supplies a fresh PicassoControllerBuilder on each get. Every builder shares one PicassoConfig
 * made from the DeferredReleaser and UI-thread immediate executor singletons.
 */
package com.ss.android.image.picasso;

import android.content.Context;

/**
 * {@link PicassoControllerBuilder} 提供者
 *
 */
public final class PicassoControllerBuilderSupplier implements com.facebook.common.internal.Supplier<PicassoControllerBuilder> {
	
    private final Context context;
    private final PicassoConfig config;

    public PicassoControllerBuilderSupplier(Context context) {
    	this.context = context;
    	context.getResources();
    	com.facebook.drawee.components.DeferredReleaser components = com.facebook.drawee.components.DeferredReleaser.getInstance();
    	com.facebook.common.executors.UiThreadImmediateExecutorService executor = com.facebook.common.executors.UiThreadImmediateExecutorService.getInstance();
        this.config = new PicassoConfig(components, executor);
	}

	/**
	 * Each call makes a new builder, so settings on one builder never leak into another.
	 */
	public final PicassoControllerBuilder createBuilder() {
    	return new PicassoControllerBuilder(context, config);
    }

	@Override
	public final PicassoControllerBuilder get() {
		return createBuilder();
	}

}
