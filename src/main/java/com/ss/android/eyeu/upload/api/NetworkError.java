/*
 * A checked exception carrying only a message, with no cause.
 */
package com.ss.android.eyeu.upload.api;

/**
 * A failed exchange with the server, with its message.
 */
public class NetworkError extends Exception {

    public NetworkError(String message) {
        super(message);
    }
}
