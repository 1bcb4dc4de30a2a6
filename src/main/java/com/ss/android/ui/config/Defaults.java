/*
 * Empty final class with no fields or methods.
 */
package com.ss.android.ui.config;

public final class Defaults {
}
