/*
 * Subscriber that startSave attaches to the save chain: items are ignored, and an error is first
 * given to LogSubscriber's handling and then the save dialog is dismissed without a toast.
 */
package com.ss.android.bling.editor;

import solid.rx.LogSubscriber;

final class SaveErrorSubscriber extends LogSubscriber {
    private EditorActivity activity;

    SaveErrorSubscriber(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNext(Object o) {

    }

    @Override
    public final void onError(Throwable throwable) {
        super.onError(throwable);
        activity.dismissSaveDialog(false);
    }
}
