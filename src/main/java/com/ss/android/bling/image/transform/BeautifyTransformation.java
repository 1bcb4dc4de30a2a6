/*
 * Beautifies faces in a bitmap on the GPU. It converts the input to ARGB_8888, detects faces and
 * landmarks, scales the landmarks, then renders the beauty filter, a pass-through filter and skin
 * smoothing through a lazily created GPUImage. With caching on, the rendered bitmap is stored in
 * BitmapCache per intensity, and two static maps under the cachedSources lock record which source
 * bitmap and generation id produced it. Results handed back are mutable copies, not the stored
 * bitmap.
 */
package com.ss.android.bling.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.MiscHelpers;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.ss.android.bling.editor.filters.BeautyFilter;
import com.ss.android.bling.editor.util.FaceDetector;

import lorriren.model.data.Beautify;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class BeautifyTransformation extends FilterTransformation {
    private final Context context;
    private final Beautify beautify;
    private boolean useCache = false;
    private int faceCount;
    /**
     * Holds 8 * 5 = 40 floats of face parameters, which are zeroed before each detection. The 1360
     * landmark floats are reused between calls without clearing.
     */
    private float[] faceParams = new float[8 * 5];
    private float[] faceLandmarks = new float[1360];
    private GPUImage gpuImage;
    /**
     * These maps are shared by every instance and keyed only by intensity, so two transformations
     * with the same intensity overwrite each other's record.
     */
    private static final Map<Float, WeakReference<Bitmap>> cachedSources = new HashMap<>();
    private static final Map<Float, Integer> cachedGenerations = new HashMap<>();

    /**
     * A hit needs the weak reference to still point at the very same Bitmap object and its
     * generation id to be unchanged. A collected reference yields null, which never equals the
     * non-null source, so it counts as a miss.
     */
    private static boolean isCachedFor(float intensity, Bitmap source) {
        synchronized (cachedSources) {
            WeakReference<Bitmap> ref = cachedSources.get(intensity);
            Integer generation = cachedGenerations.get(intensity);
            return ref != null && ref.get() == source
                    && generation != null && generation == source.getGenerationId();
        }
    }

    private static void recordCachedFor(float intensity, Bitmap source) {
        synchronized (cachedSources) {
            cachedSources.put(intensity, new WeakReference<>(source));
            cachedGenerations.put(intensity, source.getGenerationId());
        }
    }

    public BeautifyTransformation(Context context, @NonNull Beautify beautify, boolean useCache) {
        super(context);
        this.context = context;
        this.beautify = beautify;
        this.useCache = useCache;
    }

    @Override
    protected final String getKey() {
        // Produces "beauty-" plus the hash, to which FilterTransformation appends version 0. Two
        // Beautify values with equal hashCode therefore give equal transformations and share cache
        // entries.
        return beautify == null ? "beautify" : "beauty-" + beautify.hashCode();
    }

    @Override
    protected final int getVersion() {
        return 0;
    }

    @Override
    protected final Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        if (beautify != null) {
            // Uses double-checked creation under the instance lock, so each instance builds one
            // GPUImage on its first transform.
            if (gpuImage == null) {
                synchronized (this) {
                    if (gpuImage == null) {
                        gpuImage = new GPUImage(context);
                    }
                }
            }

            Bitmap source = MiscHelpers.toArgb8888(toTransform);
            boolean enableOptimize = false;

            // A cache hit is returned as a mutable copy so callers cannot alter or recycle the
            // cached bitmap; it is used only when it was built from this same source image.
            if (useCache && isCachedFor(beautify.intensity, toTransform)) {
                Bitmap cached = BitmapCache.getCached(beautify.intensity);
                if (cached != null && !cached.isRecycled()) {
                    return cached.copy(cached.getConfig(), true);
                }
            }

            long timeMs = System.currentTimeMillis();

            for(int i = 0; i < faceParams.length; ++i) {
                faceParams[i] = 0.0F;
            }

            faceCount = FaceDetector.detect(context, source, faceParams, faceLandmarks);
            faceCount = faceCount;

            new StringBuilder("beautify detect face step 1 = ")
                    .append(System.currentTimeMillis() - timeMs);

            timeMs = System.currentTimeMillis();

            float intensity = beautify.intensity;

            // Landmarks are scaled to the converted source's width and height, using the detected
            // face count.
            float[] landmarks = BeautyFilter.scaleLandmarks(faceLandmarks, source.getWidth(), source.getHeight(), faceCount);

            BeautyFilter beautyFilter = new BeautyFilter(landmarks, source.getWidth(), source.getHeight());

            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
            filterGroup.addFilter(beautyFilter);
            filterGroup.addFilter(new GPUImageFilter());
            filterGroup.addFilter(AppHelpers.skinSmoothFilter(context, source, intensity));
            gpuImage.setFilter(filterGroup);
            Bitmap faceDetectBitmap = gpuImage.getBitmapWithFilterApplied(source, enableOptimize);

            // A new filter group is built on every call and destroyed right after rendering.
            AppHelpers.destroyFilter(filterGroup);

            // The rendered bitmap is stored under its intensity, and the original toTransform is
            // recorded as its source. A later call with that same unchanged object can then hit.
            if (useCache) {
                BitmapCache.putCached(beautify.intensity, faceDetectBitmap);
                recordCachedFor(beautify.intensity, toTransform);
            }

            new StringBuilder("beautify transform = ")
                    .append(System.currentTimeMillis() - timeMs);
            return faceDetectBitmap.copy(faceDetectBitmap.getConfig(), true);
        }
        return toTransform;
    }
}
