/*
 * A plain mutable record of a cached push message: body holds the message text, and the cache code
 * reads and updates the counters and flags; toString prints every field, with body last.
 */
package com.ss.android.newmedia.message.model;

/**
 * A received push message kept for showing again later (for example on the lock screen), with
 * the counters that MessageCacheManager checks against its rules. Times are in seconds.
 */
public class CachedMessage {
    public String body;
    public long receiveTime;
    public int showCount;
    /**
     * Uses the same seconds unit as receiveTime; it is 0 while never set.
     */
    public long lastShowTime;
    public int lockShowCount;
    public boolean canShowOnLockScreen;
    public boolean expired;

    @Override
    public String toString() {
        return "CachedMessage{" +
                "receiveTime=" + receiveTime +
                ", showCount=" + showCount +
                ", lastShowTime=" + lastShowTime +
                ", lockShowCount=" + lockShowCount +
                ", canShowOnLockScreen=" + canShowOnLockScreen +
                ", expired=" + expired +
                ", body=" + body +
                '}';
    }
}
