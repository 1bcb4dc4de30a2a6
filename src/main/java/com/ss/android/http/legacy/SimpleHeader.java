/*
 * Gives HttpHeader a second name; it adds no state or behaviour and passes the name and value
 * straight to it.
 */
package com.ss.android.http.legacy;

/**
 * The HttpHeader, under the name its callers use.
 */
public final class SimpleHeader extends HttpHeader {
    public SimpleHeader(String name, String value) {
        super(name, value);
    }
}
