/*
 * Shows fixed-size images from URLs in ImageViews through a memory cache and a background
 * AsyncLoader. loadImage tags each view with the key of its URL and shows a cached bitmap at once;
 * otherwise it shows the placeholder and queues key, url and view with the loader. loadBitmap
 * reads the cached file, downloading it through ImageServiceDelegate first if missing, then
 * decodes and processes or rounds it. onBitmapLoaded caches the result and sets it on each queued
 * view whose tag still holds that key; the view tag is the shared state that keeps a reused view
 * from showing a stale image. release ends the loader for good, and the static helpers work on the
 * drawee views' Picasso cache instead.
 */
package com.ss.android.image;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.FileTextUtils;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.squareup.picasso.Picasso;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.common.load.LruCache;
import com.ss.android.common.loader.AsyncLoader;
import com.ss.android.theme.NightModeHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collection;

/**
 * Loads small images of a fixed size (icons, avatars) from their URLs into image views: the image
 * is read from the image cache's file (downloaded into it first while loadImages is on), decoded
 * to the loader's size, handed to the bitmap processor, kept in a memory cache and shown in every
 * view still waiting for that URL. The placeholder shows until then; in night mode the images are
 * dimmed.
 */
public class ImageLoader {

    /** Makes the shown bitmap of a decoded one (rounds it, say); maxSize is the size to decode to. */
    public abstract static class BitmapProcessor {
        /**
         * The decode bound in both directions when this processor is used, taking the place of the
         * loader's width and height.
         */
        public final int maxSize;
        public final boolean keepAlpha;

        public BitmapProcessor(int maxSize, boolean keepAlpha) {
            this.maxSize = maxSize;
            this.keepAlpha = keepAlpha;
        }

        public abstract Bitmap process(Bitmap source);
    }

    private final int placeholderResId;
    private final TaskInfo taskInfo;
    private final ImageManager imageManager;
    private final int width;
    private final int height;
    private final boolean round;
    private final BitmapProcessor processor;
    private final LruCache<String, Bitmap> memoryCache;
    private final AsyncLoader<String, String, Void, ImageView, Bitmap> loader;
    /**
     * When set, each view passed to loadImage gets the night color filter. It is applied on each
     * call, not to views already showing.
     */
    public boolean nightMode;
    /**
     * While false, images missing from the disk cache are not downloaded, and their views keep the
     * placeholder.
     */
    public boolean loadImages = true;
    /**
     * Set by release and never cleared. No new loads start, and late results are dropped.
     */
    private boolean released;

    public ImageLoader(int placeholderResId, TaskInfo taskInfo, ImageManager imageManager, int width, int height,
                       int memoryCacheSize, int threads, boolean round, BitmapProcessor processor) {
        this.placeholderResId = placeholderResId;
        this.taskInfo = taskInfo;
        this.imageManager = imageManager;
        this.width = width;
        this.height = height;
        this.round = round;
        this.processor = processor;
        // The same number sizes the memory cache and is the AsyncLoader's first argument.
        this.memoryCache = new LruCache<String, Bitmap>(memoryCacheSize);
        this.loader = new AsyncLoader<String, String, Void, ImageView, Bitmap>(memoryCacheSize, threads,
                new AsyncLoader.LoaderCallback<String, String, Void, ImageView, Bitmap>() {
                    @Override
                    public Bitmap doInBackground(String key, String url, Void extra) {
                        return loadBitmap(key, url);
                    }

                    @Override
                    public void onLoaded(String key, String url, Collection<ImageView> views, Bitmap bitmap) {
                        onBitmapLoaded(key, views, bitmap);
                    }
                });
    }

    public ImageLoader(int placeholderResId, TaskInfo taskInfo, ImageManager imageManager, int size,
                       BitmapProcessor processor) {
        // A square, unrounded loader with cache size 16 and 2 threads.
        this(placeholderResId, taskInfo, imageManager, size, size, 16, 2, false, processor);
    }

    public void loadImage(ImageView imageView, String url) {
        if (imageView == null) {
            return;
        }
        // A null or empty URL gives a null key: the view shows the placeholder and nothing is
        // loaded.
        String key = url == null || url.length() == 0 ? null : FileTextUtils.toKey(url);
        Object oldKey = imageView.getTag(R.id.image_loader_key);
        // The view was waiting for another URL, as a reused list row is. It is taken off that load
        // so the old image never lands in it.
        if (oldKey instanceof String && !oldKey.equals(key)) {
            loader.cancel((String) oldKey, imageView);
        }
        // The tag is set before any load starts, so onBitmapLoaded can tell whether the view still
        // wants this key.
        imageView.setTag(R.id.image_loader_key, key);
        imageView.setColorFilter(nightMode ? NightModeHelper.getNightColorFilter() : null);
        // A memory hit is shown at once, without going through the loader.
        Bitmap bitmap = key != null ? memoryCache.get(key) : null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        showPlaceholder(imageView);
        // After release the view keeps the placeholder.
        if (key != null && !released) {
            loader.loadData(key, url, null, imageView);
        }
    }

