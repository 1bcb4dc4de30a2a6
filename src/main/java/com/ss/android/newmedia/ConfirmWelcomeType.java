/*
 * A two-valued choice: show a full screen welcome, or skip it.
 */
package com.ss.android.newmedia;

/**
 * How the splash screen asks for the user's agreement: a full screen welcome, or none.
 */
public enum ConfirmWelcomeType {
    FULL_SCREEN_WELCOME,
    NO_WELCOME
}
