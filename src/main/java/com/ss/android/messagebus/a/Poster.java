package com.ss.android.messagebus.a;

import com.ss.android.messagebus.Subscription;

/**
 * Delivers obj to the subscription on whichever thread the implementation picks.
 */
public interface Poster {
    void post(Subscription subscription, Object obj);
}
