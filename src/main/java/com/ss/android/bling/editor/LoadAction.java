/*
 * Rx action that runs the activity's save observable on the computation scheduler, passes each
 * emitted path through ensureSaveDir there, and delivers results and errors to a
 * SaveErrorSubscriber on the main thread.
 */
package com.ss.android.bling.editor;

import rx.Observable;
import rx.functions.Action1;

final class LoadAction implements Action1 {

    private final EditorActivity object;

    @Override public final void call(Object obj) {
        EditorActivity activity = this.object;
        Observable observable = activity.createSaveObservable()
            .subscribeOn(rx.schedulers.Schedulers.computation())
            .map(path -> activity.ensureSaveDir(path))
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
        observable.subscribe(new SaveErrorSubscriber(activity));
    }

    LoadAction(EditorActivity activity) {
        this.object = activity;
    }
}
