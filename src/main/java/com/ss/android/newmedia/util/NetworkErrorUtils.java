/*
 * Classifies an error code as a network failure or not, using one switch and no state.
 */
package com.ss.android.newmedia.util;

/**
 * The error codes (ErrorCodeResolver's) that a failing network gives: no connection (12), a
 * connect or read timeout (13, 14), a socket or I/O error (15) and an SSL error (21); server
 * answers (16, 17, 19) and unknown errors (18) are not.
 */
public final class NetworkErrorUtils {
    private NetworkErrorUtils() {
    }

    public static boolean isNetworkError(int errorCode) {
        switch (errorCode) {
            case 12:
            case 13:
            case 14:
            case 15:
            case 21:
                return true;
            // Every other code, including negative and unlisted ones, counts as not a network
            // error.
            default:
                return false;
        }
    }
}
