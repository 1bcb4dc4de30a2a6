/*
 * Its only state is the inherited closeAnimated, set from the constructor argument, so it reads
 * like any FinishEvent.
 */
package com.ss.android.account.bus.event;

/**
 * Posted when a login through the login screen succeeds: a FinishEvent that closes the screen,
 * with its drawer animation after a phone login, at once after a platform's.
 */
public class LoginResultEvent extends FinishEvent {
    public LoginResultEvent(boolean closeAnimated) {
        this.closeAnimated = closeAnimated;
    }
}
