/*
 * A two-state switch an image loader reads to decide whether a missing image may be fetched.
 */
package com.ss.android.image.loader;

/**
 * When an image loader may download an image it has no file of: ALWAYS on any network, NEVER
 * except on Wi-Fi or 4G (or when the request forces it).
 */
public enum LoadImagePolicy {
    ALWAYS,
    NEVER
}
