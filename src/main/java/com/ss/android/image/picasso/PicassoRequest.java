/*
 * Holds one image request for Picasso and turns it into a RequestCreator. isInMemory builds that
 * same creator with an offline policy to probe the memory cache synchronously. All fields are
 * final, so a request never changes after construction, and creator always rebuilds the load from
 * them.
 */
package com.ss.android.image.picasso;

import android.net.Uri;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.ss.android.image.Image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * The app's image request that the drawee controllers load through Picasso: the address, the
 * app's image it stands for (its GIF info above all) and the size to decode to (0 for the
 * image's own size); started is the moment it was made, which tells otherwise equal requests
 * apart.
 */
public final class PicassoRequest {
    public final Uri uri;
    public final Image image;
    public final int targetWidth;
    public final int targetHeight;
    public final long started;

    public PicassoRequest(Uri uri, Image image, int targetWidth, int targetHeight, long started) {
        this.uri = uri;
        this.image = image;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.started = started;
    }

    /** Picasso's request creator for this request. */
    public RequestCreator creator(Picasso picasso) {
        RequestCreator creator = picasso.load(uri);
        // Resizing happens only when both sides are positive. centerInside keeps the aspect ratio
        // inside the box; for example, a 400x200 image in a 100x100 box decodes to 100x50.
        if (targetWidth > 0 && targetHeight > 0) {
            creator.resize(targetWidth, targetHeight).centerInside();
        }
        return creator;
    }

    /**
     * True when Picasso's memory cache holds the image: Picasso then answers at once, before into
     * returns (on the main thread, as Picasso wants).
     */
    public boolean isInMemory(Picasso picasso) {
        // An array, so the anonymous Target can set the flag from inside its callback.
        final boolean[] found = new boolean[1];
        Target probe = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                found[0] = true;
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // OFFLINE forbids the network, so only cached copies can answer. A memory hit calls
        // onBitmapLoaded before into returns.
        creator(picasso).networkPolicy(NetworkPolicy.OFFLINE).into(probe);
        // The probe is cancelled right away, so a later disk result or failure is dropped. Only a
        // synchronous memory hit sets found.
        picasso.cancelRequest(probe);
        return found[0];
    }

    @Override
    public String toString() {
        return "PicassoRequest{uri=" + uri + ", size=" + targetWidth + "x" + targetHeight + ", started=" + started + "}";
    }
}
