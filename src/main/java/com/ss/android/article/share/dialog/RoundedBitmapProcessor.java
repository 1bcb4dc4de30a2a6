/*
 * Image post-processor that rounds the corners of each bitmap FeedLoader hands it, using a radius
 * fixed at construction.
 */
package com.ss.android.article.share.dialog;

import android.graphics.Bitmap;

import com.ss.android.image.FeedLoader;
import com.ss.android.image.ImageUtils;

/**
 * utils to process bitmap.
 */
final class RoundedBitmapProcessor extends FeedLoader.BitmapProcessor {
    private int cornerRadius;

    RoundedBitmapProcessor(int length, int cornerRadius) {
        super(length, true);

        this.cornerRadius = cornerRadius;
    }

    @Override
    public final Bitmap process(Bitmap source) {
        // Delegates the rounding to ImageUtils.roundCorners with the stored radius.
        return ImageUtils.roundCorners(source, this.cornerRadius);
    }
}
