package com.ss.android.image;

import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Small image helpers: a bitmap with rounded corners, an image shown in a drawee view from its
 * address.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    public static Bitmap roundCorners(Bitmap source, int cornerRadius) {
        if (source == null) {
            return null;
        }
        return ImageManager.toRoundCornerBitmap(source, cornerRadius);
    }

    public static void loadImage(String uri, SimpleDraweeView view) {
        if (view != null) {
            view.setImageURI(uri == null ? null : Uri.parse(uri));
        }
    }
}
