/*
 * Provides stateless static helpers for the players: turning a URL into a source, converting a
 * position to a percent, and launching the player activity by class name with the request's
 * details as extras.
 */
package com.ss.android.article.base.feature.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/** The video helpers of the players: the source a play URL gives, the played percent, and the player screen. */
public final class MediaHelper {

    private MediaHelper() {
    }

    /** The source the player opens for a play URL: the URL itself, or null when there is none. */
    public static String getVideoSource(String url) {
        if (url == null) {
            return null;
        }
        // Surrounding whitespace is trimmed, so a blank URL yields null and " a " yields "a".
        url = url.trim();
        return url.isEmpty() ? null : url;
    }

    /** How much of the video a position is, in percent (0 while the duration is unknown). */
    public static int timeToPercent(long position, long duration) {
        if (duration <= 0) {
            return 0;
        }
        // Multiplies before dividing to keep precision: position 30000 of 120000 gives 3000000 /
        // 120000 = 25, and a position past the end gives more than 100.
        return (int) (position * 100 / duration);
    }

    /**
     * Opens the player screen for a video of a page: {@code json} "1" when the URL answers the
     * video's information rather than a page to read the video from; the page's URL and its
     * browser's User-Agent go with the request; {@code extras} (group, item, aggregation type) are
     * for the play statistics.
     */
    public static void startActivity(Context context, String playUrl, String json, String refererUrl,
                                     String userAgent, Bundle extras) {
        // With no context or no URL, nothing is started.
        if (context == null || TextUtils.isEmpty(playUrl)) {
            return;
        }
        // Named by class name: the player screen waits on the activity base classes of other parts.
        Intent intent = new Intent();
        intent.setClassName(context, "com.ss.android.video.MediaPlayerActivity");
        intent.putExtra("play_url", playUrl);
        // The JSON flag, referer and user agent are put in even when they are null.
        intent.putExtra("play_json", json);
        intent.putExtra("referer_url", refererUrl);
        intent.putExtra("user_agent", userAgent);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
