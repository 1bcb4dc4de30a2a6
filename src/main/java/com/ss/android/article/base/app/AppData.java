/*
 * Holds the article app's process-wide settings and caches. Fields start at their declared
 * defaults, and loadSettings reads each from the preferences with that value as fallback before
 * applying the stored server-settings JSON. saveSettings writes them back, which saveNow does into
 * "app_setting" with apply. applySettings folds a server response into the A/B settings, the app
 * settings and the SERVER_KEYS JSON, and reports whether anything changed. The static helpers all
 * go through getInstance, which casts the registered AbstractAppData, so an AppData subclass must
 * be registered before any of them runs. Of the caches, only itemCache is locked by its users
 * here.
 */
package com.ss.android.article.base.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.newmedia.widget.SchemeRouteActivity;
import com.bytedance.common.utility.collection.ListenerList;
import com.ss.android.article.base.app.setting.AbSettings;
import com.ss.android.article.base.app.setting.AbSettings$$Impl;
import com.ss.android.article.base.app.setting.AppSettings;
import com.ss.android.article.base.app.setting.AppSettings$$Impl;
import com.ss.android.article.base.feature.app.browser.jsbridge.BrowserJsBridge;
import com.ss.android.article.base.feature.app.cache.ArticleCache;
import com.ss.android.article.base.feature.feed.presenter.ArticleQueryState;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.article.common.entity.digg.UserDiggState;
import com.ss.android.article.common.share.entry.EntryItem;
import com.ss.android.article.common.share.model.ShareListener;
import com.ss.android.cache.DbHelper;
import com.ss.android.common.AppInfoProvider;
import com.ss.android.common.app.BaseApplication;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.model.PendingRequest;
import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.newmedia.activity.browser.BrowserPageController;
import com.ss.android.newmedia.activity.report.ReportOption;
import com.ss.android.newmedia.jsbridge.JsBridge;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The article app's data and settings: the A/B and app settings objects, the feed's list states
 * and caches, and the switches the server sends, read from and saved to the "app_setting"
 * preferences. One instance per process, found through the registered ItemProvider.
 */
public abstract class AppData extends AbstractAppData implements ShareListener {
    /**
     * A feed list's cached state: the list and when it was loaded.
     */
    public static final class CacheEntry {
        /**
         * The list state kept for a key; created on demand by setLastRefreshTime, which fills only
         * time.
         */
        public ArticleQueryState state;
        public long time;
        // The newest time the list reached, its cached head and tail pages and their range
        public long maxTime;
        public List<CellRef> headData;
        public List<CellRef> tailData;
        public long beginTime;
        public long endTime;
    }

    /**
     * Told when the web page of an item's action panel dislikes or refreshes that item.
     */
    public interface PanelActionListener {
        void onPanelDislike(long cellRefId, boolean needDislikeTips);

        void onPanelRefresh(long cellRefId);
    }

    /**
     * Cap on listStates: setListState evicts the oldest entries once more than 20 are held.
     */
    private static final int LIST_STATE_MAX = 20;

    /**
     * Both settings objects are loaded, saved and updated alongside this class's own fields in
     * loadSettings, saveSettings and applySettings.
     */
    private final AbSettings abSettings = new AbSettings$$Impl();
    private final AppSettings appSettings = new AppSettings$$Impl();
    public final Context appContext;
    /**
     * Copied from the inherited versionCode, which the superclass constructor has set by the time
     * this runs.
     */
    public final int appVersion;

    // display and feed
    public int fontSize = 0;
    public int fontSizePref = 0;
    public int fontSizeIndex = 0;
    public int flowMode = 0;
    public int commentMode = 0;
    public int refreshMode = 0;
    public boolean backRefresh = false;
    /**
     * -1 is the default until a stored refresh_button_enabled replaces it.
     */
    public int refreshButtonEnabled = -1;
    public int refreshButtonMode = 0;
    public int layoutMode = 0;
    public int featureFlags = 0;
    public int videoOnTab = 0;
    public int infoStructureType = 0;
    public int sessionCount = 0;
    public boolean lazyLoadEnabled = false;
    public boolean searchEnabled = true;
    /**
     * The preload counts are not read from their own preference keys; they come only from the
     * server-settings JSON in applyServerSettings.
     */
    public int preloadCountMax = 10;
    public int preloadCountNormal = 5;
    public int preloadCountMin = 2;
    public int preloadCountEnabled = 0;
    public boolean showListDigg = false;
    public boolean lastReadSupported = true;
    public final Map<String, Boolean> showLastReadSettings = new HashMap<>();
    /**
     * Default kept unless the preferences hold category_tip_duration.
     */
    public int categoryTipDuration = 15;
    public boolean lastHasCategoryTip = false;
    public boolean silenceRefreshPending = false;
    /**
     * Seconds; canSilentRefresh multiplies it by 1000, and 0 lets a silent refresh through at
     * once.
     */
    public long silenceRefreshInterval = 0;
    public int showDislikeTip = 1;
    public int tryShowDislikeCount = 0;
    public boolean hasShownDislikeDialog = false;
    public long loadTimestamp = 0;
    public long lastCacheClearTime = 0;
    public int currentVersionCode;
    public long lastSyncEntryGroupListTime = 0;
    /**
     * Seconds; set from the server JSON key sync_interval_seconds.
     */
    public int syncIntervalSeconds = 3600;
    public long discoverLastRefreshTime = 0;
    public int discoverRefreshSeconds = 600;
    public Article currentFeedItem;

    // location
    public String localCityName = "";
    public String currentCityName = "";

    // push guide
    public int pushDlgShowCount = 0;
    public long pushDlgLastShowTime = 0;
    public int pushDlgMaxShowCount = 3;
    public int pushDlgIntervalDays = 7;
    public long permissionDlgLastShowTime = 0;
    public int permissionDlgIntervalDays = 7;
    public int pushGuideStyle = 0;
    public int showPushGuide = 0;
    public String pushInterestText = "";

    // video
    public boolean allowMobilePlay = false;
    public boolean allowPlayWithMobile = false;
    public int autoPlayMode = 0;
    public int videoAutoPlayMode = 0;
    public int videoAutoPlayEnabled = 0;
    public int continuePlayMode = 0;
    public int videoCellShowPlayCountEnabled = 0;
    public String preferredClarity = "";
    public boolean useTTEngine = false;
    public boolean useTTPlayer = false;
    public boolean ttPlayerIP = false;

