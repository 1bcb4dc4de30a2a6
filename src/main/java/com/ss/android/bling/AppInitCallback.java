/*
 * An Rx source that completes each subscriber at once without emitting any item.
 */
package com.ss.android.bling;

public final class AppInitCallback implements rx.Observable.OnSubscribe {

    @Override
    public final void call(Object t) {
        ((rx.Subscriber) t).onCompleted();
    }

}
