/*
 * Static helpers only: the directory getters build a path under the app's cache or files directory
 * and make it when missing, compare reads Build.VERSION.SDK_INT, and logError writes a warning
 * under the tag PlayerUtils.
 */
package com.ss.ttm.player;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;

/** The players' directories, the system's API level and their error log. */
public final class PlayerUtils {
    private static final String TAG = "PlayerUtils";
    /** Switches of the player set for this process; none is set by default. */
    private static int flags = 0;

    private PlayerUtils() {
    }

    /** The directory where the engine keeps its temporary files; made when missing. */
    public static String getTempDir(Context context) {
        return makeDir(new File(context.getCacheDir(), "ttplayer"));
    }

    /** The directory for the player service's crash logs. */
    public static String getCrashDir(Context context) {
        return makeDir(new File(context.getFilesDir(), "ttplayer_crash"));
    }

    /** The crash-log directory of the systems that keep it beside the cache. */
    public static String getLegacyCrashDir(Context context) {
        return makeDir(new File(context.getCacheDir(), "ttplayer_crash"));
    }

    /** The system's API level against {@code level}: {@code base + 1} above it, {@code base} at it, {@code base - 1} below. */
    public static int compare(int level, int base) {
        // Integer.compare gives -1, 0 or 1. On API 23, compare(21, 5) gives 6, compare(23, 5)
        // gives 5 and compare(26, 5) gives 4.
        return Integer.compare(Build.VERSION.SDK_INT, level) + base;
    }

    public static boolean hasFlag(int flag) {
        // True when any bit of flag is set in flags; while flags is 0, every flag reads false.
        return (flags & flag) != 0;
    }

    /** Logs an error of the player; {@code remote} when it came from the player service. */
    public static void logError(int code, boolean remote) {
        Log.w(TAG, "player error " + code + (remote ? " (service)" : ""));
    }

    private static String makeDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The path is returned even when mkdirs fails.
        return dir.getAbsolutePath();
    }
}
