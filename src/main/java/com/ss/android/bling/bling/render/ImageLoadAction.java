/*
 * Renders the media at uri into a cover at targetWidth by targetHeight. doLoad first builds the
 * cover transformation asynchronously and then hands it to ImageLoadStarter, which runs the Glide
 * load; PairEmitter delivers the resulting file and drawable. downloadMillis and writeMillis first
 * hold start timestamps and are later replaced by durations.
 */
package com.ss.android.bling.bling.render;

import android.content.Context;
import android.net.Uri;

import com.ss.android.common.util.AppHelpers;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import lorriren.model.data.Card;

public final class ImageLoadAction extends BaseLoadAction {
    final Context context;
    final int targetWidth;
    final int targetHeight;

    private final Card.CoverSpec coverSpec;
    Uri uri;

    public long downloadMillis;
    public long writeMillis;

    public ImageLoadAction(Context context, Uri uri, int ww, int hh, Card.CoverSpec coverSpec) {
        this.context = context;
        this.targetWidth = ww;
        this.targetHeight = hh;
        this.coverSpec = coverSpec;
        this.uri = uri;
    }

    @Override
    protected final void doLoad() {
        // Start time only; ImageLoadStarter replaces it with the elapsed time once the
        // transformation arrives.
        downloadMillis = System.currentTimeMillis();
        // Failures while building the transformation end the stream through onLoadError.
        AppHelpers.coverTransformationAsync(context, coverSpec, new BitmapTransformation[]{new CenterCrop()})
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ImageLoadStarter(this), throwable -> onLoadError(throwable));
    }

}
