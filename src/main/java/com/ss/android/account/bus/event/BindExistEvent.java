package com.ss.android.account.bus.event;

/**
 * Posted when the platform account to bind is already bound to another user (error 111).
 */
public class BindExistEvent {
}
