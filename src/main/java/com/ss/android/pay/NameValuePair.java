package com.ss.android.pay;

/**
 * Name-value pair used to build PayInfo's signed string; the name must be non-null because pairs
 * are sorted by name.
 */
public final class NameValuePair implements Cloneable {
    final String name;
    final String value;

    public NameValuePair(String name, String value) {
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        this.name = name;
        this.value = value;
    }
}
