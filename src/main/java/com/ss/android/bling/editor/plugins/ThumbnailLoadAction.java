/*
 * Main-thread result callback for a rendered thumbnail: it caches the bitmap under its position,
 * then shows it in the ImageView captured when the load started.
 */
package com.ss.android.bling.editor.plugins;

import android.graphics.Bitmap;
import android.widget.ImageView;

import rx.functions.Action1;

final class ThumbnailLoadAction implements Action1
{
	private final PrettifyPresenter presenter;
	private final int position;
	private final ImageView imageView;

	@Override public final void call(Object p)
	{
		PrettifyPresenter presenter = this.presenter;
		int position = this.position;
		ImageView imageView = this.imageView;
		Bitmap thumbnailBitmap = (Bitmap) p;
		// A null render is cached as null, which ThumbnailBindAction treats as a miss and renders
		// again on the next bind.
		presenter.thumbnailCache.put(position, thumbnailBitmap);
		imageView.setImageBitmap(thumbnailBitmap);
	}

	ThumbnailLoadAction(PrettifyPresenter presenter, int position, ImageView imageView) {
		this.presenter = presenter;
		this.position = position;
		this.imageView = imageView;
	}
}
