/*
 * Holds one process-wide switch, read through isTrimEnabled. It is volatile so every thread sees
 * its latest value.
 */
package com.ss.android.image;

/**
 * The image part's configuration: whether the image memory cache is trimmed when the system asks
 * the app to trim its memory (on unless switched off).
 */
public final class ImageConfig {

    private static volatile boolean trimEnabled = true;

    private ImageConfig() {
    }

    public static boolean isTrimEnabled() {
        return trimEnabled;
    }
}
