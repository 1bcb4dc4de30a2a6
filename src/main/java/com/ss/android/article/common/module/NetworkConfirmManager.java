/*
 * One eagerly created instance, reached through getInstance, holds a single boolean; each
 * addListener call overwrites it, so the latest value wins.
 */
package com.ss.android.article.common.module;

/**
 * Whether the user must confirm network use before the app goes online (the welcome dialog).
 */
public final class NetworkConfirmManager {
    private static final NetworkConfirmManager instance = new NetworkConfirmManager();

    private boolean confirmNetwork;

    private NetworkConfirmManager() {
    }

    public static NetworkConfirmManager getInstance() {
        return instance;
    }

    public void addListener(boolean confirmNetwork) {
        this.confirmNetwork = confirmNetwork;
    }
}
