package com.ss.android.account.bus.event;

/**
 * Posted on the message bus when an authorization ends (a platform bound, a login or logout done).
 */
public class AuthSuccessEvent {
}
