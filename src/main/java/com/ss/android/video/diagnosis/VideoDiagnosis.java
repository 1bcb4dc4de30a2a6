/*
 * Writes video playback failures to the Android log under one tag. An instance keeps one failed
 * play's details, and start logs them together with the addresses VideoStatistics.fetchDnsIp fills
 * in, on a background thread so the caller does not wait for the lookup. The static methods log
 * single events at once on the caller's thread.
 */
package com.ss.android.video.diagnosis;

import android.util.Log;

import com.ss.android.article.base.feature.videostats.VideoStatistics;

import org.json.JSONObject;

/**
 * Notes the failures of the playing video (a retry, a play URL that could not be fetched, a
 * player error) in the log, for a diagnosis of the video playback.
 */
public final class VideoDiagnosis {
    private static final String TAG = "VideoDiagnosis";

    private final String videoId;
    private final String videoSource;
    private final String errorText;
    private final String errorMessage;
    private final JSONObject statJson;

    /** A diagnosis of a failed play: the video, where it played from, the error shown and the play's stats. */
    public VideoDiagnosis(String videoId, String videoSource, String errorText, String errorMessage,
                          JSONObject statJson) {
        this.videoId = videoId;
        this.videoSource = videoSource;
        this.errorText = errorText;
        this.errorMessage = errorMessage;
        this.statJson = statJson;
    }

    /** Looks up the client's and its DNS's addresses off the main thread and logs them with the failure. */
    public void start() {
        new Thread("VideoDiagnosis") {
            @Override
            public void run() {
                // fetchDnsIp fills this array; the log takes slot 0 as the client address and slot
                // 1 as the local DNS, and appends slot 2 only when it is non-null.
                String[] dns = new String[3];
                VideoStatistics.fetchDnsIp(dns);
                // Warning level, like the other failure logs; only onRetry logs at info level.
                Log.w(TAG, "play failed: " + videoId + " (" + videoSource + ") " + errorText + ": "
                        + errorMessage + "; client ip " + dns[0] + ", local dns " + dns[1]
                        + (dns[2] != null ? " " + dns[2] : "") + "; stats " + statJson);
            }
        }.start();
    }

    public static void onRetry(String videoId) {
        Log.i(TAG, "retry " + videoId);
    }

    public static void onFetchUrlFail(String videoId) {
        Log.w(TAG, "play url not fetched: " + videoId);
    }

    public static void onError(String message) {
        Log.w(TAG, "error: " + message);
    }
}
