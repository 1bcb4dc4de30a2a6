/*
 * Enum with no constants, so no value of it can exist.
 */
package com.ss.android.bling.analytics;

public enum AnalyticKit$LogModule {
    ;
}
