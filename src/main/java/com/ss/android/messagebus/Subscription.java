/*
 * One registered handler: a weakly held subscriber, the Method to invoke on it and the thread mode
 * to deliver on.
 */
package com.ss.android.messagebus;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class Subscription {

    public Reference<Object> subscriber;
    public java.lang.reflect.Method method;
    public ThreadMode mode;
    
    public Subscription(Object obj, SubscriberMethod Method) {
        // Held weakly so the bus does not keep a subscriber alive; once it is collected, get()
        // returns null and unregister no longer matches it.
        subscriber = new WeakReference<Object>(obj);
        this.method = Method.method;
        mode = Method.threadMode;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((subscriber == null) ? 0 : subscriber.hashCode());
        result = prime * result + ((method == null) ? 0 : method.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Subscription other = (Subscription) obj;
        // Compares referents rather than references: subscriptions for two equal subscriber
        // objects and the same Method are equal, as are two whose referents are both gone.
        if (subscriber.get() == null) {
            if (other.subscriber.get() != null)
                return false;
        } else if (!subscriber.get().equals(other.subscriber.get()))
            return false;
        if (method == null) {
            if (other.method != null)
                return false;
        } else if (!method.equals(other.method))
            return false;
        return true;
    }
}
