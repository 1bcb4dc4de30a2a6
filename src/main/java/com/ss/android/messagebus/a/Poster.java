package com.ss.android.messagebus.a;

import com.ss.android.messagebus.Subscription;

/**
 * Delivers event to the subscription on whichever thread the implementation picks.
 */
public interface Poster {
    void post(Subscription subscription, Object event);
}
