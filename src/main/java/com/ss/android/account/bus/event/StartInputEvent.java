/*
 * An immutable bus event: hasInput is fixed at construction, true when the form has text.
 */
package com.ss.android.account.bus.event;

/**
 * Posted by the login form when its fields gain or lose text.
 */
public class StartInputEvent {
    public final boolean hasInput;

    public StartInputEvent(boolean hasInput) {
        this.hasInput = hasInput;
    }
}
