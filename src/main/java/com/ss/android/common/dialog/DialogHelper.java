/*
 * Stores one Factory in a volatile static field, so a factory set on one thread is seen on others;
 * a later setFactory replaces it.
 */
package com.ss.android.common.dialog;

/**
 * Holds the factory of the app's dialogs, set once at start-up.
 */
public final class DialogHelper {

    /** Makes the app's dialogs. */
    public interface Factory {
    }

    private static volatile Factory sFactory;

    private DialogHelper() {
    }

    public static void setFactory(Factory factory) {
        sFactory = factory;
    }
}
