/*
 * A read-only pair of header name and value.
 */
package com.ss.android.http.legacy;

/**
 * One header of an HTTP request or reply.
 */
public interface Header {
    String getName();

    String getValue();
}
