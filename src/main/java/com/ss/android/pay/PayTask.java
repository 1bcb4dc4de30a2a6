/*
 * Two-step contract: start2 launches the payment, and notifyResult then receives the raw answer
 * string.
 */
package com.ss.android.pay;

/** One payment: started once, then told the pay app's result. */
public interface PayTask {
    void start2() throws PayException;

    void notifyResult(String result);
}