    public void load(ImageView imageView, String url) {
        loadImage(imageView, url);
    }

    /** The view shows the placeholder and waits for no image any more. */
    public void clearImage(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Object key = imageView.getTag(R.id.image_loader_key);
        if (key instanceof String) {
            loader.cancel((String) key, imageView);
        }
        // With the tag cleared, a load still finishing for this view finds no matching key and
        // leaves the view alone.
        imageView.setTag(R.id.image_loader_key, null);
        showPlaceholder(imageView);
    }

    private void showPlaceholder(ImageView imageView) {
        // A resource id of 0 or less means there is no placeholder, so the view is emptied.
        if (placeholderResId > 0) {
            imageView.setImageResource(placeholderResId);
        } else {
            imageView.setImageDrawable(null);
        }
    }

    /** Runs on a loader thread: the processed bitmap of the cached (or downloaded) file, or null. */
    final Bitmap loadBitmap(String key, String url) {
        try {
            String roundPath = imageManager.getRoundImagePath(key);
            // A round loader first looks for the rounded copy saved by an earlier load. That copy
            // is already the final bitmap and is returned without further processing.
            if (round && new File(roundPath).isFile()) {
                return AppHelpers.decodeFileToSize(roundPath, width, height);
            }
            File file = new File(imageManager.getImagePath(key));
            if (!file.isFile()) {
                file = new File(imageManager.getAlternateImagePath(key));
            }
            // A download runs only when the file is in neither place, downloads are on and
            // taskInfo is not canceled.
            if (!file.isFile() && loadImages && (taskInfo == null || !taskInfo.isCanceled())) {
                // maxLength -1 means no size limit. The file goes to the primary folder, falling
                // back to the alternate one, under the name getImagePath expects, and taskInfo
                // serves as the cancel token.
                ImageServiceDelegate.getInstance().startDownloadWithName(null, -1, url, null,
                        imageManager.getTempFilePath(key), imageManager.getAlternateTempFilePath(key),
                        ImageManager.getDownloadName(key), null, key, taskInfo);
                // Whatever the download reports, both paths are checked again, so the file on disk
                // decides.
                file = new File(imageManager.getImagePath(key));
                if (!file.isFile()) {
                    file = new File(imageManager.getAlternateImagePath(key));
                }
            }
            if (!file.isFile()) {
                return null;
            }
            // Example: a 100 by 60 loader without a processor decodes to at most 100 by 100. With
            // a processor, its maxSize is used in both directions.
            int size = processor != null ? processor.maxSize : Math.max(width, height);
            Bitmap bitmap = AppHelpers.decodeFileToSize(file.getPath(), size, size);
            if (bitmap == null) {
                return null;
            }
            // A processor takes precedence, so rounding applies only when none was given.
            if (processor != null) {
                return processor.process(bitmap);
            }
            if (round) {
                Bitmap rounded = ImageManager.toRoundBitmap(bitmap, width / 2);
                // the round copy is kept beside the image, for the next load
                try (FileOutputStream out = new FileOutputStream(roundPath)) {
                    rounded.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (Exception e) {
                    // A failed write removes the partial file, so a later load does not read a
                    // broken round copy. The rounded bitmap is still returned.
                    new File(roundPath).delete();
                }
                return rounded;
            }
            return bitmap;
        } catch (Throwable e) {
            // Any failure, including running out of memory, yields null, so the views keep the
            // placeholder.
            return null;
        }
    }

    final void onBitmapLoaded(String key, Collection<ImageView> views, Bitmap bitmap) {
        // A null bitmap is not cached, so a later loadImage of the same URL tries again.
        if (released || bitmap == null) {
            return;
        }
        memoryCache.put(key, bitmap);
        for (ImageView view : views) {
            // Views bound to another URL since they were queued are skipped.
            if (key.equals(view.getTag(R.id.image_loader_key))) {
                view.setImageBitmap(bitmap);
            }
        }
    }

    public void pause() {
        loader.pause();
    }

    public void resume() {
        // Pausing is always passed on to the loader, but resuming is ignored after release.
        if (!released) {
            loader.resume();
        }
    }

    /** Stops the waiting loads; the views keep what they show. */
    public void cancel() {
        // The memory cache is kept, unlike in release.
        loader.clear();
    }

    /**
     * Cannot be undone: the loader stops and the cached bitmaps are dropped. Because
     * onBitmapLoaded then ignores results, later loadImage calls only show placeholders.
     */
    public void release() {
        released = true;
        loader.stop();
        memoryCache.evictAll();
    }

    /** Drops the image of the URL from the memory cache the drawee views load through. */
    public static void evictFromCache(String url) {
        if (url != null && AppHelpers.appContext != null) {
            // Affects only Picasso's cache, not this loader's memory cache or the files on disk.
            Picasso.with(AppHelpers.appContext).invalidate(url);
        }
    }

    public static void load(String url, SimpleDraweeView view) {
        if (view != null) {
            // A null url is passed on as a null Uri instead of being parsed.
            view.setImageURI(url == null ? null : Uri.parse(url));
        }
    }
}
