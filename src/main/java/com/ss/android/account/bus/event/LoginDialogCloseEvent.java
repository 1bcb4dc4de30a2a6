package com.ss.android.account.bus.event;

/**
 * Posted when the login dialog is closed without a login.
 */
public class LoginDialogCloseEvent {
}
