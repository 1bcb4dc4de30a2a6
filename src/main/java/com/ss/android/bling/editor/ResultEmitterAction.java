/*
 * OnSubscribe that emits the activity's mediaPath and completes when that file exists; if it does
 * not, the subscriber gets no item, no completion and no error.
 */
package com.ss.android.bling.editor;

import rx.Subscriber;

import solid.util.FileUtils2;

final class ResultEmitterAction implements rx.Observable.OnSubscribe {

    private final EditorActivity object;

    @Override public final void call(Object o) {
        EditorActivity activity = this.object;
        Subscriber subscriber = (Subscriber) o;
        if (FileUtils2.fileExists(activity.mediaPath)) {
            subscriber.onNext(activity.mediaPath);
            subscriber.onCompleted();
        }
    }

    ResultEmitterAction(EditorActivity activity) {
        this.object = activity;
    }
}
