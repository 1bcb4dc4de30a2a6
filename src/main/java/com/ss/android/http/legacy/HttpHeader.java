/*
 * An immutable name and value pair; the final getters cannot be overridden, and toString gives the
 * header line, for example "Accept: text/html".
 */
package com.ss.android.http.legacy;

/**
 * A header as a name and its value.
 */
public class HttpHeader implements Header {
    private final String name;
    private final String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final String getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        // A null name or value prints as "null".
        return this.name + ": " + this.value;
    }
}
