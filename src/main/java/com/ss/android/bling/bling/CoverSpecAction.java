/*
 * Supplies the subscribe step of an observable that starts rendering a parsed cover spec through
 * MediaBlingTask. When subscribed, it fills in the presenter's width and height from the display
 * size if either is not positive, stores the spec, and hands the subscriber to startLoading. A
 * null spec or any throwable becomes an onError on that subscriber.
 */
package com.ss.android.bling.bling;

import android.support.v4.util.Pair;

import com.ss.android.common.util.AppHelpers;

import lorriren.model.data.Card;

final class CoverSpecAction implements rx.Observable.OnSubscribe {
    private final MediaBlingTask presenter;
    private final Card.CoverSpec coverSpec;

    @Override
    public final void call(Object result) {
        MediaBlingTask mediaBlingTask = this.presenter;
        Card.CoverSpec coverSpec = this.coverSpec;
        rx.Subscriber type = (rx.Subscriber) result;
        // A width or height of zero or less means no size was set yet; both are replaced together
        // from the display size for the media.
        if (mediaBlingTask.width <= 0 || mediaBlingTask.height <= 0) {
            Pair pair = AppHelpers.displaySize(mediaBlingTask.context, mediaBlingTask.mediaInfo);
            mediaBlingTask.width = ((Integer) pair.first).intValue();
            mediaBlingTask.height = ((Integer) pair.second).intValue();
        }
        // The spec is stored before the null check, so a failed parse leaves coverSpec null on the
        // presenter.
        mediaBlingTask.coverSpec = coverSpec;
        try {
            if (coverSpec == null) {
                type.onError(new IllegalArgumentException("json parse failed"));
                return;
            }
            // From here startLoading is responsible for emitting to the subscriber; anything it
            // throws is reported as an error.
            mediaBlingTask.startLoading(type);
        } catch (Throwable throwable) {
            type.onError(throwable);
        }
    }

    CoverSpecAction(MediaBlingTask mediaBlingTask, Card.CoverSpec coverSpec) {
        this.presenter = mediaBlingTask;
        this.coverSpec = coverSpec;
    }
}
