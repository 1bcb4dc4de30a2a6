/*
 * Groups four effect choices (beauty, reshape, sticker and filter) into one preset. Its static
 * helpers build default beauty, reshape and filter settings from resource folders that are
 * resolved once, when the class loads.
 */
package com.ss.android.eyeu.camera.effect;

import com.ss.android.eyeu.camera.utils.FileUtils2;

public final class EffectPreset {
    public static String beautyDir;
    public static String reshapeDir;
    private static String filterDir;
    public BeautyConfig beauty;
    public ReshapeConfig reshape;
    public StickerItem sticker;
    public FilterItem filter;

    static {
        // Runs once at class load. If FileUtils2.initBaseDir has not succeeded by then, these
        // paths are null and stay null, and resolving them also creates the folders.
        beautyDir = FileUtils2.getUnzipDir("beauty", "Beauty_12");
        reshapeDir = FileUtils2.getUnzipDir("reshape", "FaceReshape_V2");
        filterDir = FileUtils2.getUnzipDir("filter", "");
    }

    public EffectPreset(BeautyConfig beauty, ReshapeConfig reshape, StickerItem sticker, FilterItem filter) {
        this.beauty = beauty;
        this.reshape = reshape;
        this.sticker = sticker;
        this.filter = filter;
    }

    public static BeautyConfig createDefaultBeauty() {
        return new BeautyConfig(beautyDir, 0.66f, 0.52f);
    }

    public static ReshapeConfig createDefaultReshape() {
        return new ReshapeConfig(reshapeDir, 0.48f);
    }

    public static FilterItem createDefaultFilter() {
        return new FilterItem(filterDir);
    }
}
