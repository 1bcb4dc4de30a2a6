/*
 * Rx subscriber that ignores emitted items and completion; on an error it prints the stack trace,
 * logs a warning and dismisses the editor's save dialog without a toast, and it dismisses the
 * dialog even when the error is null.
 */
package com.ss.android.bling.editor;

import rx.Subscriber;

import solid.util.LogUtils;

final class LoggingSubscriber extends Subscriber {
    private EditorActivity activity;

    LoggingSubscriber(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompleted() {

    }

    @Override
    public final void onNext(Object o) {

    }

    @Override
    public final void onError(Throwable throwable) {
        if (throwable != null) {
            throwable.printStackTrace();
            new StringBuilder().append("ignore error: ").append(throwable.toString());
            LogUtils.logWarn("Subscriber");
        }
        activity.dismissSaveDialog(false);
    }
}
