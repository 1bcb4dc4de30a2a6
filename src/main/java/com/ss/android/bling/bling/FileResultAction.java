/*
 * Receives a file and drawable pair from a processing step. It stores the file and the placeholder
 * drawable on the presenter and forwards the drawable to the subscriber captured at construction,
 * then completes it. The stored file is what SaveImageAction copies when it does not re-encode the
 * image.
 */
package com.ss.android.bling.bling;

import android.graphics.drawable.Drawable;
import android.util.Pair;

import java.io.File;

import rx.functions.Action1;

final class FileResultAction implements Action1 {
    private final MediaBlingTask presenter;
    private final rx.Subscriber subscriber;

    @Override
    public final void call(Object fileDrawablePair) {
        MediaBlingTask mediaBlingTask = this.presenter;
        rx.Subscriber type = this.subscriber;

        // The pair is android.util.Pair with the file first and the drawable second; another
        // element type would fail this cast.
        Pair<File, Drawable> pair = (Pair<File, Drawable>) fileDrawablePair;

        mediaBlingTask.file = pair.first;
        mediaBlingTask.placeholder = pair.second;

        type.onNext(mediaBlingTask.placeholder);
        type.onCompleted();
    }

    FileResultAction(MediaBlingTask mediaBlingTask, rx.Subscriber subscriber) {
        this.presenter = mediaBlingTask;
        this.subscriber = subscriber;
    }
}
