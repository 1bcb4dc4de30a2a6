/*
 * Queues each delivery on the main thread's looper, and when the task runs there it forwards the
 * subscription and event to a CurrentThreadPoster; a post made from the main thread itself still
 * runs later, not inline.
 */
package com.ss.android.messagebus.a;

import android.os.Handler;
import android.os.Looper;

import com.ss.android.messagebus.Subscription;

public final class MainThreadPoster implements Poster {
    private Handler mainHandler;
    CurrentThreadPoster currentPoster;


    public MainThreadPoster() {
        mainHandler = new Handler(Looper.getMainLooper());
        currentPoster = new CurrentThreadPoster();
    }

    @Override
    public void post(final Subscription subscription, final Object obj) {

        final MainThreadPoster poster = this;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                poster.currentPoster.post(subscription, obj);
            }

        };
        mainHandler.post(task);
    }
}
