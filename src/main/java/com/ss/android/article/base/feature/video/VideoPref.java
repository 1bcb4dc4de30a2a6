package com.ss.android.article.base.feature.video;

/**
 * Static, in-memory record of the last played video id and position. A position of -1 means no
 * position, and removeLastVideoIdAndPos resets both fields together.
 */
public class VideoPref {
    private static String lastVideoId;
    private static long lastVideoPos = -1;

    private VideoPref() {

    }

    public static String getLastVideoId() {
        return lastVideoId;
    }

    public static long getLastVideoPos() {
        return lastVideoPos;
    }

    public static void setLastVideoId(String lastVideoId) {
        VideoPref.lastVideoId = lastVideoId;
    }

    public static void setLastVideoPos(long lastVideoPos) {
        VideoPref.lastVideoPos = lastVideoPos;
    }

    public static void removeLastVideoIdAndPos() {
        lastVideoId = null;
        lastVideoPos = -1;
    }
}
