package com.ss.android.bling.bling.render;

import android.graphics.drawable.Drawable;
import android.util.Pair;

import rx.Observable.OnSubscribe;

import java.io.File;

import rx.Subscriber;

/**
 * Keeps the subscriber so asynchronous callbacks can emit results or errors after call_2 returns.
 */
public abstract class BaseLoadAction implements h<Pair<File, Drawable>> {
    f<? super Pair<File, Drawable>> subscriber;

    abstract void doLoad();

    @Override
    public void call(Object object) {
        subscriber = (f) object;
        // Notifies the subscriber before loading starts, and before doLoad can emit anything.
        subscriber.a();
        doLoad();
    }

    final void onLoadError(Throwable throwable) {
        subscriber.onError(throwable);
    }

}
