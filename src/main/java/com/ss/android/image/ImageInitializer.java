/*
 * Sets up the image module once per process. It installs ImageDownloadService as the download
 * service unless one is already set. It then gives the drawee views a Picasso-based controller
 * supplier built on the application context.
 */
package com.ss.android.image;

import android.content.Context;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.image.picasso.PicassoControllerBuilderSupplier;

/**
 * The image module's set-up on the app's start: the image downloads that the image loaders hand to
 * ImageServiceDelegate, and the controllers of the drawee views (AsyncImageView and the others),
 * which load through Picasso.
 */
public final class ImageInitializer {
    private static boolean initialized;

    private ImageInitializer() {
    }

    public static synchronized void init(Context context) {
        // The flag is set only once a non-null context arrives, so a call with null leaves a later
        // call free to run. synchronized keeps two threads from both getting past this check.
        if (initialized || context == null) {
            return;
        }
        initialized = true;
        // The supplier is given the application's context where there is one, falling back to the
        // context passed in.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ImageServiceDelegate delegate = ImageServiceDelegate.getInstance();
        // A service installed before init is kept and not replaced.
        if (delegate.delegate == null) {
            delegate.delegate = new ImageDownloadService();
        }
        SimpleDraweeView.initialize(new PicassoControllerBuilderSupplier(appContext));
    }
}