    // ads and crash monitors
    public boolean refreshAdDisabled = false;
    public long refreshAdExpireSec = 0;
    public long refreshAdUpdateTime = 0;
    public int anrMonitorSwitch = 0;
    public int nativeCrashSwitch = 0;
    public int adBlocked = 0;

    // detail page
    public int largeImageButtonClicked = 0;
    public String jsActlogUrl = "";
    /**
     * Replaced as a whole by a new int array whenever the server JSON has temai_array; entries
     * that are not numbers become 0 through optInt.
     */
    public int[] temaiArray = new int[0];
    public int resizeWebViewEnabled = 0;
    /**
     * Set from the server key article_comment_max_text_length; 2000 stays until one arrives.
     */
    public int articleCommentMaxTextLength = 2000;
    public String articleCommentTooLongTips = "";
    public String commentHint = "";
    public int detailReportType = 0;
    public String detailReportText = "";
    public int essayReportType = 0;
    public String essayReportText = "";
    public Object pendingReportTarget;
    public String reportSource;
    public int enableWapReport = 0;
    public String activityFeedbackData = "";
    /**
     * Cleared whenever the raw activity_feedback_options text changes, so the parsed options are
     * never out of step with activityFeedbackData.
     */
    public List<ReportOption> activityFeedbackOptions;
    public String forumSettings = "";
    public int addressEditEnabled = 0;
    public boolean isWebViewCommonQueryEnable = false;
    public String webViewCommonQueryHostList = "";

    // account and login
    public boolean unloginFavorFirst = true;
    public boolean favorFirstUnlogin = true;
    public boolean showLoginTip = true;
    public int detailLoginStrategy = 0;
    public String loginDialogStrategy = "";
    public int quickLogin = 0;
    public int readWeixinName = 0;
    public int ssSyncAfterLogin = 0;
    public String registerPageTitle = "";
    public String registerButtonText = "";
    public String loginPageTitle = "";

    // develop and settings pages
    public boolean switchDomain = false;
    public boolean searchRecommend = false;
    public boolean searchRecommendCount = false;
    public int searchRecommendTextCount = 0;
    public String unusedText = "";


    // switches of other screens
    public int abTestCount = 0;
    public String discoverUrl = "";
    public boolean silenceRefresh = false;
    public int vivoMultiWindowState = -1;
    public String wendaSettings = "";
    public int loadImagePref = 0;
    public long liteCategoryRefresh = 0;
    public boolean inBackground = false;
    public int detailStyle = 0;
    public int detailTimeoutStrategy = 0;
    public String listUiOption = "";
    public int videoPreloadingSize = 0;
    public String mobileByTelecom = "";
    public boolean mobilePlayAllowed = false;
    public int videoDebugInfoLevel = 0;
    /**
     * Created in the constructor from the application context.
     */
    public final NetworkMonitor networkMonitor;
    public final Map<Long, EntryItem> entryItemCache = new HashMap<>();
    /** The digg state the user set on an item, by item id; it overrides a stale list copy. */
    public final Map<Long, UserDiggState> entryCache = new HashMap<>();
    /**
     * Only counted up by onFeedRequest and onFeedLoadMore.
     */
    private long feedRequestCount = 0;
    private long feedLoadMoreCount = 0;

    // caches
    public final Map<String, Article> itemCache = new LinkedHashMap<>();
    public final Map<String, Object> presenterCache = new HashMap<>();
    public final Map<String, CacheEntry> cacheEntries = new HashMap<>();
    /**
     * Holds copies made by saveListState; unlike listStates it has no size cap and is emptied only
     * by clearCaches.
     */
    public final Map<String, ArticleQueryState> detailListStates = new LinkedHashMap<>();
    /**
     * Insertion order doubles as recency because setListState removes a key before putting it
     * back.
     */
    private final Map<String, ArticleQueryState> listStates = new LinkedHashMap<>();
    /**
     * putCustomEntry stores a null value, so getCustomEntry returns null both for that and for an
     * unknown id.
     */
    private final Map<String, String> customEntries = new HashMap<>();
    private final Map<String, String> categoryTips = new HashMap<>();
    /**
     * Per category, the time in milliseconds before which getCategoryTip returns no tip.
     */
    private final Map<String, Long> categoryTipEntryTimes = new HashMap<>();
    /**
     * Group ids in insertion order; contains is a linear scan, and recordRemovedCell keeps out
     * duplicates.
     */
    private final List<Long> removedCellIds = new ArrayList<>();
    public final ListenerList<PanelActionListener> panelListeners = new ListenerList<>();
    /**
     * Weak so an attached activity can still be collected once it finishes.
     */
    private WeakReference<FragmentActivity> attachedActivity;

    /**
     * context and versionCode are inherited fields filled by the superclass constructor, which
     * must run first for appContext and appVersion to hold values.
     */
    public AppData(AppInfoProvider info, String imgDir, String wxAppId) {
        super(info, imgDir, wxAppId);
        this.appContext = context;
        this.currentVersionCode = info.getVersionCode();
        this.appVersion = versionCode;
        this.networkMonitor = new NetworkMonitor(appContext);
    }

    /**
     * Binds the data to the application: the settings are read from the preferences.
     */
    public final void attachApplication(BaseApplication app) {
        // Delegates to the inherited loadAndApplyPrefs.
        loadAndApplyPrefs(app);
    }

    /**
     * After the settings are read: the one-time start (logging, version) once the network is allowed.
     */
    public final void postInit() {
        // Delegates to the inherited initOnce with the application context.
        initOnce(appContext);
    }

    /**
     * The intent that opens the app's main screen.
     */
    public abstract Intent getMainIntent();

    @Override
    public boolean isHostReady() {
        // Reports the inherited initialized flag.
        return initialized;
    }

    /**
     * AppLog has its device id: the lifecycle dispatcher wakes the waiters of AppLog; the app data
     * itself has nothing more to do then.
     */
    @Override
    public void onAppLogReady() {
    }

    @Override
    public boolean handlesRedBadge(Activity activity) {
        return false;
    }

    /** The app's scheme router: the links of the app's own schemes (sslocal, snssdk) open through it. */
    @Override
    public Class<? extends SchemeRouteActivity> getPushReceiverClass() {
        return AdsAppActivity.class;
    }

    /** The app's database: the pending requests and actions the batch service sends. */
    @Override
    public DbHelper getDbHelper() {
        // The database helper is the ArticleCache instance for the application context.
        return ArticleCache.getInstance(appContext);
    }

    public static AppData getInstance() {
        // Casts the shared instance, so it throws ClassCastException if the registered
        // AbstractAppData is not an AppData; getInstance2, getInstance3, inst and
        // threadLocalInstance all return this same object.
        return (AppData) AbstractAppData.getInstance2();
    }

