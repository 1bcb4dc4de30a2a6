/*
 * Stateless and free of side effects, so it can run any number of times, and every run gives its
 * subscriber the same value.
 */
package com.ss.android.bling;

import rx.functions.Func0;

/**
 * The launch task the Application runs through AsyncObservables.syncCall once the beans are
 * registered; its one value goes to a LoggingSubscriber. No file tells what work it does, so it
 * does none and gives null.
 */
public final class AppInit$1 implements Func0<Object> {
    @Override
    public final Object call() {
        return null;
    }
}
