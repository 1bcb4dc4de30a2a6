package com.ss.android.account.bus.event;

/**
 * Posted when a login through the login screen ends, telling whether it succeeded.
 */
public class LoginResultEvent {
    public final boolean success;

    public LoginResultEvent(boolean success) {
        this.success = success;
    }
}
