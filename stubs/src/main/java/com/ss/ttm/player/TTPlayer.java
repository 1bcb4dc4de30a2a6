// Replaces com.ss.ttm.player.TTPlayer (the maker's native video engine; not served by any
// registry): a plain stand-in that decodes and draws nothing. It keeps what its players hand it
// (the source, the surface, the options, the position, the volume) and answers with it, so that
// the players (LocalPlayer, RemotePlayer) and the player service run without the native engine.
package com.ss.ttm.player;

import android.content.Context;
import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

public class TTPlayer {
    private static String appPath = null;
    private static String tempFileDir = null;
    private static String crashPath = null;
    private static boolean ipPlayer = false;

    private final Context context;
    private final long handle;
    private PlayerNotifier notifier;
    private long notifierState;
    private ScreenshotListener screenshotListener;
    private final Map<Integer, Integer> intOptions = new HashMap<>();
    private final Map<Integer, Long> longOptions = new HashMap<>();
    private final Map<Integer, String> stringOptions = new HashMap<>();
    private String dataSource;
    private String cacheFile;
    private Surface surface;
    private int looping;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private int position;
    private boolean prepared;
    private boolean playing;
    private boolean released;

    public TTPlayer(Context context, long handle) throws Exception {
        this.context = context;
        this.handle = handle;
    }

    public static String getAppPath() {
        return appPath;
    }

    public static void setTempFileDir(String dir) {
        tempFileDir = dir;
    }

    public static void setCrashPath(String path) {
        crashPath = path;
    }

    public static void setIsIPPlayer(boolean isIPPlayer) {
        ipPlayer = isIPPlayer;
    }

    /** The native engine registers its build information; the stand-in has none to register. */
    public static void registerPlayerInfo() {
    }

    /** Whether the engine failed to load; the stand-in needs no native library. */
    public static boolean isError() {
        return false;
    }

    public void setNotifyer(PlayerNotifier notifier) {
        this.notifier = notifier;
    }

    public void setNotifyerState(long state) {
        this.notifierState = state;
    }

    public void setOnScreenshotListener(ScreenshotListener listener) {
        this.screenshotListener = listener;
    }

    public void takeScreenshot() {
    }

    public void setCacheFile(String cacheFile, int fileCount) {
        this.cacheFile = cacheFile;
    }

    public void setDataSource(String path) {
        this.dataSource = path;
        this.prepared = false;
        this.position = 0;
    }

    public int setVideoSurface(Surface surface) {
        this.surface = surface;
        return 0;
    }

    public int prepare() {
        if (released || dataSource == null) {
            return -1;
        }
        prepared = true;
        return 0;
    }

    public int start() {
        if (!prepared) {
            return -1;
        }
        playing = true;
        return 0;
    }

    public int pause() {
        playing = false;
        return 0;
    }

    public int stop() {
        playing = false;
        prepared = false;
        return 0;
    }

    public int reset() {
        playing = false;
        prepared = false;
        dataSource = null;
        position = 0;
        return 0;
    }

    public int prevClose() {
        playing = false;
        return 0;
    }

    public int close() {
        playing = false;
        prepared = false;
        return 0;
    }

    public void release() {
        reset();
        released = true;
        notifier = null;
        surface = null;
    }

    public void setLooping(int looping) {
        this.looping = looping;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }

    public void mouseEvent(int action, int xPos, int yPos) {
    }

    public void rotateCamera(float angleX, float angleY) {
    }

    public void seekTo(int timeMs) {
        if (prepared) {
            position = Math.max(timeMs, 0);
        }
    }

    public int getIntOption(int key, int defaultValue) {
        Integer value = intOptions.get(key);
        return value != null ? value : defaultValue;
    }

    public int setIntOption(int key, int value) throws android.os.RemoteException {
        intOptions.put(key, value);
        return 0;
    }

    public int setStringOption(int key, String value) {
        stringOptions.put(key, value);
        return 0;
    }

    public String getStringOption(int key) {
        return stringOptions.get(key);
    }

    public int setLongOption(int key, long value) {
        longOptions.put(key, value);
        return 0;
    }

    public long getLongOption(int key, long defaultValue) {
        Long value = longOptions.get(key);
        return value != null ? value : defaultValue;
    }
}
