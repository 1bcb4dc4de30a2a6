/*
 * Renders the filter at the adapter's selected position over the plugin's source bitmap without
 * recycling it, stores the result as filteredBitmap and shows it in photoView; a null or recycled
 * source yields null and clears the view.
 */
package com.ss.android.bling.editor.plugins;

import android.graphics.Bitmap;

final class PrettifyPreviewRunnable implements Runnable
{
	private final PrettifyPlugin$2 holder;

	@Override public final void run()
	{
		PrettifyPlugin$2 $2 = this.holder;
		Bitmap filteredBitmap = $2.plugin.imageProcessor.applyFilter($2.plugin.filterAdapter.selectedPosition,
				$2.plugin.sourceBitmap, false);
		$2.plugin.filteredBitmap = filteredBitmap;
		$2.plugin.photoView.setImageBitmap(filteredBitmap);
	}

	private PrettifyPreviewRunnable(PrettifyPlugin$2 holder) { this.holder = holder; }

	public static Runnable create(PrettifyPlugin$2 holder) { return new PrettifyPreviewRunnable(holder); }
}
