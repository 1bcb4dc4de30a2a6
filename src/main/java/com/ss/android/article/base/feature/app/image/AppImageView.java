package com.ss.android.article.base.feature.app.image;

import android.content.Context;

import com.ss.android.image.ImageManager;

/**
 * Adds only the single-argument constructor; behavior is that of the image cache (ImageManager).
 */
public final class AppImageView extends ImageManager {

    public AppImageView(Context context) {
        super(context);
    }
}
