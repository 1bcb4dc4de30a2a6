/*
 * Rewrites an ImageSize in place to a target width while keeping its ratio. The three resize
 * methods only choose the width: the screen width less some space, two thirds of that, or the
 * image's own size scaled by density. All of them pass that width to fitWidth.
 */
package com.ss.android.article.common.image;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Display sizes of a single image in a list cell, kept to the image's own aspect ratio.
 */
public final class ImageSizeUtils {

    public static final class ImageSize {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private ImageSizeUtils() {
    }

    public static float getAspectRatio(ImageSize size) {
        return size.height > 0 ? (float) size.width / size.height : 1f;
    }

    /** The full width left beside the given horizontal space. */
    public static void resizeLarge(ImageSize size, int outside) {
        fitWidth(size, screenWidth() - outside);
    }

    /** Two thirds of the width left beside the given horizontal space. */
    public static void resizeSmall(ImageSize size, int outside) {
        // A 1080 px screen with 30 px outside gives 1050*2/3 = 700 px.
        fitWidth(size, (screenWidth() - outside) * 2 / 3);
    }

    /** The image's own size in density-independent pixels, at most the screen's width. */
    public static void resizeDefault(ImageSize size) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // A 200-wide image at density 3 becomes 600 px, capped at the screen width.
        fitWidth(size, Math.min(Math.round(size.width * metrics.density), metrics.widthPixels));
    }

    private static void fitWidth(ImageSize size, int width) {
        // The ratio must be read before width is overwritten: a 300×200 size fitted to 600 keeps
        // ratio 1.5 and gets height 400. A zero width or height falls back to a square, and a
        // negative target width clamps to 0.
        float ratio = size.width > 0 ? getAspectRatio(size) : 1f;
        size.width = Math.max(width, 0);
        size.height = Math.round(size.width / ratio);
    }

    private static int screenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
