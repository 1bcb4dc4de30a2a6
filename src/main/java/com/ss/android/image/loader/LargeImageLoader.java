/*
 * Runs full-size image loads on an AsyncLoader. Each request carries a cache key, the uri and the
 * JSON mirror list; load runs on a worker, and onLoaded hands its result to the Callback. load
 * looks for the file ImageManager maps the key to, asks ImageServiceDelegate to download into that
 * path when it is missing, and then decodes it. The enabled flag only gates delivery of results:
 * loads already queued still run.
 */
package com.ss.android.image.loader;

import android.content.Context;

import com.bytedance.common.utility.io.FileUtils;
import com.bytedance.frameworks.baselib.network.http.util.LoadProgressCallback;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.common.loader.AsyncLoader;
import com.ss.android.image.ImageManager;
import com.ss.android.image.ImageServiceDelegate;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;

import com.ss.android.common.util.AppHelpers;

/**
 * Loads full-size images for the image dialog: from the image's cache file, downloading it there
 * first (telling the progress); a GIF becomes a GifDrawable, any other image a Bitmap no larger
 * than the screen. The result, or null, goes to the callback with the image's URI.
 */
public class LargeImageLoader {

    /** Told of each loaded image (a Bitmap or a GifDrawable), or of its failure (null). */
    public interface Callback {
        void onImageResult(String uri, Object result);
    }

    private final Context context;
    private final TaskInfo taskInfo;
    private final ImageManager imageManager;
    private final LoadProgressCallback<String> progressCallback;
    /**
     * The longer screen side is used as both decode bounds, so an image still fits after rotation.
     * For example, a 1080x1920 screen gives 1920.
     */
    private final int maxSize;
    public final Callback callback;
    /**
     * Checked only in onLoaded. Clearing it drops later results but does not stop loads that are
     * already queued.
     */
    public boolean enabled = true;
    /**
     * Maps (key, uri, url list) requests to a Bitmap, a GifDrawable or null. Callers queue work on
     * it directly.
     */
    public final AsyncLoader<String, String, String, Void, Object> fetcher;

    @SuppressWarnings("unchecked")
    public LargeImageLoader(Context context, TaskInfo taskInfo, ImageManager imageManager,
            LoadProgressCallback progressCallback, Callback callback) {
        // The application context is kept so that queued loads do not hold on to the screen that
        // created the loader.
        this.context = context.getApplicationContext();
        this.taskInfo = taskInfo;
        this.imageManager = imageManager;
        this.progressCallback = progressCallback;
        this.callback = callback;
        this.maxSize = Math.max(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        this.fetcher = new AsyncLoader<>(16, 2, new AsyncLoader.Callback<String, String, String, Void, Object>() {
            @Override
            public Object doInBackground(String key, String uri, String urlList) {
                // Runs off the main thread. All file, network and decode work happens in load.
                return load(key, uri, urlList);
            }

            @Override
            public void onLoaded(String key, String uri, String urlList, Object result) {
                // Loads that finish after enabled is cleared still arrive here, and their results
                // are discarded.
                if (enabled) {
                    LargeImageLoader.this.callback.onImageResult(uri, result);
                }
            }
        });
    }

    /**
     * Never throws. Any failure, including a download or decode error, becomes null, so the
     * callback sees a failure.
     */
    final Object load(String key, String uri, String urlList) {
        try {
            File file = new File(imageManager.getImagePath(key));
            // Only a missing file starts a download. An existing cache file is reused as it is,
            // whatever its age.
            if (!file.isFile()) {
                ImageServiceDelegate.getInstance().startDownload(context, -1, uri, urlList,
                        imageManager.getImageDir(key), ImageManager.getImageName(key), ImageManager.getImageSuffix(key),
                        progressCallback, taskInfo);
            }
            // Checked again because the download may have ended without creating the file.
            if (!file.isFile()) {
                return null;
            }
            // A GIF is kept as an animated drawable. Every other type is decoded down to at most
            // maxSize on each side.
            if (FileUtils.getImageType(file.getPath()) == FileUtils.ImageType.GIF) {
                return new GifDrawable(file);
            }
            return AppHelpers.decodeFileToSize(file.getPath(), maxSize, maxSize);
        } catch (Throwable e) {
            return null;
        }
    }
}
