/*
 * Wraps a string that may be null and returns either that string or the caller's fallback, so
 * callers need no separate null check.
 */
package com.ss.android.article.common.model;

public final class FallbackString {
    private String value;

    public FallbackString(String value) {
        this.value = value;
    }

    public final String valueOrDefault(String fallback) {
        return (value != null ? value : fallback);
    }
}
