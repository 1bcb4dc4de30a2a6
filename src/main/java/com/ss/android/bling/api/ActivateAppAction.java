/*
 * A stateless singleton Callable that calls BlingDataRefresher.activate each time it runs; any
 * exception from there reaches the caller of call.
 */
package com.ss.android.bling.api;

import java.util.concurrent.Callable;

/**
 * Activates the app with the server once: gives whether this call did it.
 */
final class ActivateAppAction implements Callable<Boolean> {

    private static final ActivateAppAction INSTANCE = new ActivateAppAction();

    private ActivateAppAction() {
    }

    /**
     * Returned as a plain Callable, so callers depend only on that interface.
     */
    public static Callable<Boolean> getInstance() {
        return INSTANCE;
    }

    @Override
    public Boolean call() throws Exception {
        return BlingDataRefresher.activate();
    }
}
