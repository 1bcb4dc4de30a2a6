/*
 * Called with the saved file from FileWriteAction. It emits a (file, drawable) pair to the
 * loader's subscriber and then completes that subscriber, which finishes the ImageLoadAction
 * stream.
 */
package com.ss.android.bling.bling.render;

import android.graphics.drawable.Drawable;
import android.util.Pair;

import java.io.File;

import rx.functions.Action1;

final class PairEmitter implements Action1 {
    private final ImageLoadAction loader;
    private final Drawable drawable;

    PairEmitter(ImageLoadAction loader, Drawable drawable) {
        this.loader = loader;
        this.drawable = drawable;
    }

    @Override
    public final void call(Object object) {
        BaseLoadAction imageLoadAction = this.loader;
        Drawable drawable = this.drawable;
        File file = (File) object;

        imageLoadAction.subscriber.onNext(Pair.create(file, drawable));
        imageLoadAction.subscriber.onCompleted();
    }
}
