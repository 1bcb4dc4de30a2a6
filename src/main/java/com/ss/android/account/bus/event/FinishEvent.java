/*
 * A bus event; subclasses set closeAnimated, which otherwise stays false.
 */
package com.ss.android.account.bus.event;

/**
 * Asks the login screen to close, with its drawer animation or at once.
 */
public class FinishEvent {
    public boolean closeAnimated;
}
