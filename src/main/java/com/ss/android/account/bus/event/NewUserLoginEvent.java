package com.ss.android.account.bus.event;

/**
 * Posted when a login registered a new user.
 */
public class NewUserLoginEvent {
}
