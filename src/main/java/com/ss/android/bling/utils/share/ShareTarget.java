/*
 * Immutable wrapper for an int share-type code, created only through of().
 */
package com.ss.android.bling.utils.share;

public final class ShareTarget {
    public final int type;

    private ShareTarget(int type) {
        this.type = type;
    }

    public static ShareTarget of(int type) {
        return new ShareTarget(type);
    }
}
