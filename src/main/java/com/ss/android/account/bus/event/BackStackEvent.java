package com.ss.android.account.bus.event;

/**
 * Posted when the login screen pops one of its inner fragments.
 */
public class BackStackEvent {
}
