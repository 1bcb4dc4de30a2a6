/*
 * Offers shorter ways to build an ImageLoader for small feed images. Each constructor fills in the
 * loader's remaining settings.
 */
package com.ss.android.image;

import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;

/**
 * The image loader of the feed's and the share panel's small images (source icons, avatars).
 */
public class FeedLoader extends ImageLoader {

    public FeedLoader(int placeholderResId, TaskInfo taskInfo, ImageManager imageManager, int width, int height,
                      int memoryCacheSize, int threads) {
        // Neither rounded nor processed: images are decoded to fit width by height and shown as
        // they are.
        super(placeholderResId, taskInfo, imageManager, width, height, memoryCacheSize, threads, false, null);
    }

    /** round: the images are cut to circles (avatars). */
    public FeedLoader(int placeholderResId, TaskInfo taskInfo, ImageManager imageManager, int width, int height,
                      boolean round) {
        // Fixes the memory cache size at 16 and the thread count at 2, with no processor.
        super(placeholderResId, taskInfo, imageManager, width, height, 16, 2, round, null);
    }

    public FeedLoader(int placeholderResId, TaskInfo taskInfo, ImageManager imageManager, int size,
                      BitmapProcessor processor) {
        // The images are square, size by size. The processor shapes each decoded bitmap, and its
        // maxSize sets the decode size.
        super(placeholderResId, taskInfo, imageManager, size, processor);
    }
}
