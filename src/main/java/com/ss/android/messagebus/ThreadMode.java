/*
 * Chosen per subscriber through Subscriber.mode; MAIN is the default.
 */
package com.ss.android.messagebus;

/**
 * Thread a subscriber is called on: the main thread, the posting thread, or the bus's background thread.
 */
public enum ThreadMode {
    MAIN,
    CURRENT,
    ASYNC
}
