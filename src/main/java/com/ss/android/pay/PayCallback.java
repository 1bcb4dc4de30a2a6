package com.ss.android.pay;

/**
 * Receives a payment outcome as an error code plus an extra string.
 */
public interface PayCallback {
	public void onResult(int errCode, String extra);

}
