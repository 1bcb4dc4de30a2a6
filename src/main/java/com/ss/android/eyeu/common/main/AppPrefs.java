package com.ss.android.eyeu.common.main;

import android.content.SharedPreferences;

import com.bytedance.common.utility.compat.EditorCompat;
import com.ss.android.common.AppInfoProvider;
import com.ss.android.eyeu.common.appdata.SettingsAppData;

/**
 * The camera part's app data: the camera screen's saved choices and the rating popup's count,
 * kept in the shared "eyeu_app_setting" preferences.
 */
public class AppPrefs extends SettingsAppData {

    /** The rating popup is offered at most this many times. */
    private static final int MAX_POP_SCORE_WINDOW_NUM = 2;
    /** Time that must pass after a rating popup before the next one. */
    private static final long POP_SCORE_WINDOW_INTERVAL = 24L * 60 * 60 * 1000;

    public AppPrefs(AppInfoProvider appInfoProvider) {
        super(appInfoProvider);
    }

    /**
     * Checks that the shared instance is set; throws like getInstance otherwise.
     */
    public static void init() {
        getInstance();
    }

    /**
     * Both checks read stored values on each call; the count changes only through
     * setPopMarkWindowNum.
     */
    public boolean shouldPopRatingWindow() {
        SharedPreferences prefs = getPrefs();
        // Example: a stored count of 2 refuses at once, whatever the time.
        if (getPopScoreWindowNum() >= MAX_POP_SCORE_WINDOW_NUM) {
            return false;
        }
        long last = prefs.getLong("last_pop_score_window_time", 0L);
        // A stored time of 0 means none was shown. With last = 1,000,000 ms, the clock must reach
        // 87,400,000 ms; a clock set back makes the difference negative and blocks the popup until
        // it catches up.
        return last == 0L || System.currentTimeMillis() - last >= POP_SCORE_WINDOW_INTERVAL;
    }

    public int getPopScoreWindowNum() {
        return getPrefs().getInt("pop_score_window_num", 0);
    }

    public void setPopMarkWindowNum(int num) {
        // Writes the same key getPopScoreWindowNum reads, so this count is what
        // shouldPopRatingWindow compares with the limit.
        EditorCompat.apply(getPrefs().edit().putInt("pop_score_window_num", num));
    }

    public void setPreviewSize(int previewSize) {
        EditorCompat.apply(getPrefs().edit().putInt("camera_preview_size", previewSize));
    }

    public void setTouchShot(boolean touchShot) {
        EditorCompat.apply(getPrefs().edit().putBoolean("camera_touch_shot", touchShot));
    }

    public void setRecordGifFlag(boolean firstGifRecord) {
        EditorCompat.apply(getPrefs().edit().putBoolean("camera_first_record_gif", firstGifRecord));
    }

    public void setRecordVideoFlag(boolean firstVideoRecord) {
        EditorCompat.apply(getPrefs().edit().putBoolean("camera_first_record_video", firstVideoRecord));
    }
}
