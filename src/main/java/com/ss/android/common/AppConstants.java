/*
 * Holds one shared string constant; the private constructor keeps the class from being
 * instantiated.
 */
package com.ss.android.common;

/**
 * The app's constants.
 */
public final class AppConstants {
    /**
     * The name of the app's image folder (in its cache folders), which the app data hands on to the
     * image module.
     */
    public static final String appConfig = "images";

    private AppConstants() {
    }
}