    public static AppData getInstance2() {
        return getInstance();
    }

    public static AppData getInstance3() {
        return getInstance();
    }

    public static AppData inst() {
        return getInstance();
    }

    public static AppData threadLocalInstance() {
        return getInstance();
    }

    /**
     * Whether the night theme is on.
     */
    public static boolean isGuardPassed() {
        // This and the four methods below all return DialogFactory.isNightMode(), so they always
        // agree.
        return DialogFactory.isNightMode();
    }

    public static boolean isNightMode() {
        return DialogFactory.isNightMode();
    }

    public static boolean isNightModeToggled() {
        return DialogFactory.isNightMode();
    }

    public static boolean isNightModeOnTmp() {
        return DialogFactory.isNightMode();
    }

    public static boolean isBlackModeTheme() {
        return DialogFactory.isNightMode();
    }

    public static boolean isDebugEnabled() {
        return Logger.debug();
    }

    public final AbSettings getAbSettings() {
        return abSettings;
    }

    public final AppSettings getAppSettings() {
        return appSettings;
    }

    /**
     * The cell-spacing and video getters return the same appSettings object as getAppSettings.
     */
    public final AppSettings getCellSpacingSettings() {
        return appSettings;
    }

    public final AppSettings getVideoSettings() {
        return appSettings;
    }

    @Override
    public void loadSettings(SharedPreferences pref) {
        // The superclass and both settings objects load first, then each field reads its key with
        // its current value as fallback, so a missing key keeps the default.
        super.loadSettings(pref);
        abSettings.loadData(pref);
        appSettings.loadData(pref);
        fontSize = pref.getInt("font_size", fontSize);
        // fontSizePref and fontSizeIndex mirror the loaded font size.
        fontSizePref = fontSize;
        fontSizeIndex = fontSize;
        flowMode = pref.getInt("load_image_choice", flowMode);
        commentMode = pref.getInt("list_comment", commentMode);
        refreshMode = pref.getInt("refresh_list_type", refreshMode);
        backRefresh = pref.getBoolean("back_refresh", backRefresh);
        refreshButtonEnabled = pref.getInt("refresh_button_enabled", refreshButtonEnabled);
        refreshButtonMode = pref.getInt("refresh_button_mode", refreshButtonMode);
        layoutMode = pref.getInt("layout_mode", layoutMode);
        featureFlags = pref.getInt("feature_flags", featureFlags);
        videoOnTab = pref.getInt("video_on_tab", videoOnTab);
        infoStructureType = pref.getInt("info_structure_type", infoStructureType);
        sessionCount = pref.getInt("session_count", sessionCount);
        lazyLoadEnabled = pref.getBoolean("lazy_load_enabled", lazyLoadEnabled);
        searchEnabled = pref.getBoolean("search_enabled", searchEnabled);
        preloadCountEnabled = pref.getInt("preload_count_enabled", preloadCountEnabled);
        categoryTipDuration = pref.getInt("category_tip_duration", categoryTipDuration);
        showDislikeTip = pref.getInt("show_dislike_tip", showDislikeTip);
        tryShowDislikeCount = pref.getInt("try_show_dislike_count", tryShowDislikeCount);
        hasShownDislikeDialog = pref.getBoolean("has_shown_dislike_dialog", hasShownDislikeDialog);
        lastSyncEntryGroupListTime = pref.getLong("last_sync_entry_group_list_time", lastSyncEntryGroupListTime);
        localCityName = pref.getString("local_city_name", localCityName);
        currentCityName = pref.getString("current_city_name", currentCityName);
        pushDlgShowCount = pref.getInt("push_dlg_show_count", pushDlgShowCount);
        pushDlgLastShowTime = pref.getLong("push_dlg_show_last", pushDlgLastShowTime);
        permissionDlgLastShowTime = pref.getLong("per_dlg_show_last", permissionDlgLastShowTime);
        allowMobilePlay = pref.getBoolean("allow_mobile_play", allowMobilePlay);
        autoPlayMode = pref.getInt("auto_play_mode", autoPlayMode);
        preferredClarity = pref.getString("preferred_clarity", preferredClarity);
        refreshAdDisabled = pref.getBoolean("refresh_ad_disabled", refreshAdDisabled);
        refreshAdExpireSec = pref.getLong("refresh_ad_expire_sec", refreshAdExpireSec);
        anrMonitorSwitch = pref.getInt("anr_monitor_switch", anrMonitorSwitch);
        nativeCrashSwitch = pref.getInt("native_crash_switch", nativeCrashSwitch);
        largeImageButtonClicked = pref.getInt("large_image_button_clicked", largeImageButtonClicked);
        unloginFavorFirst = pref.getBoolean("unlogin_favor_first", unloginFavorFirst);
        favorFirstUnlogin = pref.getBoolean("favor_first_unlogin", favorFirstUnlogin);
        showLoginTip = pref.getBoolean("show_login_tip", showLoginTip);
        lastCacheClearTime = pref.getLong("last_cache_clear_time", lastCacheClearTime);
        useTTEngine = pref.getBoolean("use_ttengine", useTTEngine);
        useTTPlayer = pref.getBoolean("use_ttplayer", useTTPlayer);
        ttPlayerIP = pref.getBoolean("ttplayer_ip", ttPlayerIP);
        searchRecommend = pref.getBoolean("search_recommend", searchRecommend);
        searchRecommendCount = pref.getBoolean("search_recommend_count", searchRecommendCount);
        searchRecommendTextCount = pref.getInt("search_recommend_text_count", searchRecommendTextCount);
        // Runs last so the stored server JSON sets the fields applyServerSettings owns after the
        // plain preference reads.
        readServerSettings(pref);
    }

