// Replaces tv.danmaku.ijk.media.player.IjkMediaPlayer (ijkplayer; not served by any registry): a
// plain stand-in for the native player. Its native library is never loaded (isLibLoaded() stays
// false, so the callers choose AndroidMediaPlayer); made anyway, it plays through the system
// player, keeps the properties set on it, and counts no bytes of its own.
package tv.danmaku.ijk.media.player;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer extends AndroidMediaPlayer {
    private static volatile boolean sIpv6First;
    private static volatile int sLogLevel;
    private static volatile int sTcpReadTimeOut;
    private static volatile int sUploadLog;
    private final Map<Integer, Long> properties = new HashMap<>();

    /**
     * The context is ignored and no native player is set up, whereas the public ijkplayer
     * constructors load the native libraries and create a native player.
     */
    public IjkMediaPlayer(Context context) {
    }

    // There is no native library to load.
    public static void loadLibrariesOnce(Context context) {
    }

    public static boolean isLibLoaded() {
        return false;
    }

    public static void setIPV6First(boolean first) {
        sIpv6First = first;
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void setTcpReadTimeOut(int timeout) {
        sTcpReadTimeOut = timeout;
    }

    public static void setIsUploadLog(int upload) {
        sUploadLog = upload;
    }

    public void setPropertyLong(int property, long value) {
        synchronized (properties) {
            properties.put(property, value);
        }
    }

    public long getTcpReadBytes() {
        return 0L;
    }
}
