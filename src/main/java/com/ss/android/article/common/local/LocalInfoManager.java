/*
 * A singleton built eagerly, whose single public field any code can read or set, with no locking.
 */
package com.ss.android.article.common.local;

/**
 * Holds the user's local (city) information that the local channel's list reads; null until known.
 */
public final class LocalInfoManager {
    private static final LocalInfoManager INSTANCE = new LocalInfoManager();

    public String info;

    public static LocalInfoManager getInstance() {
        return INSTANCE;
    }
}
