package com.ss.android.article.base.feature.video;

import android.support.annotation.NonNull;
import android.util.Pair;
import android.util.SparseArray;

import solid.util.DeviceInfo;
import com.ss.ttvideoengine.model.VideoInfo;
import com.ss.ttvideoengine.model.VideoModel;

/**
 * Chooses which clarity variant of a video to play, using process-wide static state. The keys run
 * HD 0, fluency 1, fast 2, so a larger key means lower quality. getSupportVideoInfos turns a model
 * into a key-to-info array, and getVideoInfoWithClarity picks from it and records the pick as the
 * current info. convertDefinition maps definition strings to labels and keys.
 */
public class VideoClarityHelper {
    public static final int VIDEO_CLARITY_UNKNOW = -1;
    public static final int VIDEO_CLARITY_HD = 0;
    public static final int VIDEO_CLARITY_FLUENCY = 1;
    public static final int VIDEO_CLARITY_FAST = 2;
    @VideoClarity
    private static int sVideoClarity = VIDEO_CLARITY_UNKNOW;
    @VideoClarity
    private static int sDefaultOfflineClarity = VIDEO_CLARITY_UNKNOW;
    /**
     * Nothing here sets this back to true, so one valid setDefaultVideoClarity call keeps manual
     * mode from then on.
     */
    private static boolean isAutoMode = true;
    private static VideoInfo sCurrentVideoInfo;

    public static boolean isAutoMode() {
        return isAutoMode;
    }

    public static void setDefaultVideoClarity(@VideoClarity int clarity) {
        // UNKNOW is ignored, so sVideoClarity only ever holds 0 to 2 while manual mode is on.
        if (clarity != VIDEO_CLARITY_UNKNOW) {
            sVideoClarity = clarity;
            isAutoMode = false;
        }
    }

    @VideoClarity
    public static int getDefaultVideoClarity() {
        // Falls back to FAST on devices that fail canPlayHDVideo, even when the user chose HD.
        if (!canPlayHDVideo() || sVideoClarity == VIDEO_CLARITY_UNKNOW) {
            return VIDEO_CLARITY_FAST;
        }
        return sVideoClarity;
    }

    public static VideoInfo getVideoInfoWithClarity(
            SparseArray<VideoInfo> videoInfos) {
        VideoInfo ret;
        if (!isAutoMode) {
            // Walks downward in quality from the chosen key. For example, a choice of FLUENCY
            // tries key 1, then key 2.
            for (int i = sVideoClarity; i <= VideoClarityHelper.VIDEO_CLARITY_FAST; i++) {
                ret = videoInfos.get(i);
                if (ret != null) {
                    sCurrentVideoInfo = ret;
                    return ret;
                }
            }
            // Reached only when no key from the chosen one through FAST exists, so this stores and
            // returns null.
            sCurrentVideoInfo = videoInfos.get(VideoClarityHelper.VIDEO_CLARITY_FAST);
            return sCurrentVideoInfo;
        }
        // Auto mode always picks FAST, or null when the array is null or has no FAST entry.
        sCurrentVideoInfo = getAutoModeVideoInfo(videoInfos);
        return sCurrentVideoInfo;
    }

    private static VideoInfo getAutoModeVideoInfo(
            SparseArray<VideoInfo> videoInfos) {
        VideoInfo ret = null;
        if (videoInfos != null) {
            ret = videoInfos.get(VIDEO_CLARITY_FAST);
        }
        return ret;
    }

    public static boolean canPlayHDVideo() {
        // Both thresholds must hold; memory is compared as the raw DeviceInfo value.
        return DeviceInfo.getCpuCount() >= 4
                && DeviceInfo.getTotalMemory() >= 1000000;
    }

    public static VideoInfo getCurrentVideoInfo() {
        return sCurrentVideoInfo;
    }

    public static SparseArray<VideoInfo> getSupportVideoInfos(VideoModel videoModel) {
        SparseArray<VideoInfo> array = new SparseArray<>();
        if (videoModel != null) {
            if (videoModel.fastVideoInfo != null) {
                array.put(VIDEO_CLARITY_FAST, videoModel.fastVideoInfo);
            }
            if (videoModel.fluencyVideoInfo != null) {
                array.put(VIDEO_CLARITY_FLUENCY, videoModel.fluencyVideoInfo);
            }
            if (videoModel.hdVideoInfo != null) {
                array.put(VIDEO_CLARITY_HD, videoModel.hdVideoInfo);
            }
        }
        return array;
    }

    public static VideoInfo getVideoInfo(VideoModel videoModel, @VideoClarity int clarity) {
        // Rebuilds the array on each call and returns null for a missing or UNKNOW key.
        return getSupportVideoInfos(videoModel).get(clarity);
    }

    @NonNull
    public static Pair<String, Integer> convertDefinition(String definition) {
        Pair<String, Integer> definitionPair;
        // Comparing from the literal keeps a null definition safe; it falls to the final branch.
        if ("360p".equals(definition)) {
            definitionPair = Pair.create("极速", VIDEO_CLARITY_FAST);
        } else if ("480p".equals(definition)) {
            definitionPair = Pair.create("流畅", VIDEO_CLARITY_FLUENCY);
        } else if ("720p".equals(definition)) {
            definitionPair = Pair.create("高清", VIDEO_CLARITY_HD);
        } else {
            // Any unrecognised definition yields an empty label with UNKNOW.
            definitionPair = Pair.create("", VIDEO_CLARITY_UNKNOW);
        }
        return definitionPair;
    }

    @VideoClarity
    public static int getClarity(String definition) {
        return convertDefinition(definition).second;
    }

    public static String getDefinitionStr(String definition) {
        return convertDefinition(definition).first;
    }

    public @interface VideoClarity {
    }
}
