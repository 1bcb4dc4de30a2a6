/*
 * Has only static members and a private constructor, so it is never instantiated, and release may
 * be called any number of times.
 */
package com.ss.android.bling.api;

/**
 * The holder the main screen releases when it closes. The API itself is the "api" bean (ApiCenter),
 * set up by the Application; no file tells what else this holder keeps, so releasing it does nothing.
 */
public final class ApiManager {

    private ApiManager() {
    }

    public static void release() {
    }
}
