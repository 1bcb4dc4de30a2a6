package com.ss.android.bling.bling;

import android.graphics.drawable.Drawable;
import android.util.Pair;

import java.io.File;

import rx.a.a;

/**
 * Stores the rendered file and placeholder on the task, then emits the drawable.
 */
final class FileResultAction implements a {
    private final MediaBlingTask presenter;
    private final rx.f subscriber;

    @Override
    public final void call_2(Object fileDrawablePair) {
        MediaBlingTask mediaBlingTask = this.presenter;
        rx.f type = this.subscriber;

        Pair<File, Drawable> pair = (Pair<File, Drawable>) fileDrawablePair;

        // Must be set before emitting, since subscribers such as the save path read file.
        mediaBlingTask.file = (File) pair.first;
        mediaBlingTask.placeholder = (Drawable) pair.second;

        type.onNext(mediaBlingTask.placeholder);
        type.onCompleted();
    }

    FileResultAction(MediaBlingTask mediaBlingTask, rx.f subscriber) {
        this.presenter = mediaBlingTask;
        this.subscriber = subscriber;
    }
}
