/*
 * Adds nothing to UpdateChecker; it is the type UpdateChecker.defaultChecker is made from.
 */
package com.ss.android.update;

/**
 * The checker that asks the app's own update server (UpdateConfig.checkUrl).
 */
public final class SSUpdateChecker extends UpdateChecker {
    public SSUpdateChecker() {
    }
}
