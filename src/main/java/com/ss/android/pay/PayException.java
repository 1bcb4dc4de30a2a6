/*
 * Checked exception carrying a string resource id; the subclasses pass 0, so callers tell them
 * apart by type rather than by message.
 */
package com.ss.android.pay;

/** A payment that cannot start; errResId, when positive, is the message the caller shows. */
public class PayException extends Exception {
    private final int errResId;

    public PayException(int errResId) {
        this.errResId = errResId;
    }

    public int getErrResId() {
        return errResId;
    }
}
