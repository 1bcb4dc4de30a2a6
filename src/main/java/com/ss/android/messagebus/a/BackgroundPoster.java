/*
 * Runs deliveries on one dedicated handler thread started in the constructor. Each post queues a
 * task that, on that thread, passes the subscription and event to a CurrentThreadPoster, so
 * deliveries run one at a time in posting order.
 */
package com.ss.android.messagebus.a;

import android.os.Handler;
import android.os.HandlerThread;

import com.ss.android.messagebus.Subscription;

public class BackgroundPoster implements Poster{
    
    private PosterThread handlerThread;
    Poster currentPoster;

    final class PosterThread extends HandlerThread {
        Handler handler;

        public PosterThread(String name) {
            super(name);
        }

        @Override
        public synchronized void start() {
            super.start();
            // getLooper() waits until the started thread has prepared its looper, so the handler
            // exists by the time start returns.
            handler = new Handler(getLooper());
        }

    }
    public BackgroundPoster() {
        currentPoster = new CurrentThreadPoster();
        handlerThread = new PosterThread(BackgroundPoster.class.getSimpleName());
        handlerThread.start();
    }

    @Override
    public void post(final Subscription subscription, final Object obj) {
        PosterThread handler = handlerThread;
        final BackgroundPoster poster = this;
        Runnable task = new Runnable() {
            
            @Override
            public void run() {
                poster.currentPoster.post(subscription, obj);
            }
        };
        if(handler.handler != null) {
            handler.handler.post(task);
        }
    }
    
}
