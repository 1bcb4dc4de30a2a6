/*
 * Three state queries a screen answers, so callers can check it before touching its views.
 */
package com.ss.android.common.app;

/**
 * A screen that tells whether it is active and whether its views may still be touched.
 */
public interface LifeCycleAware {
    boolean isActive();

    boolean isViewValid();

    boolean isDestroyed();
}
