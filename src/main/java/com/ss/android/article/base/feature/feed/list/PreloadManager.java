/*
 * Holds a lazily created, process-wide PreloadManager whose shouldPreload flag is loaded from the
 * SP_DATA_PRELOAD_SETTINGS prefs.
 */
package com.ss.android.article.base.feature.feed.list;

import com.ss.android.article.base.utils.prefs.PrefsStore;
import com.ss.android.common.util.LazyValue;

import java.util.HashMap;

/**
 * 列表预加载开关
 */
public final class PreloadManager {
    public final static String[] ALL_TAGS = {"__all__"};

    private static LazyValue<PreloadManager> sInstance = new LazyValue<PreloadManager>() {
        @Override
        public PreloadManager create() { return new PreloadManager(); }
    };

    public static PreloadManager getInstance() { return sInstance.get(); }

    public final HashMap<String, ArticleListPresenter> pendingTargets = new HashMap<>();

    public boolean shouldPreload = true;

    private PreloadManager() {
        super();
        // The field's initial true is the default when no KEY_SHOULD_PRELOAD value is stored.
        shouldPreload = PrefsStore.getInstance().getPrefs("SP_DATA_PRELOAD_SETTINGS").getBoolean("KEY_SHOULD_PRELOAD", shouldPreload);
    }

    /**
     * Writes only to the prefs editor; the existing instance's shouldPreload keeps the value read
     * when it was created.
     */
    public static void setShouldPreload(boolean shouldPreload) { PrefsStore.getInstance().getEditor("SP_DATA_PRELOAD_SETTINGS").putBoolean("KEY_SHOULD_PRELOAD", shouldPreload); }
}
