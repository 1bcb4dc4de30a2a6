/*
 * Keeps the subscription map it is given as-is, so changes made through either reference are seen
 * through both.
 */
package com.ss.android.messagebus;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SubscriptionIndex {

    Map<MessageType, CopyOnWriteArrayList<Subscription>> subscriptions;
    
    public SubscriptionIndex(Map<MessageType, CopyOnWriteArrayList<Subscription>> subscriptions) {
        this.subscriptions = subscriptions;
    }

}
