/*
 * Applies a GPU filter chosen by the Prettify id. The input is converted to ARGB_8888 and the
 * filter is built in one of two ways: from the bitmap itself for the AUTO_BEAUTY type, or from
 * GPUImageFilterTools with the id and fi. The filter may be wrapped with brightness, then is
 * rendered through a GPUImage created once per instance. Without a Prettify value, the input comes
 * back unchanged.
 */
package com.ss.android.bling.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.MiscHelpers;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.ss.android.bling.editor.filters.GPUImageFilterTools;

import lorriren.model.data.Prettify;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * Transforms the bitmap by prettify
 */

public final class PrettifyTransformation extends FilterTransformation {
    private final Context context;
    private final Prettify prettify;
    private GPUImage gpuImage;

    public PrettifyTransformation(Context context, @NonNull Prettify prettify) {
        super(context);
        this.context = context;
        this.prettify = prettify;
    }

    @Override
    protected final String getKey() {
        // Produces "prettify-" plus the hash, followed by version 2 from FilterTransformation.
        return prettify == null ? "prettify" : "prettify-" + prettify.hashCode();
    }

    @Override
    protected final int getVersion() {
        return 2;
    }

    @Override
    protected final Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        if (prettify != null) {
            if (gpuImage == null) {
                synchronized (this) {
                    if (gpuImage == null) {
                        gpuImage = new GPUImage(context);
                    }
                }
            }
            toTransform = MiscHelpers.toArgb8888(toTransform);
            long handle = System.currentTimeMillis();
            GPUImageFilterTools.FilterType filterType = GPUImageFilterTools.FilterType.getFilter(prettify.id);

            // Copies again to ARGB_8888 if the converted bitmap still has another config, so the
            // filters always receive that format.
            if (toTransform.getConfig() != Bitmap.Config.ARGB_8888) {
                toTransform = toTransform.copy(Bitmap.Config.ARGB_8888, false);
            }

            GPUImageFilter filter;
            if (filterType == GPUImageFilterTools.FilterType.AUTO_BEAUTY) {
                filter = AppHelpers.beautyFilter(context, toTransform, prettify.fi);
            } else {
                filter = GPUImageFilterTools.createFilter(context, filterType, prettify.id, prettify.fi);
            }

            // Brightness is applied only when bi is above zero. A filter group is first nested
            // after a pass-through filter inside a new group, and the resulting filter is then
            // given to withBrightness.
            if (prettify.bi > 0) {
                if (filter instanceof GPUImageFilterGroup) {
                    GPUImageFilter bright = new GPUImageFilter();
                    GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
                    filterGroup.addFilter(bright);
                    filterGroup.addFilter(filter);
                    filter = filterGroup;
                }
                filter = AppHelpers.withBrightness(filter, prettify.bi);
            }

            // The bitmap from renderFilter is returned as is, without a further copy.
            toTransform = AppHelpers.renderFilter(gpuImage, filter, toTransform);

            new StringBuilder("prettify transform = ")
                    .append(System.currentTimeMillis() - handle);
        }
        return toTransform;
    }
}
