/*
 * Central logging switch and level helpers built on android.util.Log. Loading this class resolves
 * the debug directory through StoragePaths, which creates that directory on external storage. Only
 * logError writes a message, via Log.e when the tag is loggable at ERROR. The other level methods
 * only query Log.isLoggable.
 */
package solid.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 *
 * 功能： 日志统一处理
 */
public final class LogUtils {
    // Log File Path
    private static final String ROOT_DIR = StoragePaths.getDebugDir();
    private static final String LOG_FILE_NAME_DEFAULT = ROOT_DIR + "/logcat.txt";

    private static final SimpleDateFormat LOG_ITEM_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * volatile, so a disable() on one thread is seen by isEnabled() on others. It starts as false.
     */
    private static volatile boolean enabled = false;

    public static void disable() {
        enabled = false;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void logVerbose(String tag) {
        Log.isLoggable(tag, Log.VERBOSE);
    }

    public static void logDebug(String tag) {
        Log.isLoggable(tag, Log.DEBUG);
    }

    public static void logInfo(String tag) {
        Log.isLoggable(tag, Log.INFO);
    }

    public static void logWarn(String tag) {
        Log.isLoggable(tag, Log.WARN);
    }

    public static void logError(String tag, String code) {
        if (Log.isLoggable(tag, Log.ERROR)) Log.e(tag, code);
    }

}
