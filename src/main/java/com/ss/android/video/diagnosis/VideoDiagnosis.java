package com.ss.android.video.diagnosis;

import android.util.Log;

/**
 * Notes the failures of the playing video (a retry, a play URL that could not be fetched, a
 * player error) in the log, for a diagnosis of the video playback.
 */
public final class VideoDiagnosis {
    private static final String TAG = "VideoDiagnosis";

    private VideoDiagnosis() {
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
