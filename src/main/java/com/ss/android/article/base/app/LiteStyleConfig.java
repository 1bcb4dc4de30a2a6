/*
 * Lazily created singleton that opens the sp_lite_style_config preferences on the first
 * getInstance call. Its static style queries return fixed values (no night mode, title bar color
 * -1, status bar style 0, font size 37) without reading those preferences.
 */
package com.ss.android.article.base.app;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.ss.android.common.app.BaseApplication;
import com.ss.android.common.util.LazyValue;

import java.lang.ref.WeakReference;

public final class LiteStyleConfig {
    private static final LazyValue<LiteStyleConfig> instanceHolder = new LazyValue<LiteStyleConfig>() {
        @Override
        public final LiteStyleConfig create() {
            return new LiteStyleConfig();
        }
    };
    /**
     * Held weakly so a registered listener can still be collected; clearListener replaces it with
     * an empty reference rather than null.
     */
    static WeakReference<StyleListener> styleListener;
    SharedPreferences prefs;

    static final class StyleColors {
        public static final int ACCENT_COLOR = Color.parseColor("#c34943");
    }

    public interface StyleListener {
        void onStyleChanged();
    }

    public static boolean isNightMode() {
        return false;
    }

    public static int getTitleBarColor() {
        return -1;
    }

    public static int getStatusBarStyle() {
        return 0;
    }

    public static int getFontSize() {
        return 37;
    }

    public static void clearListener() {
        styleListener = new WeakReference<>(null);
    }

    public static LiteStyleConfig getInstance() {
        return instanceHolder.get();
    }

    private LiteStyleConfig() {
        this.prefs = BaseApplication.getInstance().getSharedPreferences("sp_lite_style_config", 0);
    }
}
