package com.ss.android.article.base.feature.app.image;

import android.content.Context;

import com.ss.android.image.BaseImageView;

/**
 * Adds only the single-argument constructor; behavior is that of BaseImageView.
 */
public final class AppImageView extends BaseImageView {

    public AppImageView(Context context) {
        super(context);
    }
}