    @Override
    public void saveSettings(SharedPreferences.Editor editor) {
        // Writes a subset of what loadSettings reads, with the server switches going out as one
        // JSON string.
        super.saveSettings(editor);
        abSettings.saveData(editor);
        appSettings.saveData(editor);
        editor.putInt("font_size", fontSize);
        editor.putInt("load_image_choice", flowMode);
        editor.putInt("list_comment", commentMode);
        editor.putInt("refresh_list_type", refreshMode);
        editor.putBoolean("back_refresh", backRefresh);
        editor.putInt("refresh_button_enabled", refreshButtonEnabled);
        editor.putInt("refresh_button_mode", refreshButtonMode);
        editor.putInt("layout_mode", layoutMode);
        editor.putInt("feature_flags", featureFlags);
        editor.putInt("video_on_tab", videoOnTab);
        editor.putInt("info_structure_type", infoStructureType);
        editor.putInt("session_count", sessionCount);
        editor.putBoolean("lazy_load_enabled", lazyLoadEnabled);
        editor.putBoolean("search_enabled", searchEnabled);
        editor.putInt("preload_count_enabled", preloadCountEnabled);
        editor.putInt("category_tip_duration", categoryTipDuration);
        editor.putInt("show_dislike_tip", showDislikeTip);
        editor.putInt("try_show_dislike_count", tryShowDislikeCount);
        editor.putBoolean("has_shown_dislike_dialog", hasShownDislikeDialog);
        editor.putLong("last_sync_entry_group_list_time", lastSyncEntryGroupListTime);
        editor.putString("local_city_name", localCityName);
        editor.putString("current_city_name", currentCityName);
        editor.putInt("push_dlg_show_count", pushDlgShowCount);
        editor.putLong("push_dlg_show_last", pushDlgLastShowTime);
        editor.putLong("per_dlg_show_last", permissionDlgLastShowTime);
        editor.putBoolean("allow_mobile_play", allowMobilePlay);
        editor.putInt("auto_play_mode", autoPlayMode);
        editor.putString("preferred_clarity", preferredClarity);
        editor.putBoolean("refresh_ad_disabled", refreshAdDisabled);
        editor.putLong("refresh_ad_expire_sec", refreshAdExpireSec);
        editor.putInt("anr_monitor_switch", anrMonitorSwitch);
        editor.putInt("native_crash_switch", nativeCrashSwitch);
        editor.putInt("large_image_button_clicked", largeImageButtonClicked);
        editor.putBoolean("unlogin_favor_first", unloginFavorFirst);
        editor.putBoolean("favor_first_unlogin", favorFirstUnlogin);
        editor.putBoolean("show_login_tip", showLoginTip);
        editor.putLong("last_cache_clear_time", lastCacheClearTime);
        // With serverSettings null the key is not written, so a previously stored JSON stays in
        // the preferences.
        if (serverSettings != null) {
            editor.putString("article_app_settings", serverSettings.toString());
        }
    }

    /**
     * The merged server JSON restricted to SERVER_KEYS plus whatever was stored before; null until
     * the first apply.
     */
    private JSONObject serverSettings;

