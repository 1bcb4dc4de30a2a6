/*
 * Works out and creates the directories where hashed video files are cached. One set sits on
 * external storage under the app's Android/data cache folder, and another sits under the internal
 * cache directory when one is available. The constructor derives every path from the package name
 * and the cache-path helper. It creates the external directories only while external storage is
 * mounted, and the internal video directory whenever its path is non-empty. getVideoPath and
 * hasVideo both build on videoDir, which the constructor sets, and place each video at
 * videoDir/<two-character prefix>/<id>.mp4.
 */
package com.ss.android.ad.cache;

import android.content.Context;
import android.os.Environment;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.Logger;
import com.ss.android.common.util.AppUtils;

import java.io.File;

/**
 * 视频文件的缓存目录定义，主要提供存储路径信息
 */
public final class VideoCache {
    private static volatile boolean sInitialized = false;

    private String packageName;

    private String cacheDir;
    private String tempVideoDir;
    public String videoDir;

    private String internalCacheDir;
    public String internalVideoDir;

    public VideoCache(Context context) {
        context.getApplicationContext();
        packageName = context.getPackageName();

        // The path ends with a slash, so the child folders below are appended without a separator.
        cacheDir = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" +
                packageName + "/cache/";
        new StringBuilder("mCacheDir = ").append(cacheDir);

        // If the helper throws, internal storage is treated as unavailable and internalVideoDir
        // stays null.
        try {
            internalCacheDir = AppUtils.getCacheDirPath(context);
        } catch (Exception exp) {
            internalCacheDir = null;
        }
        new StringBuilder("mInternalCacheDir = ").append(internalCacheDir);

        if (!AppHelpers.isEmpty(internalCacheDir)) {
            internalVideoDir = internalCacheDir + "/hashedvideos/";
        } else {
            internalVideoDir = null;
        }

        videoDir = cacheDir + "hashedvideos/";
        tempVideoDir = cacheDir + "tmpvideos/";
        new StringBuilder().append(Environment.getExternalStorageDirectory().getPath())
                .append("/Android/data/com.ss.spipe/cache/spipevideo");
        // The external folders are created only in the mounted state. mkdirs also creates missing
        // parents, and its result is not checked.
        if (isStorageMounted()) {
            File dir = new File(cacheDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            dir = new File(videoDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            dir = new File(tempVideoDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        // Errors while creating the internal folder are swallowed, so the constructor never fails
        // on them.
        try {
            if (!AppHelpers.isEmpty(internalVideoDir)) {
                File dir = new File(internalVideoDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
        } catch (Exception exp) {
            // ignored
        }
    }

    /**
     * 检测externalstorage是否可用
     */
    public static boolean isStorageMounted() {
        try {
            // Only the fully mounted state counts; any other state, or an exception, gives false.
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Exception e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public final boolean hasVideo(String videoId) {
        return new File(getVideoPath(videoId)).exists();
    }

    /**
     * Uses the first two characters when both are letters or digits, and "__" otherwise. For
     * example, "ab123" gives "ab", while "a", "-x9" and null each give "__".
     */
    public static String getHashPrefix(String videoId) {
        String prefix = "__";
        if (videoId != null && videoId.length() >= 2) {
            prefix = videoId.substring(0, 2);
            char c0 = videoId.charAt(0);
            char c1 = videoId.charAt(1);
            if (!Character.isLetterOrDigit(c0) || !Character.isLetterOrDigit(c1)) {
                prefix = "__";
            }
        }

        return prefix;
    }

    public static String getFileName(String videoId) {
        return videoId + ".mp4";
    }

    /**
     * For videoId "ab123" this yields videoDir + "ab/ab123.mp4". hasVideo checks only this
     * external location.
     */
    public final String getVideoPath(String videoId) {
        StringBuilder sb = new StringBuilder(videoDir);
        sb.append(getHashPrefix(videoId))
                .append("/")
                .append(videoId)
                .append(".mp4");
        return sb.toString();
    }
}
