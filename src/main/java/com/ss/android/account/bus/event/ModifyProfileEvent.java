package com.ss.android.account.bus.event;

/**
 * Asks the login screen to go on to the profile editing.
 */
public class ModifyProfileEvent {
}
