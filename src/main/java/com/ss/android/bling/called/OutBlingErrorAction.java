/*
 * Error callback for OutBlingActivity's media load. It prints the stack trace and restarts
 * MainActivity from that activity; finish is not called here.
 */
package com.ss.android.bling.called;

import com.ss.android.bling.MainActivity;

import rx.functions.Action1;

final class OutBlingErrorAction implements Action1 {
    private final OutBlingActivity activity;

    OutBlingErrorAction(OutBlingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Object throwable) {
        OutBlingActivity outBlingActivity = this.activity;

        ((Throwable) throwable).printStackTrace();
        MainActivity.restart(outBlingActivity);
    }
}
