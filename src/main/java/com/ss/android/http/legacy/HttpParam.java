/*
 * Holds one request parameter as an unchangeable name and value pair, which toString joins as
 * name=value.
 */
package com.ss.android.http.legacy;

/**
 * One parameter of a request (a query or form field) as a name and its value.
 */
public final class HttpParam {
    private final String name;
    private final String value;

    public HttpParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public final String getName() {
        return this.name;
    }

    public final String getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        // Both parts are joined as they are, with no encoding, so a null name or value shows as
        // the text null.
        return this.name + "=" + this.value;
    }
}
