/*
 * Adds nothing to HttpHeader; getName, getValue and toString behave the same.
 */
package com.ss.android.http.legacy;

/**
 * The HttpHeader, under the name its callers use.
 */
public final class BasicHeader extends HttpHeader {
    public BasicHeader(String name, String value) {
        super(name, value);
    }
}
