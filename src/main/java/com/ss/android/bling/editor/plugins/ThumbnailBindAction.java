/*
 * Fills a filter thumbnail requested through FilterAdapter.thumbnailRequests and expects its
 * (ImageView, position) pairs. It tries the presenter's cache first, then a bundled drawable named
 * "filter_thumbnail_" plus the filter's English name, and only then renders on the computation
 * scheduler. A pending render is kept as a Subscription in the view's tag, so rebinding a reused
 * view cancels its old load.
 */
package com.ss.android.bling.editor.plugins;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.Pair;
import android.widget.ImageView;

import com.ss.android.bling.AppInit;
import com.ss.android.bling.editor.filters.FilterManager;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import solid.rx.PrintErrorAction;

final class ThumbnailBindAction implements Action1
{
	private final PrettifyPlugin plugin;

	@Override public final void call(Object p)
	{
		PrettifyPlugin plugin = this.plugin;
		Pair<?, ?> pair = (Pair<?, ?>) p;

		PrettifyPresenter presenter = plugin.imageProcessor;
		ImageView thumbnail = (ImageView) pair.first;
		int position = (Integer) pair.second;

		Bitmap bitmap = presenter.thumbnailCache.get(position);
		if (bitmap != null && !bitmap.isRecycled())
		{
			// A reused view may still carry a load for its previous position; cancelling it stops
			// that result from overwriting this image. For example, a view moved from row 5 to row
			// 9 drops the load for row 5.
			if (thumbnail.getTag() instanceof Subscription)
			{
				((Subscription) thumbnail.getTag()).unsubscribe();
				thumbnail.setTag(null);
			}
			thumbnail.setImageBitmap(bitmap);
		}
		else
		{
			// The view is cleared first, so it does not show the previous row's image while the
			// new one loads.
			thumbnail.setImageBitmap(null);

			// cancel old load if exist
			if (thumbnail.getTag() instanceof Subscription)
			{
				((Subscription) thumbnail.getTag()).unsubscribe();
				thumbnail.setTag(null);
			}

			String filterName = presenter.filterAdapter.getFilterName(position);
			String nameEng = FilterManager.getInstance().filtersById.get(
					filterName).nameEng;
			ApplicationInfo info = AppInit.instance.application.getApplicationInfo();
			String thumbnailName = "filter_thumbnail_" + nameEng;
			int resId = AppInit.instance.application.getResources().getIdentifier(thumbnailName, "drawable", info.packageName);

			// getIdentifier returns 0 when no such drawable exists; a bundled drawable is decoded
			// on the calling thread and cached.
			if (resId != 0)
			{
				Bitmap decodeResource = BitmapFactory.decodeResource(presenter.activity.getResources(), resId);
				presenter.thumbnailCache.put(position, decodeResource);
				thumbnail.setImageBitmap(decodeResource);
			}
			else
			{
				// ThumbnailLoadAction caches and shows the result on the main thread; errors are
				// only printed, and the view stays empty.
				thumbnail.setTag(Observable.fromCallable(ThumbnailCallable.create(presenter, position))
						.subscribeOn(rx.schedulers.Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
						.subscribe(new ThumbnailLoadAction(presenter, position, thumbnail), new PrintErrorAction()));
			}
		}
	}

	ThumbnailBindAction(PrettifyPlugin plugin) { this.plugin = plugin; }
}
