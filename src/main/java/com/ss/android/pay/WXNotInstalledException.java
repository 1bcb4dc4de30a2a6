/*
 * Marker subclass with message id 0, so callers catch it by type to show their prompt.
 */
package com.ss.android.pay;

/** WeChat pay was asked for but WeChat is not installed; callers show their own toast. */
public class WXNotInstalledException extends PayException {
    public WXNotInstalledException() {
        super(0);
    }
}
