/*
 * Bundles the DeferredReleaser and executor that PicassoControllerBuilder passes to each new
 * PicassoDraweeController.
 */
package com.ss.android.image.picasso;

import java.util.concurrent.Executor;

/**
 * 基本配置
 *
 */
public final class PicassoConfig {
	com.facebook.drawee.components.DeferredReleaser components;
	Executor executor;

	public PicassoConfig(com.facebook.drawee.components.DeferredReleaser components, Executor executor) {
	    this.components = components;
	    this.executor = executor;
	}
	
}