    /**
     * The server's switches of this app, kept as the JSON the settings request gave.
     */
    private void readServerSettings(SharedPreferences pref) {
        // A missing or empty string leaves every server-owned field at its default; a parse
        // failure is swallowed with the same result.
        String json = pref.getString("article_app_settings", null);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            applyServerSettings(new JSONObject(json));
        } catch (Exception e) {
        }
    }

    /** The browser's bridge: a page's calls also change the browser page that shows it. */
    @Override
    public JsBridge createJsBridge(Context context) {
        // When the context is a BrowserPageController, the bridge also gets it as browserView.
        BrowserJsBridge bridge = new BrowserJsBridge(this, context);
        if (context instanceof BrowserPageController) {
            bridge.browserView = (BrowserPageController) context;
        }
        return bridge;
    }

    @Override
    public boolean applySettings(JSONObject data) {
        // Each update runs in its own if rather than being chained with ||, so the A/B settings,
        // the app settings and the server JSON are all updated even when an earlier one already
        // changed.
        boolean changed = super.applySettings(data);
        if (abSettings.tryUpdateAppSetting(data)) {
            changed = true;
        }
        if (appSettings.tryUpdateAppSetting(data)) {
            changed = true;
        }
        if (applyServerSettings(data)) {
            changed = true;
        }
        return changed;
    }

    /**
     * Takes this app's keys from the settings JSON; returns whether one changed.
     */
    private boolean applyServerSettings(JSONObject data) {
        // Starts from a copy of the previous JSON, so keys missing from data keep their old
        // values.
        JSONObject old = serverSettings != null ? serverSettings : new JSONObject();
        JSONObject merged = new JSONObject();
        try {
            for (Iterator<String> it = old.keys(); it.hasNext(); ) {
                String key = it.next();
                merged.put(key, old.get(key));
            }
        } catch (Exception e) {
        }
        boolean changed = false;
        for (String key : SERVER_KEYS) {
            Object value = data.opt(key);
            // Only SERVER_KEYS are taken, and only a present value that differs from the old one
            // marks a change: old {"quick_login":1} with data {"quick_login":2} stores 2 and
            // returns true, while data without quick_login keeps 1 and returns false.
            if (value != null && !value.equals(old.opt(key))) {
                try {
                    merged.put(key, value);
                } catch (Exception e) {
                }
                changed = true;
            }
        }
        // The merged JSON is stored even when nothing changed, and every field below is re-derived
        // from it with its current value as fallback.
        serverSettings = merged;
        preloadCountMax = merged.optInt("preload_count_max", preloadCountMax);
        preloadCountNormal = merged.optInt("preload_count_normal", preloadCountNormal);
        preloadCountMin = merged.optInt("preload_count_min", preloadCountMin);
        // Switches stored as ints become booleans by > 0, so 0 or a negative value turns them off.
        showListDigg = merged.optInt("show_list_digg", showListDigg ? 1 : 0) > 0;
        lastReadSupported = merged.optInt("show_last_read", lastReadSupported ? 1 : 0) > 0;
        silenceRefreshInterval = merged.optLong("silence_refresh_interval", silenceRefreshInterval);
        syncIntervalSeconds = merged.optInt("sync_interval_seconds", syncIntervalSeconds);
        discoverRefreshSeconds = merged.optInt("discover_refresh_seconds", discoverRefreshSeconds);
        pushDlgMaxShowCount = merged.optInt("push_dlg_max_show_count", pushDlgMaxShowCount);
        pushDlgIntervalDays = merged.optInt("push_dlg_interval_days", pushDlgIntervalDays);
        permissionDlgIntervalDays = merged.optInt("per_dlg_interval_days", permissionDlgIntervalDays);
        pushGuideStyle = merged.optInt("push_guide_style", pushGuideStyle);
        showPushGuide = merged.optInt("show_push_guide", showPushGuide);
        pushInterestText = merged.optString("push_interest_text", pushInterestText);
        videoAutoPlayEnabled = merged.optInt("video_auto_play_enabled", videoAutoPlayEnabled);
        videoAutoPlayMode = merged.optInt("video_auto_play_mode", videoAutoPlayMode);
        continuePlayMode = merged.optInt("continue_play_mode", continuePlayMode);
        videoCellShowPlayCountEnabled = merged.optInt("video_cell_show_play_count", videoCellShowPlayCountEnabled);
        adBlocked = merged.optInt("ad_blocked", adBlocked);
        jsActlogUrl = merged.optString("js_actlog_url", jsActlogUrl);
        resizeWebViewEnabled = merged.optInt("resize_webview_enabled", resizeWebViewEnabled);
        // An array of length 0 still replaces temaiArray with an empty array.
        JSONArray temai = merged.optJSONArray("temai_array");
        if (temai != null) {
            int[] array = new int[temai.length()];
            for (int i = 0; i < array.length; i++) {
                array[i] = temai.optInt(i);
            }
            temaiArray = array;
        }
        articleCommentMaxTextLength = merged.optInt("article_comment_max_text_length", articleCommentMaxTextLength);
        articleCommentTooLongTips = merged.optString("article_comment_too_long_tips", articleCommentTooLongTips);
        commentHint = merged.optString("comment_hint", commentHint);
        detailReportType = merged.optInt("detail_report_type", detailReportType);
        detailReportText = merged.optString("detail_report_text", detailReportText);
        essayReportType = merged.optInt("essay_report_type", essayReportType);
        essayReportText = merged.optString("essay_report_text", essayReportText);
        enableWapReport = merged.optInt("enable_wap_report", enableWapReport);
        // The parsed options are dropped only when the text really changed, which keeps a parsed
        // list across identical updates.
        String feedback = merged.optString("activity_feedback_options", activityFeedbackData);
        if (!TextUtils.equals(feedback, activityFeedbackData)) {
            activityFeedbackData = feedback;
            activityFeedbackOptions = null;
        }
        forumSettings = merged.optString("forum_settings", forumSettings);
        addressEditEnabled = merged.optInt("address_edit_enabled", addressEditEnabled);
        isWebViewCommonQueryEnable = merged.optInt("webview_common_query_enable", isWebViewCommonQueryEnable ? 1 : 0) > 0;
        webViewCommonQueryHostList = merged.optString("webview_common_query_host_list", webViewCommonQueryHostList);
        detailLoginStrategy = merged.optInt("detail_login_strategy", detailLoginStrategy);
        loginDialogStrategy = merged.optString("login_dialog_strategy", loginDialogStrategy);
        quickLogin = merged.optInt("quick_login", quickLogin);
        readWeixinName = merged.optInt("read_weixin_name", readWeixinName);
        ssSyncAfterLogin = merged.optInt("ss_sync_after_login", ssSyncAfterLogin);
        registerPageTitle = merged.optString("register_page_title", registerPageTitle);
        registerButtonText = merged.optString("register_button_text", registerButtonText);
        loginPageTitle = merged.optString("login_page_title", loginPageTitle);
        return changed;
    }

    /**
     * Only these keys are copied from server responses; some of them have no field and are read on
     * demand through serverSwitch and the getters below.
     */
    private static final String[] SERVER_KEYS = {
            "preload_count_max", "preload_count_normal", "preload_count_min", "show_list_digg",
            "show_last_read", "silence_refresh_interval", "sync_interval_seconds", "discover_refresh_seconds",
            "push_dlg_max_show_count", "push_dlg_interval_days", "per_dlg_interval_days", "push_guide_style",
            "show_push_guide", "push_interest_text", "video_auto_play_enabled", "video_auto_play_mode",
            "video_preloading_enabled",
            "app_download_enabled", "app_ad_enabled", "app_ad_download_enabled", "weixin_extended_object_enabled",
            "video_auto_rotate", "video_resume_last_position", "video_player_flag_off", "video_play_ipv6_enabled",
            "video_cache_proxy_enabled", "patch_video_hide_play_btn", "patch_ad_click_to_landing", "temai_url_list",
            "refresh_interval", "use_okhttp", "open_sdk_enabled", "jd_sdk_enabled",
            "continue_play_mode", "video_cell_show_play_count", "ad_blocked", "js_actlog_url",
            "resize_webview_enabled", "temai_array", "article_comment_max_text_length",
            "article_comment_too_long_tips", "comment_hint", "detail_report_type", "detail_report_text",
            "essay_report_type", "essay_report_text", "enable_wap_report", "activity_feedback_options",
            "forum_settings", "address_edit_enabled", "webview_common_query_enable",
            "webview_common_query_host_list", "detail_login_strategy", "login_dialog_strategy", "quick_login",
            "read_weixin_name", "ss_sync_after_login", "register_page_title", "register_button_text",
            "login_page_title"};

    /**
     * Saves the settings now (the preferences are written in the background).
     */
    private void saveNow() {
        // Without an application context nothing is written.
        if (appContext == null) {
            return;
        }
        SharedPreferences.Editor editor = appContext.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit();
        // Writes every saved setting, not only the one that changed.
        saveSettings(editor);
        editor.apply();
    }

    public final int getInfoStructureType() {
        return infoStructureType;
    }

    public final boolean isLazyLoadEnabled() {
        return lazyLoadEnabled;
    }

    public final boolean isSearchEnabled() {
        return searchEnabled;
    }

    public final boolean isPreloadCountEnabled() {
        // Stored as an int; any positive value enables it.
        return preloadCountEnabled > 0;
    }

    public final boolean shouldShowListDigg() {
        return showListDigg;
    }

    public final boolean isLastReadSupported() {
        return lastReadSupported;
    }

    public final boolean isResizeWebViewEnabled() {
        return resizeWebViewEnabled > 0;
    }

    public final boolean isAddressEditEnabled() {
        return addressEditEnabled > 0;
    }

    public final boolean isVideoAutoPlayEnabled() {
        return videoAutoPlayEnabled > 0;
    }

    public final boolean isAutoPlayEnabled() {
        // Needs the server switch on and an autoPlayMode other than 2; for example enabled 1 with
        // mode 2 gives false.
        return videoAutoPlayEnabled > 0 && autoPlayMode != 2;
    }

    /**
     * Whether the ad buttons follow their downloads' state (the app's download engine's listeners)
     * and Weixin name lookup are used (the server's switch).
     */
    public final boolean readWeixinName() {
        return readWeixinName > 0;
    }

    /**
     * Whether WeChat is installed, asked through the WeChat API of the app's id.
     */
    public final boolean isWxInstalled() {
        try {
            // Any Throwable from creating or asking the WeChat API counts as not installed.
            return createWxApi(appContext).isWXAppInstalled();
        } catch (Throwable t) {
            return false;
        }
    }

    public final String getCommentHint() {
        return commentHint;
    }

    public final int getPushGuideStyle() {
        return pushGuideStyle;
    }

    /**
     * The in-app push guide is shown when the server asks for it and push is not yet confirmed.
     */
    public final boolean needShowPushGuide() {
        // isPushConfirmed is inherited; setPushConfirmed in onPushEnabled turns the guide off.
        return showPushGuide > 0 && !isPushConfirmed();
    }

    public final void onPushEnabled() {
        setPushConfirmed(appContext, true);
    }

    /**
     * A silent refresh on start is allowed once the interval since the last pause has passed.
     */
    public final boolean canSilentRefresh() {
        long now = System.currentTimeMillis();
        // With a 600 s interval and a pause 300 s ago, 300000 < 600000 gives false; a
        // lastPauseTime of 0 or less always allows it.
        return lastPauseTime <= 0 || now - lastPauseTime >= silenceRefreshInterval * 1000L;
    }

    public final void setLargeImageButtonClicked(int count) {
        largeImageButtonClicked = count;
        // Persisted at once through saveNow.
        saveNow();
    }

    public final void resetLargeImageButtonClicked() {
        setLargeImageButtonClicked(0);
    }

    public final void onDetailPageFinished() {
        // Stamps the current wall-clock time in milliseconds.
        loadTimestamp = System.currentTimeMillis();
    }

    public final void attachActivity(FragmentActivity activity) {
        // Null clears the attached activity.
        attachedActivity = activity != null ? new WeakReference<>(activity) : null;
    }

    /**
     * Readies the login screen: the last activity asked for it is the one login returns to.
     */
    public final void prepareLogin() {
        // Only a resumed activity that is a FragmentActivity is attached; otherwise the previous
        // one stays.
        Activity activity = getResumedActivity();
        if (activity instanceof FragmentActivity) {
            attachActivity((FragmentActivity) activity);
        }
    }

    /**
     * The value a page script stored under key, or null.
     */
    public final String getJsValue(String key) {
        if (appContext == null || key == null) {
            return null;
        }
        // Reads the separate "js_values" preferences, not "app_setting".
        return appContext.getSharedPreferences("js_values", Context.MODE_PRIVATE).getString(key, null);
    }

    // item cache

    public final Article handleBridgeUrl(String key) {
        // Looks the key up in itemCache under its lock; a null key gives null.
        if (key == null) {
            return null;
        }
        synchronized (itemCache) {
            return itemCache.get(key);
        }
    }

    public final void putCustomEntry(String cellId) {
        if (cellId != null) {
            // A null cell id is ignored.
            customEntries.put(cellId, null);
        }
    }

    public final void setCustomEntry(String cellId, String cellKey) {
        if (cellId != null) {
            customEntries.put(cellId, cellKey);
        }
    }

    public final String getCustomEntry(String cellId) {
        return cellId != null ? customEntries.get(cellId) : null;
    }

    // list states

    private static String listKey(int listType, String category) {
        // Key shared by both state maps: listType 1 with category "news" gives "1|news", and a
        // null category gives "1|", the same as "".
        return listType + "|" + (category != null ? category : "");
    }

    public final void saveListState(ArticleQueryState state, int listType, String category) {
        if (state == null) {
            return;
        }
        // The items list is copied so later edits to the live list do not change the saved state;
        // the items themselves are shared.
        ArticleQueryState copy = new ArticleQueryState(state);
        copy.items = state.items != null ? new ArrayList<>(state.items) : null;
        copy.position = state.position;
        detailListStates.put(listKey(listType, category), copy);
    }

    public final ArticleQueryState loadListState(int listType, String category) {
        return detailListStates.get(listKey(listType, category));
    }

    public final void setListState(ArticleQueryState state, int listType, String category) {
        String key = listKey(listType, category);
        // Passing null removes the state for that list.
        if (state == null) {
            listStates.remove(key);
            return;
        }
        // Removing before putting moves the key to the end of the insertion order, so the loop
        // below evicts the least recently set: with 20 held, setting a 21st drops the first key.
        listStates.remove(key);
        listStates.put(key, state);
        while (listStates.size() > LIST_STATE_MAX) {
            listStates.remove(listStates.keySet().iterator().next());
        }
    }

    public final void putListData(ArticleQueryState state, int listType, String category) {
        // Same as setListState.
        setListState(state, listType, category);
    }

    public final ArticleQueryState getListState(int listType, String category) {
        return listStates.get(listKey(listType, category));
    }

    /**
     * The list a detail page was opened from: the saved detail state, else the list's own.
     */
    public final ArticleQueryState getQueryState(int listType, String category) {
        ArticleQueryState state = loadListState(listType, category);
        // The saved detail copy wins over the live list state when both exist.
        return state != null ? state : getListState(listType, category);
    }

    /**
     * Keeps the cells that hold their content (an article cell its article; an ad or other cell
     * holds its own model), and caches each article by its key.
     */
    public final List<CellRef> processArticles(List<CellRef> cells) {
        List<CellRef> result = new ArrayList<>();
        if (cells == null) {
            return result;
        }
        for (CellRef cell : cells) {
            // Dropped are null cells and article cells with no article; other cells without an
            // article are kept.
            if (cell == null || cell.article == null && cell.isArticleCell()) {
                continue;
            }
            // A cell without an article has no key and is added without touching the cache.
            String key = cell.article != null ? cell.article.getItemKey() : null;
            synchronized (itemCache) {
                Article cached = key != null ? itemCache.get(key) : null;
                // The first Article seen for a key wins: later cells are pointed at the cached
                // instance, so all cells share one object per key and a newer copy is discarded.
                if (cached != null) {
                    cell.article = cached;
                } else if (key != null) {
                    itemCache.put(key, cell.article);
                }
            }
            result.add(cell);
        }
        return result;
    }

    /**
     * Drops the cells the user removed before, then processes the rest.
     */
    public final List<CellRef> filterCellRefs(List<CellRef> cells) {
        List<CellRef> kept = new ArrayList<>();
        if (cells == null) {
            return kept;
        }
        for (CellRef cell : cells) {
            // Null cells are also dropped here before processArticles runs.
            if (cell != null && !removedCellIds.contains(cell.groupId)) {
                kept.add(cell);
            }
        }
        return processArticles(kept);
    }

    public final void recordRemovedCell(CellRef cell) {
        // Ids are kept without duplicates and never removed here.
        if (cell != null && !removedCellIds.contains(cell.groupId)) {
            removedCellIds.add(cell.groupId);
        }
    }

    public final void clearCacheEntries() {
        cacheEntries.clear();
    }

    // category tips

    public final boolean hasCategoryTip(String category) {
        // Passes updateEntryTimes false, so checking for a tip never changes the stored time.
        return !TextUtils.isEmpty(getCategoryTip(category, false, false, false));
    }

    /**
     * The category's tip, unless it was shown and its time has not run out.
     */
    public final String getCategoryTip(String category, boolean inMainTab, boolean updateEntryTimes, boolean requery) {
        if (category == null) {
            return null;
        }
        String tip = categoryTips.get(category);
        if (TextUtils.isEmpty(tip)) {
            return null;
        }
        Long until = categoryTipEntryTimes.get(category);
        long now = System.currentTimeMillis();
        // A stored time still in the future hides the tip: clearEntryTimes(c, now + 15000) hides
        // c's tip for 15 s.
        if (until != null && now < until) {
            return null;
        }
        if (updateEntryTimes) {
            // Overwrites the stored time with now, which the next call compares against.
            categoryTipEntryTimes.put(category, now);
        }
        return tip;
    }

    public final void clearEntryTimes(String category, long until) {
        if (category != null) {
            // Sets the time before which the category's tip stays hidden.
            categoryTipEntryTimes.put(category, until);
        }
    }

    // panel actions

    public final void sendItemEvent(long itemId, String category, boolean dislike, boolean needDislikeTips) {
        // Each listener gets either onPanelDislike or onPanelRefresh for the item.
        for (PanelActionListener listener : panelListeners) {
            if (dislike) {
                listener.onPanelDislike(itemId, needDislikeTips);
            } else {
                listener.onPanelRefresh(itemId);
            }
        }
    }

    // report and feedback options

    /**
     * Parses the feedback options: the same {type, text} array as the report options.
     */
    public static void parseFeedbackOptions(String json, List<ReportOption> out) {
        // Uses the inherited report-options parser.
        parseReportOptions(json, out);
    }

    // switches

    private boolean serverSwitch(String key, boolean def) {
        // A missing JSON, or a missing key, gives def; otherwise any value above 0 is true:
        // {"app_ad_enabled":0} gives false and an absent key gives true.
        return serverSettings != null ? serverSettings.optInt(key, def ? 1 : 0) > 0 : def;
    }

    public final boolean isAppDownloadEnabled() {
        return serverSwitch("app_download_enabled", true);
    }

    public final boolean isAppAdEnabled() {
        return serverSwitch("app_ad_enabled", true);
    }

    public final boolean isAppAdDownloadEnabled() {
        return serverSwitch("app_ad_download_enabled", true);
    }

    public final boolean isTaobaoSdkEnabled() {
        // The negation of the inherited isTaobaoSdkDisabled.
        return !isTaobaoSdkDisabled();
    }

    @Override
    public final boolean isExtendedObjectEnabled() {
        return serverSwitch("weixin_extended_object_enabled", false);
    }

    public final boolean isLastReadEnabled() {
        // Needs both the server flag show_last_read and the A/B setting.
        return isLastReadSupported() && abSettings.isFeedShowLastReadDocker();
    }

    public final boolean isVideoAutoRotate() {
        return serverSwitch("video_auto_rotate", true);
    }

    public final boolean isResumeLastPositionEnabled() {
        return serverSwitch("video_resume_last_position", true);
    }

    public final boolean isVideoPlayerFlagOff() {
        return serverSwitch("video_player_flag_off", false);
    }

    public final boolean isVideoPlayIpv6Enabled() {
        return serverSwitch("video_play_ipv6_enabled", false);
    }

    public final boolean isPreloadingEnabled() {
        return serverSwitch("video_preloading_enabled", false);
    }

    public final boolean isVideoCacheProxyEnabled() {
        return serverSwitch("video_cache_proxy_enabled", false);
    }

    public final boolean isPatchVideoHidePlayBtn() {
        return serverSwitch("patch_video_hide_play_btn", false);
    }

    public final boolean isPatchAdClickToLanding() {
        return serverSwitch("patch_ad_click_to_landing", false);
    }

    /**
     * Whether the video plays through the TT engine (the develop screen's switch).
     */
    public final boolean dismissGeoDialog() {
        return useTTEngine;
    }

    /**
     * Whether the own video player is used (the develop screen's switch).
     */
    public final boolean getWebView() {
        return useTTPlayer;
    }

    /**
     * Whether the own player connects by IP (the develop screen's switch).
     */
    public final boolean getActivity() {
        return ttPlayerIP;
    }

    public final void setVivoMultiWindowState(int state) {
        vivoMultiWindowState = state;
        saveNow();
    }

    public final AbSettings getAppLogSettings() {
        return abSettings;
    }

    public final AppInfoProvider getAppInfo() {
        return appInfoProvider;
    }

    public final AppInfoProvider getContextProvider() {
        return appInfoProvider;
    }

    public final Activity getCurrentActivity() {
        // Null once the inherited activity reference is empty or cleared.
        return currentActivityRef != null ? currentActivityRef.get() : null;
    }

    public final String getCommentHintText() {
        return commentHint;
    }

    public final String getTemaiUrlList() {
        // An empty string when no settings or no temai_url_list has arrived.
        return serverSettings != null ? serverSettings.optString("temai_url_list", "") : "";
    }

    /**
     * The time the app was first installed.
     */
    public final long getArchitectureFlags() {
        try {
            // Returns PackageInfo.firstInstallTime in milliseconds, and 0 if the package lookup
            // throws.
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * The feed's automatic refresh interval, in milliseconds.
     */
    public final long getRefreshInterval() {
        // Seconds from the server turned into milliseconds: the default 3600 gives 3,600,000.
        return (serverSettings != null ? serverSettings.optLong("refresh_interval", 3600) : 3600) * 1000L;
    }

    public final void onFeedRequest() {
        feedRequestCount++;
    }

    public final void onFeedLoadMore() {
        feedLoadMoreCount++;
    }

    /**
     * The interests the push guide shows come with the settings; nothing to fetch when they are known.
     */
    public final void fetchPushInterest() {
        // Only fills an empty text, and only from the server JSON's push_interest_text.
        if (TextUtils.isEmpty(pushInterestText) && serverSettings != null) {
            pushInterestText = serverSettings.optString("push_interest_text", "");
        }
    }

    /**
     * A request a cell made (a digg, a favorite, ...) is handed to the database, which sends it later.
     */
    public final void addPendingRequest(PendingRequest request) {
        if (request != null) {
            // A null request is ignored; otherwise it goes to the inherited notifyItemChanged.
            notifyItemChanged(request);
        }
    }

    public final void updateEntryCache(long id, boolean hasComments, int diggCount, int commentCount) {
        // Only the new-tip flag is set; an id not in entryItemCache is a no-op.
        EntryItem item = entryItemCache.get(id);
        if (item != null) {
            item.mShowNewTip = hasComments;
        }
    }

    /**
     * Starts crash logging for the process.
     */
    public final void initCrashLogging() {
        // Delegates to the inherited initLogging with the application context.
        initLogging(appContext);
    }

    // statics the pages ask

    public static boolean refreshAdDisable() {
        return getInstance().refreshAdDisabled;
    }

    /**
     * Whether the cached refresh ad has expired; an expired one is dropped.
     */
    public static boolean refreshAdExpireSec() {
        AppData appData = getInstance();
        long expire = appData.refreshAdExpireSec;
        // A non-positive expiry, or no recorded update time, never counts as expired.
        if (expire <= 0 || appData.refreshAdUpdateTime <= 0) {
            return false;
        }
        // With an expiry of 300 s and an update 400 s ago, 400000 > 300000 gives true; the update
        // time is then reset to 0, so later calls return false until it is set again.
        boolean expired = System.currentTimeMillis() - appData.refreshAdUpdateTime > expire * 1000L;
        if (expired) {
            appData.refreshAdUpdateTime = 0;
        }
        return expired;
    }

    public static boolean isAdBlocked() {
        return getInstance().adBlocked > 0;
    }

    public static long getDetailReportType() {
        // Returns syncIntervalSeconds in milliseconds: 3600 gives 3,600,000.
        return getInstance().syncIntervalSeconds * 1000L;
    }

    public static void resetCaches() {
        AppData appData = getInstance();
        // Clears cacheEntries and presenterCache; itemCache and the list states are untouched.
        appData.cacheEntries.clear();
        appData.presenterCache.clear();
    }

    public static void clearCaches() {
        AppData appData = getInstance();
        // itemCache is cleared under its own lock, as its other users expect; listStates is not
        // cleared.
        synchronized (appData.itemCache) {
            appData.itemCache.clear();
        }
        resetCaches();
        appData.detailListStates.clear();
    }

    private static long lastExitTime;
    private static long lastUserProfileTime;

    public static void recordExitTime() {
        // Both static timestamps are only written in the code shown.
        lastExitTime = System.currentTimeMillis();
    }

    public static void onUserProfileOpened() {
        lastUserProfileTime = System.currentTimeMillis();
    }

    public static boolean checkAbstractState() {
        // True when the server's video auto-play switch is positive.
        return getInstance().videoAutoPlayEnabled > 0;
    }

    /**
     * When the network type was last seen: the network monitor's last change.
     */
    public static long getLastApnTime() {
        // Returns the inherited lastPauseTime.
        return getInstance().lastPauseTime;
    }

    public static int getUseOkHttp() {
        AppData appData = getInstance();
        // Defaults to 1 when no settings or no use_okhttp key exist.
        return appData.serverSettings != null ? appData.serverSettings.optInt("use_okhttp", 1) : 1;
    }

    public static boolean isOpenSdkEnabled() {
        return getInstance().serverSwitch("open_sdk_enabled", false);
    }

    public static boolean isJdSdkEnabled() {
        return getInstance().serverSwitch("jd_sdk_enabled", false);
    }

    public static void onTaobaoCommodity() {
        // These three log the "commodity" event with only the label differing.
        EventLogger.onEvent(getInstance().appContext, "commodity", "taobao");
    }

    public static void onJingdongCommodity() {
        EventLogger.onEvent(getInstance().appContext, "commodity", "jingdong");
    }

    public static void onKeplerCommodity() {
        EventLogger.onEvent(getInstance().appContext, "commodity", "kepler");
    }

    /**
     * Logs that a subject (a topic page) was opened from an item.
     */
    public static void reportSubjectEvent(long docId, long subjectId, long itemId, int aggrType) {
        JSONObject extra = new JSONObject();
        // A failing put is swallowed, and the event is still logged with whatever extra was built.
        try {
            extra.put("item_id", itemId);
            extra.put("aggr_type", aggrType);
            extra.put("subject_id", subjectId);
        } catch (Exception e) {
        }
        // docId goes as the event value and 0 as the extra value.
        EventLogger.onEvent(getInstance().appContext, "detail", "enter_subject", docId, 0L, extra);
    }

    /** Records when the list under the key was last refreshed. */
    public final void setLastRefreshTime(String key, long time) {
        CacheEntry entry = cacheEntries.get(key);
        // Creates the entry on first use; its other fields stay at their defaults.
        if (entry == null) {
            entry = new CacheEntry();
            cacheEntries.put(key, entry);
        }
        entry.time = time;
    }

    /** The account changed (login, logout, refresh): posted on the event bus as typeAccountRefresh. */
    @Override
    public void onAccountRefresh(boolean success, int code) {
        // Posts with typeAccountRefresh as both type and first argument, followed by the boxed
        // success flag and code.
        com.ss.android.common.bus.EventBus.post(typeAccountRefresh, typeAccountRefresh, Boolean.valueOf(success), Integer.valueOf(code));
    }

    /** An update check ended; its answer is read when the hint is shown (checkUpdateAndHint), as the app's dispatcher does. */
    @Override
    public void onUpdateFinished() {
    }

    /** The app's settings store ("app_setting"), the one NewMediaApplication.getAppPreferences hands out. */
    public static SharedPreferences getAppPreferences(Context context) {
        // Context.MODE_PRIVATE store under the same name saveNow writes to.
        return context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
    }

    /**
     * The JS bundled in the assets (android.js.dat), whose version JsResourceManager compares with
     * its copy on disk. A choice (no file names it): the build gives that version as the
     * application's meta-data JS_VERSION_CODE.
     */
    public final BundledJs getVideoCellShowPlayCountEnabled() {
        // A new BundledJs is built on each call; it holds only the application context.
        return new BundledJs(appContext);
    }

    public static final class BundledJs {
        private final Context context;

        BundledJs(Context context) {
            this.context = context;
        }

        public int getJsVersion() {
            // Reads the application's JS_VERSION_CODE meta-data as an int through
            // AppHelpers.getMetaInt.
            return com.ss.android.common.util.AppHelpers.getMetaInt(context, "JS_VERSION_CODE");
        }
    }

    /** Images load on any network again (2 kept them to Wi-Fi): the reader allowed them in a detail page's prompt. */
    public final void enableLoadImageFlow() {
        // Sets loadImagePref to 0; no save is triggered here.
        loadImagePref = 0;
    }
}
