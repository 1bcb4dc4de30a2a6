/*
 * Runs a deferred task at most once, on whichever comes first: a feed visibility event from
 * EventBus or any message reaching its handler. The creator must register the instance with
 * EventBus and post the timeout message.
 */
package com.ss.android.article.lite;

import android.os.Handler;
import android.os.Message;

import com.ss.android.article.base.feature.list.FeedListAdapter;
import com.ss.android.messagebus.EventBus;
import com.ss.android.messagebus.Subscriber;

public final class FeedLoader {
    private boolean done;
    /**
     * A Handler built without arguments binds to the looper of the thread that creates the
     * FeedLoader.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            FeedLoader.this.runOnce();
        }
    };
    private Runnable task;

    public FeedLoader(Runnable runnable) {
        this.task = runnable;
    }

    @Subscriber
    public final void onFeedFirstShow(FeedListAdapter.VisibilityEvent visibilityEvent) {
        // The pending timeout is cleared so it cannot fire after the event.
        this.handler.removeMessages(0);
        runOnce();
    }

    final void runOnce() {
        // done blocks a second run, and unregistering first stops further events from arriving.
        if (!this.done) {
            EventBus.unregister(this);
            this.task.run();
            this.done = true;
        }
    }
}
