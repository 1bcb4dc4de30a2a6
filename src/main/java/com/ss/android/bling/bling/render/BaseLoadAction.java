package com.ss.android.bling.bling.render;

import android.graphics.drawable.Drawable;
import android.util.Pair;

import rx.Observable.OnSubscribe;

import java.io.File;

import rx.Subscriber;

/**
 * Keeps the subscriber so asynchronous callbacks can emit results or errors after call returns.
 */
public abstract class BaseLoadAction implements OnSubscribe<Pair<File, Drawable>> {
    Subscriber<? super Pair<File, Drawable>> subscriber;

    abstract void doLoad();

    @Override
    public void call(Subscriber<? super Pair<File, Drawable>> object) {
        subscriber = object;
        // Notifies the subscriber before loading starts, and before doLoad can emit anything.
        subscriber.onStart();
        doLoad();
    }

    final void onLoadError(Throwable throwable) {
        subscriber.onError(throwable);
    }

}
