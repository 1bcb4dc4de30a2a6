/*
 * Renders filtered bitmaps for the prettify editor with one shared GPUImage and a lookup-table
 * filter per filter id, and caches thumbnails by adapter position. applyFilter maps a position to
 * a filter id through FilterAdapter. renderThumbnail picks one of four source bitmaps by that id's
 * category and then calls applyFilter. Both methods are synchronized, so renders from the
 * computation scheduler and other callers take turns on the shared GPUImage.
 */
package com.ss.android.bling.editor.plugins;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.ArrayMap;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.MiscHelpers;
import com.ss.android.bling.AppInit;
import com.ss.android.bling.editor.filters.FilterManager;
import com.ss.android.bling.editor.filters.FlagHolder;
import com.ss.android.bling.editor.filters.GPUImageFilterInfo;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import solid.util.LogUtils;

public final class PrettifyPresenter
{
	private GPUImage gpuImage;

	private FlagHolder filterSource;

	Bitmap originalBitmap;

	/**
	 * Source bitmaps that renderThumbnail uses for categories 2, 3 and 4; nothing in this class
	 * sets them, and a null source makes that thumbnail null.
	 */
	Bitmap warmBitmap;
	Bitmap coolBitmap;
	Bitmap vividBitmap;

	Activity activity;

	/**
	 * Keyed by adapter position; ThumbnailBindAction and ThumbnailLoadAction fill it on the main
	 * thread.
	 */
	ArrayMap<Integer, Bitmap> thumbnailCache = new android.support.v4.util.ArrayMap<>();

	FilterAdapter filterAdapter;

	public PrettifyPresenter(Activity activity, FlagHolder filterSource, FilterAdapter filterAdapter)
	{
		this.activity = activity;
		gpuImage = new GPUImage(activity);
		this.filterSource = filterSource;
		this.filterAdapter = filterAdapter;
	}

	public final void setOriginalBitmap(Bitmap bitmap)
	{
		this.originalBitmap = MiscHelpers.mutableCopy(bitmap);

		// Only entries 0 and 1 are dropped; thumbnails cached for other positions stay and keep
		// showing renders of the earlier source.
		if (thumbnailCache.containsKey(0)) thumbnailCache.remove(0);
		if (thumbnailCache.containsKey(1)) thumbnailCache.remove(1);
	}

	public final synchronized Bitmap applyFilter(int position, Bitmap target, boolean recycle)
	{
		LogUtils.logDebug("PrettifyPresenter");

		Bitmap applied = null;
		// A null or recycled target yields null rather than an exception.
		if (target != null && !target.isRecycled())
		{
			String filterName = filterAdapter.getFilterName(position);
			FilterManager instance = FilterManager.getInstance();
			// The id must have a category, because the Integer is unboxed; category 0 means no
			// filtering, and the target object itself is returned.
			if (instance.categoryById.get(filterName) != 0)
			{
				FlagHolder planB = filterSource;
				FilterManager instance1 = FilterManager.getInstance();
				String id = filterName;
				GPUImageFilterInfo filterInfo = instance1.filtersById.get(id);
				String nameEng = filterInfo.nameEng;
				ApplicationInfo info = AppInit.instance.application.getApplicationInfo();
				// The raw lookup image is found by the filter's English name; a missing resource
				// gives id 0, and openRawResource then throws.
				int resId = AppInit.instance.application.getResources().getIdentifier(nameEng, "raw", info.packageName);
				// 0.85 is the lookup filter's intensity.
				GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter(0.85f);

				InputStream inputStream = AppInit.instance.application.getResources().openRawResource(resId);
				lookupFilter.setBitmap(BitmapFactory.decodeStream(inputStream));
				jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter filter;
				// Inside this branch the category is already non-zero, so only filterSource.flag
				// decides whether skin smoothing wraps the lookup.
				if (planB.flag && instance1.categoryById.get(id) != 0)
				{
					filter = AppHelpers.withSkinSmoothing(lookupFilter);
				}
				else
				{
					filter = lookupFilter;
				}

				gpuImage.setFilter(filter);

				if (target != null)
				{
					String.format("memoInfo bitmap=%sKB", MiscHelpers.getByteCount(target) / 1024);
					LogUtils.logDebug("PrettifyPresenter");
				}

				long maxMemory = (Runtime.getRuntime().maxMemory() / 1024 / 1024);

				String.format("memoInfo NOW=%sMB and MAX=%sMB", Runtime.getRuntime().totalMemory() / 1024 / 1024, maxMemory);
				LogUtils.logDebug("PrettifyPresenter");

				// recycle is passed through; renderThumbnail always passes false, so its shared
				// source bitmaps stay usable for later renders.
				applied = gpuImage.getBitmapWithFilterApplied(target, recycle);

				// A new filter is built on every call, so it is destroyed right after its one
				// render.
				AppHelpers.destroyFilter(filter);

				LogUtils.logDebug("PrettifyPresenter");
			}
			else
			{
				applied = target;
			}
		}

		return applied;
	}

	/**
	 * 渲染一张缩略图
	 */
	final synchronized Bitmap renderThumbnail(int index)
	{
		// 获得滤镜信息
		Bitmap bitmap;
		String filterName = filterAdapter.getFilterName(index);
		int filterType = FilterManager.getInstance().categoryById.get(filterName);

		// For example, an id with category 3 renders from coolBitmap. Categories 0, 1 and any
		// others use originalBitmap, and category 0 returns originalBitmap itself unfiltered.
		switch (filterType)
		{
			case 2:
				bitmap = applyFilter(index, warmBitmap, false);
				break;
			case 3:
				bitmap = applyFilter(index, coolBitmap, false);
				break;
			case 4:
				bitmap = applyFilter(index, vividBitmap, false);
				break;
			default:
				bitmap = applyFilter(index, originalBitmap, false);
		}

		return bitmap;
	}
}
