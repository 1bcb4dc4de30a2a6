/*
 * Reports the result of an editor save and then dismisses the progress dialog, passing along the
 * activity, media info, filter name and pair it was built with.
 */
package com.ss.android.bling.editor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.util.Pair;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.bling.utils.MediaInfo;

public final class SaveSubscriber extends rx.Subscriber {
    private Activity          activity;
    private MediaInfo         info;
    private String            filterName;
    private Pair              pair;
    private ProgressDialog    dialog;

    public SaveSubscriber(Activity a, MediaInfo info, String name, Pair pair, ProgressDialog dialog){
        activity = a;
        this.info = info;
        filterName = name;
        this.pair = pair;
        this.dialog = dialog;
    }

    /**
     * Nothing is done on completion, because the result is handled in onNext or onError.
     */
    @Override public final void onCompleted() {
    }

    /**
     * An error reports the save as failed.
     */
    @Override public final void onError(Throwable e) {
        AppHelpers.onEditorSaved(activity, info, false, filterName, pair);
        AppHelpers.dismissSafely(dialog);
    }

    @Override public final void onNext(Object o) {
        // Each emitted item must be a Boolean, and it is passed on as the success flag.
        Boolean success = (Boolean) o;
        AppHelpers.onEditorSaved(activity, info, success.booleanValue(), filterName, pair);
        AppHelpers.dismissSafely(dialog);
    }
}
