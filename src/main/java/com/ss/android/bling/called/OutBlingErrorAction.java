package com.ss.android.bling.called;

import com.ss.android.bling.MainActivity;

import rx.a.a;

/**
 * Handles a failure to resolve shared media by going back to the main screen.
 */
final class OutBlingErrorAction implements a {
    private final OutBlingActivity activity;

    OutBlingErrorAction(OutBlingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call_2(Object throwable) {
        OutBlingActivity outBlingActivity = this.activity;

        ((Throwable) throwable).printStackTrace();
        // The activity is left open here; restart receives it as its context.
        MainActivity.restart(outBlingActivity);
    }
}
