/*
 * Always carries closeAnimated true, set in the constructor, and has no other state.
 */
package com.ss.android.account.bus.event;

/**
 * Posted when a login registered a new user: a FinishEvent that closes the login screen, with its
 * drawer animation, as a known user's phone login does.
 */
public class NewUserLoginEvent extends FinishEvent {
    public NewUserLoginEvent() {
        this.closeAnimated = true;
    }
}
