/*
 * As an IOException, it travels the same paths as transport failures; callers tell it apart by its
 * type and read the status with getStatusCode.
 */
package com.bytedance.frameworks.baselib.network.http.exception;

import java.io.IOException;

/**
 * A reply whose HTTP status is no success; the status stays with the exception.
 */
public class HttpResponseException extends IOException {
    private final int statusCode;

    public HttpResponseException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return this.statusCode;
    }
}
