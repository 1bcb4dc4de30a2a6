/*
 * Invokes a subscription's method synchronously by reflection after reading the subscriber through
 * its reference. Any exception, including one thrown by the method itself, is printed and
 * swallowed, so one failing subscriber does not stop the poster.
 */
package com.ss.android.messagebus.a;

import com.ss.android.messagebus.Subscription;

/**
 * Calls the subscriber method at once on the posting thread; a subscriber already collected is skipped.
 */
public class CurrentThreadPoster implements Poster {

    @Override
    public void post(Subscription subscription, Object event) {
        Object subscriber = subscription.subscriber.get();
        if (subscriber == null) {
            return;
        }
        try {
            subscription.method.invoke(subscriber, event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
