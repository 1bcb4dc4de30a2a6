/*
 * Keeps the server's tip apart from the message, which reads like "error 5: tip", so callers can
 * show the tip on its own.
 */
package com.ss.android.article.common.http;

/**
 * An API answer with a failing error code, raised so that the call fails with the server's tip.
 */
public class ApiError extends Exception {
    public final String mErrorTips;

    public ApiError(int errorCode, String errorTips) {
        super("error " + errorCode + ": " + errorTips);
        this.mErrorTips = errorTips;
    }
}
