/*
 * Marker subclass with message id 0, told apart by its type.
 */
package com.ss.android.pay;

/** The pay way is unknown, or the installed WeChat is too old to pay. */
public class UnsupportedPayException extends PayException {
    public UnsupportedPayException() {
        super(0);
    }
}
