/*
 * A mutable slot that the download fills; value stays null until then.
 */
package com.bytedance.frameworks.baselib.network.http.util;

/**
 * Holds what a download leaves its caller (the saved file's path).
 */
public class ResultHolder<T> {
    public T value;
}
