/*
 * Keeps the app-wide settings state. loadSettings fills the fields from the "app_setting"
 * preferences, applySettings merges server settings into them, saveSettings writes them back, and
 * sendUserSettings uploads the user's choices. Server work runs in task objects that reply through
 * handler2 on the main looper, and handleMsg turns each reply into field updates and saves.
 * Activity callbacks track the resumed screen and the time in the foreground; the first pause
 * after a dirty load persists settings. A static network gate, resolved once per process, decides
 * whether initOnce may run.
 */
package com.ss.android.newmedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.MiscHelpers;
import com.bytedance.article.common.action.AppStartTracker;
import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.plugin.interfaces.pushmanager.PushSettingManager;
import com.bytedance.common.plugin.interfaces.pushmanager.client.SsRedbadgeManager;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.ListenerList;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.utility.compat.EditorCompat;
import com.bytedance.common.utility.concurrent.TaskExecutor;
import com.bytedance.frameworks.base.service.ServiceManager;
import com.bytedance.frameworks.base.service.ServiceProvider;
import com.ss.android.AccountCallbacks;
import com.ss.android.AppInfo;
import com.ss.android.cache.DbHelper;
import com.ss.android.common.AppInfoProvider;
import com.ss.android.common.app.ActivityHooks;
import com.ss.android.common.app.BaseActivity;
import com.ss.android.common.app.BaseApplication;
import com.ss.android.common.app.WebViewTweaks;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.AppLogManager;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.BoundedIdCache;
import com.bytedance.common.plugin.interfaces.pushmanager.setting.PushMultiProcessSharedProvider;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.deviceregister.prefs.DeviceRegisterPrefs;
import com.ss.android.messagebus.EventBus;
import com.ss.android.model.FeedItem;
import com.ss.android.model.PendingRequest;
import com.ss.android.newmedia.task.SendSettingsTask;
import com.ss.android.newmedia.task.SettingsFetchTask;
import com.ss.android.newmedia.task.WhiteListFetchTask;
import com.ss.android.newmedia.widget.InputMethodLeakFixer;
import com.ss.android.dialog.DialogFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AppDataBase implements WeakHandler.MessageCallback, AppInfo,
        com.ss.android.newmedia.config.WebViewConfig, ActivityHooks.ActivityListener, AppLog.ConfigUpdateListener, AppLog.SessionHook {
    /**
     * Filled lazily by getInstance from the registered ItemProvider. It is a plain static, read
     * and written without a lock.
     */
    public static AppDataBase instance;
    /**
     * Set by setNetworkFlagOverride. When true, the first isNetworkAllowed call reads the user's
     * stored choice instead of allowing network outright.
     */
    private static boolean networkAllowed = false;
    /**
     * -1 until isNetworkAllowed resolves it, then 1 for allowed and 0 for not. It is changed only
     * inside the two synchronized static methods, which share the class lock.
     */
    private static int allowNetworkState = -1;
    private boolean closeActivePushAlert;
    private long sendBrowserInfoInterval;
    private long lastSendBrowserInfoTime;
    private boolean lastSendBrowserInfoSuccess;
    private String lastSendBrowserInfoMd5;
    private long firstLocalActivateTime;
    private String downloadWhiteListFileUrl;
    private String downloadWhiteListFileMd5;
    private String downloadWhiteListFileStr;
    private long downloadWhiteListFileTime;
    /**
     * The last reply from a settings fetch. getSettings exposes its appSettings, and the field
     * stays null until a Result arrives.
     */
    private SettingsFetchTask.Result settingsResult;
    private volatile int applogRecoverySwitch;
    private volatile int androidHotfixSwitch;
    private SharedPreferences appSettingPrefs;
    public volatile int retryHtmlLoadSwitch;
    /**
     * A weak reference, so a finished screen can still be collected. It is cleared on every pause.
     */
    public WeakReference<Activity> currentActivityRef;
    public volatile long activityResumeTime;
    public long clearCacheTime;
    public final Context context;
    public final AppInfoProvider appInfoProvider;
    public List<String> downloadWhiteList;
    protected int hintVersionDelayDays;
    public boolean initialized;
    protected int lastHintVersion;
    protected long lastHintTime;
    public int lastVersionCode;
    public int maxNotifyCount;
    protected long preDownloadDelaySecond;
    protected int preDownloadDelayDays;
    protected int preDownloadVersion;
    protected long preDownloadStartTime;
    public int notifyFreshPeriod;
    public BoundedIdCache notifyMessageIds;
    /**
     * Every listener is called by finishLogin.
     */
    public ListenerList<RefreshListener> listeners;
    /**
     * Keys changed locally since the last upload. collectSettings reads them for a partial sync,
     * and sendUserSettings empties the set.
     */
    public final Set<String> pendingSettingKeys;
    /**
     * Rebuilt for each upload; addSettingItem writes into it while collectSettings runs.
     */
    private JSONObject settingsJson;
    private Object settingsLock;
    public boolean allowHtmlVideo;
    /**
     * Set when loadSettings has fixed a value that must be stored. onActivityPaused saves and then
     * clears it.
     */
    public boolean needsSettingsSave;
    public long sendInstallAppsInterval;
    public long sendRecentAppsInterval;
    public boolean shareWhenFavor;
    public boolean shareWhenFavorShowed;
    private long socialAddFriendTime;
    /**
     * True once loadSettings has read lastVersionCode. From then on, reportVersionChange uses the
     * field instead of reading preferences.
     */
    public boolean settingsLoaded;
    private boolean defaultSettingLoaded;
    /**
     * Foreground seconds summed by onActivityPaused. sessionSeconds receives the same increments.
     */
    public long totalForegroundSeconds;
    public long sessionSeconds;
    /**
     * Wall-clock time of the last pause, in milliseconds.
     */
    public volatile long lastPauseTime;
    public int forceJsPermission;
    public int keepNotifyCount;
    public final int versionCode;
    public int videoStatisticsFlag;
    public int videoPlayRetryInterval;
    public int videoPlayRetryPolicy;
    /** The server's delay before a web page still loading is retried (WebViewConfig); 0: the default. */
    public int webViewRetryDelaySeconds;
    public long wapLoadTimeLimitWifi;
    public long wapLoadTimeLimitMobile;
    public int monitorImageFrescoSwitch;
    private int locationGaodeAsynchronousSwitch;
    public String lastLoginMobile;
    public String mobileRegexAndroid;
    public int accessedContactConfirmed;
    /**
     * Bound to the main looper with this object as its callback, so every reply from the fetch,
     * upload and white-list tasks, and the start message from checkAppTrack, is handled in
     * handleMsg on the main thread.
     */
    public WeakHandler handler2;
    /**
     * JSON text of tracking urls. getAdTrackUrls parses it once and then sets it to null.
     */
    String adTrackUrlList;
    /**
     * Time the last fetch Result arrived. fetchSettings waits an hour from this.
     */
    private long lastConfigUpdateTime;
    /**
     * Time of the last fetch attempt. fetchSettings waits two minutes from this.
     */
    private long lastActivityCheckTime;
    /**
     * Prefixes matched by isInterceptUrl, rebuilt from interceptUrlsJson whenever that text
     * changes.
     */
    private List<String> interceptUrls;
    /**
     * True while a WhiteListFetchTask runs; messages 106 and 107 clear it.
     */
    private boolean downloadWhiteListRequesting;
    /**
     * Keywords for isDownloadWhiteListed, parsed by dismissGeoDialog from the downloaded file
     * string.
     */
    private List<String> downloadWhiteListCache;
    /**
     * The JSON text behind interceptUrls. applySettings compares it to detect changes, and
     * saveSettings stores it as it is.
     */
    private String interceptUrlsJson;
    /**
     * The JSON text behind downloadWhiteList, compared and stored in the same way as
     * interceptUrlsJson.
     */
    private String downloadWhiteListJson;
    private int forceNoHwAcceleration;
    private int tweakWebviewBug;
    private int tweakWebviewDeviceMotion;
    private int tweakWebviewDrawingCache;
    protected int unifyApiUseragent;
    private String recommend;
    private boolean reportSendHtml;
    private String shareTemplates;
    private int allowBrowserInfo;
    private boolean hasAgreeProtocol;
    private int allowUmsocial;
    private int allowInsideDownloadManager;
    private int allowLauncherAds;
    private int fixImmMemoryLeak;
    private int taobaoSdkDisable;
    private String taobaoSdkTags;
    private long taobaoSdkRefreshInterval;
    private int useWeiboSdk;
    private boolean hasSetGetuiAlias;
    private boolean appShortcutShowed;
    private int videoDiagnosisFlag;
    private boolean pluginAvailableFlag;
    private int showVideoSeekbar;
    private boolean trackingStarted;
    private int notifyPlatformExpiredPeriod;
    private int hijackInterceptEnable;
    private long hijackInterceptRefreshInterval;
    /**
     * True while an upload is in flight; sendUserSettings starts nothing while it is set.
     */
    private boolean settingsSyncing;
    private String litePluginCheckUrl;

    public static final class SettingsEvent {
    }

    public interface RefreshListener {
        void refresh();
    }

    @Override
    public void refreshItem(FeedItem feedItem) {
    }

    /**
     * Every field gets its default before anything is loaded, so a method that reads a field
     * before loadSettings sees these values. loadSettings uses most of the same values as its
     * preference defaults, so a missing key and a fresh instance agree.
     */
    public AppDataBase(AppInfoProvider appInfoProvider) {
        this.totalForegroundSeconds = 0;
        this.sessionSeconds = 0;
        this.activityResumeTime = 0;
        this.lastPauseTime = 0;
        this.settingsLock = new Object();
        this.initialized = false;
        this.needsSettingsSave = false;
        this.trackingStarted = false;
        this.pendingSettingKeys = new HashSet<>();
        this.settingsJson = new JSONObject();
        this.settingsSyncing = false;
        this.notifyMessageIds = new BoundedIdCache(10);
        this.listeners = new ListenerList<>();
        this.lastConfigUpdateTime = 0;
        this.lastActivityCheckTime = 0;
        this.interceptUrls = new ArrayList<>();
        this.downloadWhiteList = new ArrayList<>();
        this.downloadWhiteListRequesting = false;
        this.downloadWhiteListCache = new ArrayList<>();
        this.defaultSettingLoaded = false;
        this.keepNotifyCount = 0;
        this.maxNotifyCount = 0;
        this.notifyFreshPeriod = 0;
        this.interceptUrlsJson = "";
        this.downloadWhiteListJson = "";
        this.forceJsPermission = -1;
        this.allowHtmlVideo = true;
        this.forceNoHwAcceleration = 0;
        this.tweakWebviewBug = -1;
        this.tweakWebviewDeviceMotion = -1;
        this.tweakWebviewDrawingCache = -1;
        this.unifyApiUseragent = -1;
        this.clearCacheTime = 0;
        this.recommend = "";
        this.lastVersionCode = 0;
        this.shareWhenFavor = false;
        this.shareWhenFavorShowed = false;
        this.appShortcutShowed = false;
        this.shareTemplates = "";
        this.reportSendHtml = true;
        this.allowBrowserInfo = 0;
        this.hasAgreeProtocol = false;
        this.allowUmsocial = 1;
        this.allowInsideDownloadManager = 1;
        this.allowLauncherAds = 1;
        this.fixImmMemoryLeak = -1;
        this.taobaoSdkDisable = 1;
        this.taobaoSdkTags = "";
        // 360 * 60, the same default that loadSettings uses.
        this.taobaoSdkRefreshInterval = 360 * 60;
        this.wapLoadTimeLimitWifi = -1;
        this.wapLoadTimeLimitMobile = -1;
        this.useWeiboSdk = 1;
        this.hasSetGetuiAlias = false;
        this.videoStatisticsFlag = 0;
        this.videoPlayRetryInterval = 15;
        this.videoPlayRetryPolicy = 1;
        this.showVideoSeekbar = 1;
        this.videoDiagnosisFlag = 1;
        this.pluginAvailableFlag = true;
        this.monitorImageFrescoSwitch = 1;
        this.locationGaodeAsynchronousSwitch = 1;
        this.lastLoginMobile = "";
        this.mobileRegexAndroid = "[['^(\\\\+86)?(1\\\\d{10})$', '$2']]";
        this.accessedContactConfirmed = 1;
        this.notifyPlatformExpiredPeriod = 5;
        this.hijackInterceptEnable = 1;
        this.hijackInterceptRefreshInterval = 43200;
        this.litePluginCheckUrl = "";
        // Created before the provider is read, so the handler exists even when no provider was
        // given.
        this.handler2 = new WeakHandler(Looper.getMainLooper(), this);
        this.appInfoProvider = appInfoProvider;
        // Without a provider, versionCode is 1 and context is null. Methods that use the context
        // then fail.
        this.versionCode = this.appInfoProvider != null ? this.appInfoProvider.getVersionCode() : 1;
        this.context = this.appInfoProvider != null ? this.appInfoProvider.getContext() : null;
        // Registering in the constructor exposes this instance before subclass constructors
        // finish.
        ServiceProvider.register(AppInfo.class, this);
        ServiceProvider.register(com.ss.android.newmedia.config.WebViewConfig.class, this);
    }

    @Override
    public int getRetryDelaySeconds() {
        return this.webViewRetryDelaySeconds;
    }

    /**
     * Lazily resolves the singleton from the registered ItemProvider. It throws if none is
     * registered, and it is not synchronized.
     */
    public static AppDataBase getInstance() {
        if (instance == null) {
            ItemProvider itemProvider = ServiceProvider.getService(ItemProvider.class);
            if (itemProvider == null) {
                throw new IllegalStateException("MediaAppData not init");
            }
            // The result is cached, so later calls skip the lookup even if another provider is
            // registered afterwards.
            instance = itemProvider.get();
        }
        return instance;
    }

    /**
     * Throws when constructed without a provider. Most methods reach this or the nullable context
     * indirectly.
     */
    public final AppInfoProvider getAppContext() {
        if (this.appInfoProvider == null) {
            Logger.log("AppData", "appContxt not init");
            throw new IllegalStateException("appContxt not init");
        }
        return this.appInfoProvider;
    }

    /**
     * Nothing runs until network use is allowed. After that, later calls only record the version
     * code.
     */
    public void initOnce(Context context) {
        // The network check comes first, so with network denied neither the first setup nor the
        // version update runs.
        if (isNetworkAllowed(context)) {
            if (this.initialized) {
                saveVersionCode(context);
                return;
            }
            // Logging is initialised before saveVersionCode, because that method reports activity
            // through AppLog.
            initLogging(context);
            saveVersionCode(context);
            AppStatsTracker.start();
            // Set only after every step above has returned. An exception leaves it false, so the
            // next call runs the full setup again.
            this.initialized = true;
        }
    }

    public void saveVersionCode(Context context) {
        // Only activity contexts report activity and record a version change.
        if (context instanceof Activity) {
            AppLog.reportActive(context);
            int versionCode = this.appInfoProvider.getVersionCode();
            // lastVersionCode is 0 until loadSettings runs, so an early call writes the code even
            // when it has not changed.
            if (versionCode != this.lastVersionCode) {
                // Only the stored value changes. The lastVersionCode field keeps its loaded value
                // until loadSettings runs again.
                SharedPreferences.Editor edit = this.context.getSharedPreferences("app_setting", 0).edit();
                edit.putInt("last_version_code", versionCode);
                EditorCompat.apply(edit);
            }
        }
    }

    /**
     * Both helpers open the same "app_setting" file that every load and save in this class uses.
     */
    public static SharedPreferences getAppSettingPrefs(Context context) {
        return context.getSharedPreferences("app_setting", 0);
    }

    public static SharedPreferences getAppSettingPrefsCompat(Context context) {
        return context.getSharedPreferences("app_setting", 0);
    }

    /**
     * The preference handle is cached on first use from the application instance.
     */
    @Override
    public final SharedPreferences getSharedPreferences() {
        if (this.appSettingPrefs == null) {
            this.appSettingPrefs = BaseApplication.getInstance().getSharedPreferences("app_setting", 0);
        }
        return this.appSettingPrefs;
    }

    /**
     * Preferences must be loaded before the user agent is applied, since applyUserAgent reads
     * unifyApiUseragent.
     */
    protected void loadAndApplyPrefs(Context context) {
        loadSettings(getSharedPreferences());
        applyUserAgent();
    }

    public void commitSettings(Context context) {
        // Clearing the flag here lets a new upload start after any save, even while one is still
        // in flight.
        this.settingsSyncing = false;
        // Opened through the argument's context under the same file name, so any context of the
        // app reaches the same store.
        SharedPreferences.Editor edit = context.getSharedPreferences("app_setting", 0).edit();
        saveSettings(edit);
        EditorCompat.apply(edit);
    }

    /**
     * getAppContext throws when no provider was set, so this check runs before EventLogger and
     * AppLog start.
     */
    public void initLogging(Context context) {
        getAppContext().getAppName();
        EventLogger.init(context);
        AppLog.init(context);
    }

    public void onActivityCreated(Activity activity) {
    }

    protected boolean isActivityAllowed(Activity activity) {
        return true;
    }

    /** The resumed screen and when it resumed, from which onActivityPaused counts the time in front. */
    @Override
    public void onActivityResumed(Activity activity) {
        this.currentActivityRef = new WeakReference<>(activity);
        this.activityResumeTime = System.currentTimeMillis();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only BaseActivity screens that enable it report the pause to EventLogger.
        if ((activity instanceof BaseActivity) && ((BaseActivity) activity).enableMobClick()) {
            EventLogger.onPause(activity);
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Read before the reference is cleared below.
        Activity resumedActivity = this.currentActivityRef != null ? this.currentActivityRef.get() : null;
        // Seconds spent in the foreground; 5 when the paused activity is not the tracked one
        long seconds = 5;
        if (resumedActivity != null && resumedActivity == activity) {
            // For example, a resume at 10000 ms and a pause at 13500 ms give 3 seconds after
            // integer division.
            long elapsedSeconds = (currentTimeMillis - this.activityResumeTime) / 1000;
            // A pause within the same second as resume, or a clock that moved backwards, still
            // counts as 2 seconds instead of 0 or a negative value.
            if (elapsedSeconds > 0) {
                seconds = elapsedSeconds;
            } else {
                seconds = 2;
            }
        }
        this.totalForegroundSeconds += seconds;
        this.sessionSeconds += seconds;
        this.lastPauseTime = currentTimeMillis;
        // The reference is cleared so that getResumedActivity returns null between pause and the
        // next resume.
        if (this.currentActivityRef != null) {
            this.currentActivityRef.clear();
        }
        // Settings marked dirty, for example by loadSettings fixing the activation time, are
        // written at the first pause rather than on every change.
        if (this.needsSettingsSave) {
            commitSettings(activity);
            this.needsSettingsSave = false;
        }
        // Subclasses that manage their own badge skip the default pause hook.
        if (!handlesRedBadge(activity)) {
            onPauseRedBadge(activity);
        }
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        return false;
    }

    @Override
    public final void checkAppTrack() {
        // Start work is posted to the main-thread handler (case 102) before the once-only guard,
        // so it runs on every call.
        this.handler2.sendEmptyMessage(102);
        long currentTimeMillis = System.currentTimeMillis();
        try {
            // The app-track value is read at most once per instance, and only when none is stored
            // yet.
            if (this.trackingStarted) {
                return;
            }
            this.trackingStarted = true;
            if (TextUtils.isEmpty(BaseApplication.getInstance()
                    .getSharedPreferences(DeviceRegisterPrefs.getPrefName(), 0).getString("app_track", ""))) {
                // The value is read from the installed package's code path. A value that is not
                // valid JSON makes the JSONObject constructor throw, and the catch below ignores
                // it, leaving no app track set.
                String appTrack = MiscHelpers.readApkComment(this.context.getPackageCodePath());
                if (!TextUtils.isEmpty(appTrack)) {
                    AppLog.setAppTrack(new JSONObject(appTrack));
                }
            }
        } catch (Throwable th) {
        }
        long endTimeMillis = System.currentTimeMillis();
        StringBuilder stringBuilder = new StringBuilder("time : ");
        stringBuilder.append(endTimeMillis - currentTimeMillis);
    }

    @Override
    public final void onConfigReceived(JSONObject json) {
        // Parsing happens on the main looper. Note that handleMsg has no case for 108, so the
        // message is currently dropped there.
        this.handler2.sendMessage(Message.obtain(this.handler2, 108, json));
    }

    @Override
    public final void flushStats() {
        AppStatsTracker.flush();
    }

    /**
     * Has an effect only before the first isNetworkAllowed call, because the state is resolved
     * once per process and then cached.
     */
    public static void setNetworkFlagOverride(boolean enabled) {
        networkAllowed = enabled;
    }

    public static synchronized boolean isNetworkAllowed(Context context) {
        boolean allowed = false;
        try {
            // The state is resolved once per process. When the override flag is set, the persisted
            // user choice is read (default 0, meaning not allowed); otherwise network is always
            // allowed. Later calls reuse the cached state until setNetworkAllowed changes it.
            if (allowNetworkState == -1) {
                if (networkAllowed) {
                    allowNetworkState = context.getSharedPreferences("app_setting", 0).getInt("allow_network", 0);
                    PushSettingManager.getInstance().notifyAllowNetwork(context, allowNetworkState > 0);
                } else {
                    allowNetworkState = 1;
                    PushSettingManager.getInstance().notifyAllowNetwork(context, allowNetworkState > 0);
                }
                // The log manager is initialised on the first resolution only. getInstance() here
                // throws if no ItemProvider is registered, and that is caught below.
                if (!AppLogManager.getInstance(context).isReady()) {
                    AppLogManager.getInstance(context).init();
                    AppLogManager.getInstance(context).setAppInfo(getInstance().getAppContext());
                }
            }
            if (allowNetworkState > 0) {
                allowed = true;
            }
        } catch (Exception e) {
            // Any exception counts as allowed. If it struck before the state was set, the state
            // stays -1 and the next call resolves it again.
            allowed = true;
        }
        return allowed;
    }

    /**
     * Also updates the cached state, so later isNetworkAllowed calls see the new choice without
     * reading preferences again.
     */
    public static synchronized void setNetworkAllowed(Context context, boolean allow) {
        try {
            int state = allow ? 1 : 0;
            // The preference is written and push is notified only on an actual change, so repeated
            // calls with the same value cost nothing.
            if (allowNetworkState != state) {
                allowNetworkState = state;
                SharedPreferences.Editor edit = context.getSharedPreferences("app_setting", 0).edit();
                edit.putInt("allow_network", allowNetworkState);
                EditorCompat.apply(edit);
                PushSettingManager pushSettingManager = PushSettingManager.getInstance();
                boolean allowed = allowNetworkState > 0;
                pushSettingManager.notifyAllowNetwork(context, allowed);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores whether the last upload finished: false just before sending, true when message 10005
     * arrives.
     */
    public final void saveSendUserSettingsResult(boolean success) {
        SharedPreferences.Editor edit = this.context.getSharedPreferences("app_setting", 0).edit();
        edit.putBoolean("send_user_settings_result", success);
        EditorCompat.apply(edit);
    }

    public final void sendUserSettings(boolean all) {
        // Only one upload runs at a time. The flag is cleared by message 10005 or 10006, or by
        // commitSettings.
        if (!this.settingsSyncing) {
            this.settingsJson = new JSONObject();
            // collectSettings fills settingsJson through addSettingItem. With all=true, every
            // known key is sent whatever was marked.
            collectSettings(all);
            // Pending keys are dropped even when the network is unavailable, so those changes are
            // not retried until they are marked again or a full sync is requested.
            this.pendingSettingKeys.clear();
            if (this.settingsJson.length() != 0) {
                // The result is marked failed before sending, so a crash or lost reply leaves it
                // false. Message 10005 sets it to true.
                saveSendUserSettingsResult(false);
                String settings = this.settingsJson.toString();
                // Without a network, the JSON is built and the result is marked failed, but no
                // task starts and settingsSyncing stays false.
                if (NetworkUtils.isNetworkAvailable(this.context)) {
                    this.settingsSyncing = true;
                    new SendSettingsTask(this.context, this.handler2, settings).start();
                }
            }
        }
    }

    public final void addSettingItem(String key, int value) {
        try {
            // A failed put skips only that key; the upload goes ahead with the rest.
            this.settingsJson.put(key, value);
        } catch (Exception e) {
            new StringBuilder("addSettingItem exception: ").append(e);
        }
    }

    public void collectSettings(boolean all) {
        // Account callbacks get the same all flag before the base keys are added.
        AccountCallbacks accountCallbacks = ServiceManager.getService(AccountCallbacks.class);
        if (accountCallbacks != null) {
            accountCallbacks.onCollectSettings(all);
        }
        // With all=false, only keys recorded in pendingSettingKeys are sent. An empty set adds
        // nothing, and sendUserSettings then skips the upload.
        if (all || !this.pendingSettingKeys.isEmpty()) {
            if (all || this.pendingSettingKeys.contains("night_mode")) {
                // Night mode is read at the moment of collection from DialogFactory, not from a
                // stored field.
                addSettingItem("night_mode", DialogFactory.isNightMode() ? 1 : 0);
            }
            if (all || this.pendingSettingKeys.contains("repost_favor")) {
                addSettingItem("repost_favor", this.shareWhenFavor ? 1 : 0);
            }
        }
    }

    /**
     * Builds the entry that message 10010 records in notifyMessageIds; key and timestamp go in
     * unchanged.
     */
    public static BoundedIdCache.IdEntry newTimePair(long key, long timestamp) {
        BoundedIdCache.IdEntry idEntry = new BoundedIdCache.IdEntry();
        idEntry.key = key;
        idEntry.timestamp = timestamp;
        return idEntry;
    }

    /**
     * -1 marks a missing or non-numeric key, so callers can tell an absent value from any real
     * value of 0 or more.
     */
    public static long getLongSetting(JSONObject json, String key) {
        return json.optLong(key, -1);
    }

    private static void addStringsFromArray(JSONArray array, List<String> list) {
        if (array != null) {
            int length = array.length();
            // Empty strings are dropped, and a null array adds nothing.
            for (int i = 0; i < length; i++) {
                String value = array.optString(i);
                if (value != null && value.length() > 0) {
                    list.add(value);
                }
            }
        }
    }

    public final void reportVersionChange() {
        int lastCode;
        // Before settings are loaded, the stored value is read directly so the report is correct
        // early in start-up.
        if (this.settingsLoaded) {
            lastCode = this.lastVersionCode;
        } else {
            lastCode = this.context.getSharedPreferences("app_setting", 0).getInt("last_version_code", 0);
        }
        AppStartTracker.reportStartDuration(lastCode, this.versionCode);
    }

    public final void finishLogin() {
        // Refreshes every registered listener in turn and skips null entries.
        for (RefreshListener refreshListener : this.listeners) {
            if (refreshListener != null) {
                refreshListener.refresh();
            }
        }
    }

    public String getDefaultShareTemplates() {
        return "";
    }

    /**
     * Null between a pause and the next resume, and also once the screen has been collected.
     */
    public final Activity getResumedActivity() {
        return this.currentActivityRef != null ? this.currentActivityRef.get() : null;
    }

    public String getExtraString() {
        return null;
    }

    public Class<?> getHomeActivityClass() {
        return null;
    }

    public void onSettingsReset() {
    }

    @Override
    public DbHelper getDbHelper() {
        // The base returns null, so notifyItemChanged and notifyItemDeleted do nothing unless a
        // subclass supplies a helper.
        return null;
    }

    public final void notifyItemChanged(PendingRequest pendingRequest) {
        DbHelper dbHelper = getDbHelper();
        if (dbHelper != null) {
            dbHelper.onItemChanged(pendingRequest);
        }
    }

    public final void notifyItemDeleted(PendingRequest pendingRequest) {
        DbHelper dbHelper = getDbHelper();
        if (dbHelper != null) {
            dbHelper.onItemDeleted(pendingRequest);
        }
    }

    /**
     * Loads every persisted field. It also pushes the web view, input method and account settings
     * into their owners, so calling it has side effects.
     */
    public void loadSettings(SharedPreferences sharedPreferences) {
        this.defaultSettingLoaded = sharedPreferences.getBoolean("default_setting_loaded", false);
        this.keepNotifyCount = sharedPreferences.getInt("keep_notify_count", 0);
        this.maxNotifyCount = sharedPreferences.getInt("max_notify_count", 0);
        this.notifyFreshPeriod = sharedPreferences.getInt("notify_fresh_period", 0);
        this.interceptUrlsJson = sharedPreferences.getString("intercept_urls", "");
        // The JSON text is normalised to an empty string so that its length can be read safely.
        if (this.interceptUrlsJson == null) {
            this.interceptUrlsJson = "";
        }
        try {
            // The list is cleared first, so a parse failure leaves it empty rather than holding
            // stale entries.
            this.interceptUrls.clear();
            if (this.interceptUrlsJson.length() > 0) {
                addStringsFromArray(new JSONArray(this.interceptUrlsJson), this.interceptUrls);
            }
        } catch (Exception e) {
        }
        this.downloadWhiteListJson = sharedPreferences.getString("download_white_list", "");
        if (this.downloadWhiteListJson == null) {
            this.downloadWhiteListJson = "";
        }
        try {
            this.downloadWhiteList.clear();
            if (this.downloadWhiteListJson.length() > 0) {
                addStringsFromArray(new JSONArray(this.downloadWhiteListJson), this.downloadWhiteList);
            }
        } catch (Exception e2) {
        }
        this.forceJsPermission = sharedPreferences.getInt("force_js_permission", -1);
        this.allowHtmlVideo = sharedPreferences.getBoolean("allow_html_video", true);
        this.forceNoHwAcceleration = sharedPreferences.getInt("force_no_hw_acceleration", 0);
        this.tweakWebviewBug = sharedPreferences.getInt("tweak_webview_bug", -1);
        // Each web view tweak is pushed to WebViewTweaks right after its field is read, so both
        // change in the same pass.
        WebViewTweaks.applyBugTweak();
        this.tweakWebviewDeviceMotion = sharedPreferences.getInt("tweak_webview_devicemotion", -1);
        WebViewTweaks.setDeviceMotionTweak(this.tweakWebviewDeviceMotion);
        this.tweakWebviewDrawingCache = sharedPreferences.getInt("tweak_webview_drawing_cache", -1);
        WebViewTweaks.setDrawingCacheTweak(this.tweakWebviewDrawingCache);
        this.unifyApiUseragent = sharedPreferences.getInt("unify_api_useragent", -1);
        // The current field value serves as the default, so a missing key keeps whatever was set
        // before loading.
        this.clearCacheTime = sharedPreferences.getLong("clear_cache_time", this.clearCacheTime);
        this.recommend = sharedPreferences.getString("recommend", "");
        sharedPreferences.getBoolean("slide_hint_showed", false);
        this.socialAddFriendTime = sharedPreferences.getLong("social_add_friend_time", 0);
        this.lastHintVersion = sharedPreferences.getInt("last_hint_version", 0);
        this.hintVersionDelayDays = sharedPreferences.getInt("hint_version_delay_days", 1);
        // Clamp to 1..16 days. For example, a stored 0 becomes 1, and 30 becomes 16.
        if (this.hintVersionDelayDays <= 0) {
            this.hintVersionDelayDays = 1;
        } else if (this.hintVersionDelayDays > 16) {
            this.hintVersionDelayDays = 16;
        }
        this.lastHintTime = sharedPreferences.getLong("last_hint_time", 0);
        this.lastVersionCode = sharedPreferences.getInt("last_version_code", 0);
        // Set before the remaining fields are read; reportVersionChange relies on it for
        // lastVersionCode.
        this.settingsLoaded = true;
        this.preDownloadVersion = sharedPreferences.getInt("pre_download_version", 0);
        this.preDownloadStartTime = sharedPreferences.getLong("pre_download_start_time", 0);
        this.preDownloadDelayDays = sharedPreferences.getInt("pre_download_delay_days", 0);
        this.preDownloadDelaySecond = sharedPreferences.getLong("pre_download_delay_second", -1);
        this.shareWhenFavor = sharedPreferences.getBoolean("share_when_favor", false);
        this.shareWhenFavorShowed = sharedPreferences.getBoolean("share_when_favor_showed", false);
        // Night mode is held by DialogFactory rather than by a field; saveSettings reads it back
        // from there.
        DialogFactory.setNightMode(sharedPreferences.getBoolean("night_mode_toggled", false));
        this.appShortcutShowed = sharedPreferences.getBoolean("app_shortcut_showed", false);
        sharedPreferences.getBoolean("show_recommand_tab", false);
        this.shareTemplates = sharedPreferences.getString("share_templates", getDefaultShareTemplates());
        // The key includes a leading space. saveSettings and applySettings use the same spelled
        // key, so all three must change together or the stored value is lost.
        this.reportSendHtml = sharedPreferences.getBoolean(" report_send_html", true);
        sharedPreferences.getLong("last_sign_time", 0);
        this.closeActivePushAlert = sharedPreferences.getBoolean("close_active_push_alert", false);
        this.sendInstallAppsInterval = sharedPreferences.getLong("send_install_apps_interval", 0);
        this.sendRecentAppsInterval = sharedPreferences.getLong("send_recent_apps_interval", 0);
        // The default of 10000 matches the floor that applySettings enforces.
        this.sendBrowserInfoInterval = sharedPreferences.getLong("send_browser_info_interval", 10000);
        this.lastSendBrowserInfoTime = sharedPreferences.getLong("last_send_browser_info_Time", 0);
        this.lastSendBrowserInfoSuccess = sharedPreferences.getBoolean("last_send_browser_info_success", false);
        this.lastSendBrowserInfoMd5 = sharedPreferences.getString("last_send_browser_info_md5", "");
        this.allowBrowserInfo = sharedPreferences.getInt("allow_browser_info", 0);
        this.hasAgreeProtocol = sharedPreferences.getBoolean("has_agree_protocol", false);
        this.allowUmsocial = sharedPreferences.getInt("allow_umsocial", 1);
        this.allowInsideDownloadManager = sharedPreferences.getInt("allow_inside_download_manager", 1);
        this.allowLauncherAds = sharedPreferences.getInt("allow_launcher_ads", 1);
        this.fixImmMemoryLeak = sharedPreferences.getInt("fix_imm_memory_leak", -1);
        // Any value but 0, including the default -1, enables the fixer.
        InputMethodLeakFixer.setEnabled(this.fixImmMemoryLeak != 0);
        // Restores the remembered notification ids from the string that saveSettings wrote.
        this.notifyMessageIds.restore(sharedPreferences.getString("notify_message_ids", ""));
        this.taobaoSdkTags = sharedPreferences.getString("taobao_sdk_tags", "");
        this.taobaoSdkRefreshInterval = sharedPreferences.getLong("taobao_sdk_refresh_interval", 360 * 60);
        this.hijackInterceptEnable = sharedPreferences.getInt("hijack_intercept_enable", 1);
        this.hijackInterceptRefreshInterval = sharedPreferences.getLong("hijack_intercept_refresh_interval", 43200);
        this.wapLoadTimeLimitWifi = sharedPreferences.getLong("wap_load_time_limit_wifi", -1);
        this.wapLoadTimeLimitMobile = sharedPreferences.getLong("wap_load_time_limit_mobile", -1);
        this.firstLocalActivateTime = sharedPreferences.getLong("first_local_activate_time", -1);
        long currentTimeMillis = System.currentTimeMillis();
        // A missing value (-1) or a time in the future, such as after a clock change, is replaced
        // with now. The flag makes the next activity pause persist it.
        if (this.firstLocalActivateTime < 0 || this.firstLocalActivateTime > currentTimeMillis) {
            this.firstLocalActivateTime = currentTimeMillis;
            this.needsSettingsSave = true;
        }
        this.useWeiboSdk = sharedPreferences.getInt("use_weibo_sdk", 1);
        this.hasSetGetuiAlias = sharedPreferences.getBoolean("has_set_getui_alias", false);
        this.videoStatisticsFlag = sharedPreferences.getInt("video_statistics_flag", 0);
        this.videoDiagnosisFlag = sharedPreferences.getInt("video_diagnosis_flag", 1);
        this.pluginAvailableFlag = sharedPreferences.getBoolean("plugin_available_flag", true);
        this.videoPlayRetryInterval = sharedPreferences.getInt("video_play_retry_interval", 15);
        this.videoPlayRetryPolicy = sharedPreferences.getInt("video_play_retry_policy", 1);
        this.webViewRetryDelaySeconds = sharedPreferences.getInt("webview_retry_delay", 0);
        this.showVideoSeekbar = sharedPreferences.getInt("show_video_seekbar", 1);
        this.downloadWhiteListFileUrl = sharedPreferences.getString("download_white_list_file_url", "");
        this.downloadWhiteListFileMd5 = sharedPreferences.getString("download_white_list_file_md5", "");
        this.downloadWhiteListFileStr = sharedPreferences.getString("download_white_list_file_str", "");
        this.downloadWhiteListFileTime = sharedPreferences.getLong("download_white_list_file_time", 0);
        this.lastLoginMobile = sharedPreferences.getString("last_login_mobile", "");
        this.mobileRegexAndroid = sharedPreferences.getString("mobile_regex_android", "[['^(\\\\+86)?(1\\\\d{10})$', '$2']]");
        this.accessedContactConfirmed = sharedPreferences.getInt("accessed_contact_confirmed", 1);
        this.notifyPlatformExpiredPeriod = sharedPreferences.getInt("notify_platform_expired_period", 5);
        this.adTrackUrlList = sharedPreferences.getString("ad_track_url_list", "");
        this.litePluginCheckUrl = sharedPreferences.getString("lite_plugin_check_url", "");
        this.applogRecoverySwitch = sharedPreferences.getInt("applog_recovery_switch", 0);
        // Account callbacks read their own keys from the same preferences after all the base
        // fields are set.
        AccountCallbacks accountCallbacks = ServiceManager.getService(AccountCallbacks.class);
        if (accountCallbacks != null) {
            accountCallbacks.onLoadSettings(sharedPreferences);
        }
        // Rebuilds the download keyword cache from the stored file string.
        dismissGeoDialog();
    }

    /**
     * The keys must match those read in loadSettings. The version code written is the current one,
     * not lastVersionCode.
     */
    public void saveSettings(SharedPreferences.Editor editor) {
        editor.putBoolean("default_setting_loaded", this.defaultSettingLoaded);
        editor.putInt("keep_notify_count", this.keepNotifyCount);
        editor.putInt("max_notify_count", this.maxNotifyCount);
        editor.putInt("notify_fresh_period", this.notifyFreshPeriod);
        editor.putString("intercept_urls", this.interceptUrlsJson);
        editor.putString("download_white_list", this.downloadWhiteListJson);
        editor.putInt("force_js_permission", this.forceJsPermission);
        editor.putBoolean("allow_html_video", this.allowHtmlVideo);
        editor.putInt("force_no_hw_acceleration", this.forceNoHwAcceleration);
        editor.putInt("tweak_webview_bug", this.tweakWebviewBug);
        editor.putInt("tweak_webview_devicemotion", this.tweakWebviewDeviceMotion);
        editor.putInt("tweak_webview_drawing_cache", this.tweakWebviewDrawingCache);
        editor.putInt("unify_api_useragent", this.unifyApiUseragent);
        editor.putLong("clear_cache_time", this.clearCacheTime);
        editor.putString("recommend", this.recommend);
        // Storing the running version means the next launch sees no version change.
        editor.putInt("last_version_code", this.appInfoProvider.getVersionCode());
        editor.putBoolean("share_when_favor", this.shareWhenFavor);
        editor.putBoolean("share_when_favor_showed", this.shareWhenFavorShowed);
        editor.putLong("social_add_friend_time", this.socialAddFriendTime);
        // Read from DialogFactory at save time, so a night-mode change made elsewhere is stored on
        // the next save.
        editor.putBoolean("night_mode_toggled", DialogFactory.isNightMode());
        editor.putBoolean("app_shortcut_showed", this.appShortcutShowed);
        editor.putBoolean(" report_send_html", this.reportSendHtml);
        editor.putString("share_templates", this.shareTemplates);
        editor.putBoolean("close_active_push_alert", this.closeActivePushAlert);
        editor.putLong("send_install_apps_interval", this.sendInstallAppsInterval);
        editor.putLong("send_recent_apps_interval", this.sendRecentAppsInterval);
        editor.putLong("send_browser_info_interval", this.sendBrowserInfoInterval);
        editor.putLong("last_send_browser_info_Time", this.lastSendBrowserInfoTime);
        editor.putBoolean("last_send_browser_info_success", this.lastSendBrowserInfoSuccess);
        editor.putString("last_send_browser_info_md5", this.lastSendBrowserInfoMd5);
        editor.putInt("allow_browser_info", this.allowBrowserInfo);
        editor.putInt("allow_inside_download_manager", this.allowInsideDownloadManager);
        editor.putInt("allow_launcher_ads", this.allowLauncherAds);
        editor.putInt("fix_imm_memory_leak", this.fixImmMemoryLeak);
        editor.putBoolean("has_agree_protocol", this.hasAgreeProtocol);
        editor.putInt("allow_umsocial", this.allowUmsocial);
        // Stored as the cache's serialised string, which loadSettings passes back to restore.
        editor.putString("notify_message_ids", this.notifyMessageIds.serialize());
        editor.putString("taobao_sdk_tags", this.taobaoSdkTags);
        editor.putLong("taobao_sdk_refresh_interval", this.taobaoSdkRefreshInterval);
        editor.putInt("hijack_intercept_enable", this.hijackInterceptEnable);
        editor.putLong("hijack_intercept_refresh_interval", this.hijackInterceptRefreshInterval);
        editor.putLong("wap_load_time_limit_wifi", this.wapLoadTimeLimitWifi);
        editor.putLong("wap_load_time_limit_mobile", this.wapLoadTimeLimitMobile);
        editor.putLong("first_local_activate_time", this.firstLocalActivateTime);
        editor.putInt("use_weibo_sdk", this.useWeiboSdk);
        editor.putBoolean("has_set_getui_alias", this.hasSetGetuiAlias);
        editor.putInt("video_statistics_flag", this.videoStatisticsFlag);
        editor.putInt("video_diagnosis_flag", this.videoDiagnosisFlag);
        editor.putBoolean("plugin_available_flag", this.pluginAvailableFlag);
        editor.putInt("video_play_retry_interval", this.videoPlayRetryInterval);
        editor.putInt("video_play_retry_policy", this.videoPlayRetryPolicy);
        editor.putInt("webview_retry_delay", this.webViewRetryDelaySeconds);
        editor.putInt("show_video_seekbar", this.showVideoSeekbar);
        editor.putString("download_white_list_file_url", this.downloadWhiteListFileUrl);
        // The checksum is written only when a downloaded list string exists. This keeps a checksum
        // from being stored for a file that never arrived, which would make the 24-hour refetch
        // check in applySettings treat it as current.
        if (!AppHelpers.isEmpty(this.downloadWhiteListFileStr)) {
            editor.putString("download_white_list_file_md5", this.downloadWhiteListFileMd5);
        }
        editor.putString("download_white_list_file_str", this.downloadWhiteListFileStr);
        editor.putLong("download_white_list_file_time", this.downloadWhiteListFileTime);
        editor.putString("last_login_mobile", this.lastLoginMobile);
        editor.putString("mobile_regex_android", this.mobileRegexAndroid);
        editor.putInt("accessed_contact_confirmed", this.accessedContactConfirmed);
        editor.putInt("notify_platform_expired_period", this.notifyPlatformExpiredPeriod);
        editor.putString("ad_track_url_list", this.adTrackUrlList);
        editor.putInt("monitor_image_fresco_SWITCH", this.monitorImageFrescoSwitch);
        editor.putInt("location_gaode_asynchronous_switch", this.locationGaodeAsynchronousSwitch);
        editor.putString("lite_plugin_check_url", this.litePluginCheckUrl);
        editor.putInt("applog_recovery_switch", this.applogRecoverySwitch);
        // Callbacks add their keys to the same editor, so they go out in the same apply as the
        // base fields.
        AccountCallbacks accountCallbacks = ServiceManager.getService(AccountCallbacks.class);
        if (accountCallbacks != null) {
            accountCallbacks.onSaveSettings(editor);
        }
    }

    @Override
    public final JSONObject getSettings() {
        // Null until the first fetch reply that carries a Result, and null when that reply had no
        // app settings.
        return this.settingsResult != null ? this.settingsResult.appSettings : null;
    }

    /** The server's switch for trimming the image memory cache by the system's trim level. */
    public final boolean isTrimCacheEnabled() {
        JSONObject settings = getSettings();
        // Missing settings, or a value of 0 or below, keep trimming off. For example, 1 turns it
        // on.
        return settings != null && settings.optInt("trim_cache_enable", 0) > 0;
    }

    /** The splash screen has handed over to the main screen: the server settings are fetched (when due). */
    public void onSplashExit(Context context) {
        // A context that is not an activity does nothing, since fetchSettings needs an activity
        // for its network check.
        if (context instanceof Activity) {
            fetchSettings((Activity) context);
        }
    }

    public boolean applyRepostFavor(JSONObject json, boolean applyDefault) {
        boolean changed = false;
        // Only a server value of 1 can switch sharing on, and only while it is off. This never
        // switches it off, so a local choice to enable it is never overridden here.
        if (applyDefault) {
            int optInt = json.optInt("repost_favor", -1);
            if (!this.shareWhenFavor && optInt == 1) {
                this.shareWhenFavor = true;
                changed = true;
            }
            ServiceManager.getService(AccountCallbacks.class);
        }
        return changed;
    }

    public final List<String> getAdTrackUrls() {
        List<String> urls = null;
        // After the first call the list is null, so later calls return null. A call with no list
        // also returns null, not an empty list.
        if (!AppHelpers.isEmpty(this.adTrackUrlList)) {
            urls = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(this.adTrackUrlList);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    // Non-string entries are skipped, not converted.
                    if (jsonArray.opt(i) instanceof String) {
                        urls.add(jsonArray.optString(i));
                    }
                }
            } catch (Exception e) {
            }
            // The stored list is handed out only once
            this.adTrackUrlList = null;
        }
        return urls;
    }

    public final void fetchSettings(Activity activity) {
        // No fetch is attempted until AppLog reports a device id.
        if (!AppHelpers.isEmpty(AppLog.getDeviceId())) {
            long currentTimeMillis = System.currentTimeMillis();
            // A fetch needs an activity and a network, more than an hour since the last successful
            // update, and more than 2 minutes since the last attempt. The attempt time is stamped
            // before the task starts, so failed fetches are also rate-limited.
            if (activity != null && currentTimeMillis - this.lastConfigUpdateTime > 3600000 && NetworkUtils.isNetworkAvailable(activity) && currentTimeMillis - this.lastActivityCheckTime > 120000) {
                SettingsFetchTask settingsFetchTask;
                // For example, with the last Result 30 minutes ago nothing runs. With the last
                // Result 2 hours ago but an attempt 1 minute ago, nothing runs either.
                this.lastActivityCheckTime = currentTimeMillis;
                // Default settings are requested until a fetch result has marked them as loaded.
                if (this.defaultSettingLoaded) {
                    settingsFetchTask = new SettingsFetchTask(this.context, this.handler2, false);
                } else {
                    settingsFetchTask = new SettingsFetchTask(this.context, this.handler2, true);
                }
                settingsFetchTask.start();
            }
        }
    }

    public final boolean isInterceptUrl(String str) {
        // Null strings and strings flagged by ErrorCodeResolver are never intercepted. Otherwise
        // any configured prefix match counts.
        if (str == null || ErrorCodeResolver.isUrlError(str)) {
            return false;
        }
        // The prefixes come from the server's intercept_urls list, so an empty list intercepts
        // nothing.
        for (String prefix : this.interceptUrls) {
            if (str.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public final boolean isForceNoHwAcceleration() {
        // Positive values turn hardware acceleration off; 0 and negative values leave it alone.
        return this.forceNoHwAcceleration > 0;
    }

    protected void applyUserAgent() {
        // Any value but 0, including the -1 default before settings arrive, applies the agent from
        // getUserAgent.
        if (this.unifyApiUseragent != 0) {
            NetworkUtils.setUserAgent(getUserAgent());
        }
    }

    public String getUserAgent() {
        // The system's default http.agent property. The method is not final, so a subclass may
        // return its own string.
        return System.getProperty("http.agent");
    }

    /**
     * The change is persisted at once and marked for the next partial sync.
     */
    public final void setShareWhenFavor(Context context, boolean shareWhenFavor) {
        // The key is marked before the write, so the next partial sendUserSettings includes
        // repost_favor.
        this.pendingSettingKeys.add("repost_favor");
        this.shareWhenFavor = shareWhenFavor;
        SharedPreferences.Editor edit = context.getSharedPreferences("app_setting", 0).edit();
        edit.putBoolean("share_when_favor", this.shareWhenFavor);
        EditorCompat.apply(edit);
    }

    /**
     * Returns false only while the alert is closed; the URL itself is not examined.
     */
    public boolean isDisallowedUrl(String str) {
        if (this.closeActivePushAlert) {
            return false;
        }
        return true;
    }

    public final boolean isDownloadManagerAllowed() {
        boolean allowed;
        // Read under the lock, although applySettings writes the field without it.
        synchronized (this.settingsLock) {
            allowed = this.allowInsideDownloadManager > 0;
        }
        return allowed;
    }

    public final boolean isTaobaoSdkDisabled() {
        return this.taobaoSdkDisable == 0;
    }

    public final boolean isVideoDiagnosisEnabled() {
        // True only for exactly 1; other non-negative values can still arrive through
        // video_diagnosis_flag.
        return this.videoDiagnosisFlag == 1;
    }

    private void dismissGeoDialog() {
        // The cache is replaced only when the stored string parses to a non-empty array. A bad or
        // empty download keeps the previous entries.
        if (!AppHelpers.isEmpty(this.downloadWhiteListFileStr)) {
            try {
                JSONArray jsonArray = new JSONArray(this.downloadWhiteListFileStr);
                if (jsonArray.length() > 0) {
                    // Empty strings in the array are dropped, so an array holding only empty
                    // strings leaves the cache empty.
                    this.downloadWhiteListCache.clear();
                    addStringsFromArray(jsonArray, this.downloadWhiteListCache);
                }
            } catch (Exception e) {
            }
        }
    }

    public final boolean isDownloadWhiteListed(String str) {
        // An empty or unloaded list, or an empty string, counts as whitelisted. A match is a plain
        // substring match, not a prefix match.
        if (this.downloadWhiteListCache == null || this.downloadWhiteListCache.isEmpty() || AppHelpers.isEmpty(str)) {
            return true;
        }
        for (String keyword : this.downloadWhiteListCache) {
            // Keywords may match anywhere in the string. For example, "ab" matches "xaby".
            if (str.indexOf(keyword) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each entry must be a two-element array of regex and replacement; other lengths are skipped.
     * A parse or regex error stops the loop but keeps the pairs built so far.
     */
    public static List<Pair<Pattern, String>> parseUrlPatterns(String str) {
        // Never null. A null or malformed string gives an empty list after the error is printed.
        List<Pair<Pattern, String>> patterns = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(str);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray entry = jsonArray.getJSONArray(i);
                if (entry.length() == 2) {
                    // For example, [["a(b)","$1"]] gives one pair of the compiled pattern a(b) and
                    // the replacement "$1".
                    patterns.add(Pair.create(Pattern.compile(entry.getString(0)), entry.getString(1)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return patterns;
    }

    /**
     * Merges server settings into memory and returns whether anything persisted changed. The
     * caller decides whether to save.
     */
    public boolean applySettings(JSONObject json) {
        String stringValue;
        int intValue;
        Iterator it;
        boolean changed = false;
        // Each key has its own rule for a missing value. Some read -1 and are skipped, while
        // others read 0 or a default and overwrite the field, so changing a default changes what
        // an absent key does.
        int umsocial = json.optInt("allow_umsocial", -1);
        // Negative or missing values are ignored for this key.
        if (umsocial >= 0 && umsocial != this.allowUmsocial) {
            changed = true;
            this.allowUmsocial = umsocial;
        }
        int umsocialAgain = json.optInt("allow_umsocial", -1);
        if (umsocialAgain >= 0 && umsocialAgain != this.allowUmsocial) {
            this.allowUmsocial = umsocialAgain;
            changed = true;
        }
        intValue = json.optInt("allow_inside_download_manager", -1);
        // Only positive values are accepted, so the server cannot set these two to 0 this way.
        if (intValue > 0 && intValue != this.allowInsideDownloadManager) {
            this.allowInsideDownloadManager = intValue;
            changed = true;
        }
        intValue = json.optInt("allow_launcher_ads", -1);
        if (intValue > 0 && intValue != this.allowLauncherAds) {
            this.allowLauncherAds = intValue;
            changed = true;
        }
        intValue = json.optInt("fix_imm_memory_leak", -1);
        // This has no range check, so a missing key stores -1, which still enables the fixer since
        // only 0 disables it.
        if (intValue != this.fixImmMemoryLeak) {
            this.fixImmMemoryLeak = intValue;
            InputMethodLeakFixer.setEnabled(this.fixImmMemoryLeak != 0);
            changed = true;
        }
        intValue = json.optInt("max_notify_count", -1);
        if (intValue > 0 && intValue != this.maxNotifyCount) {
            this.maxNotifyCount = intValue;
            changed = true;
        }
        intValue = json.optInt("notify_fresh_period", -1);
        if (intValue > 0 && intValue != this.notifyFreshPeriod) {
            this.notifyFreshPeriod = intValue;
            changed = true;
        }
        // The key carries the same leading space as the stored preference. A missing value (-1)
        // leaves the flag as it is, 0 clears it, and any positive value sets it.
        intValue = json.optInt(" report_send_html", -1);
        boolean reportHtml = intValue > 0;
        if (intValue >= 0 && reportHtml != this.reportSendHtml) {
            this.reportSendHtml = reportHtml;
            changed = true;
        }
        intValue = json.optInt("close_active_push_alert", -1);
        boolean closeAlert = intValue > 0;
        if (intValue >= 0 && closeAlert != this.closeActivePushAlert) {
            this.closeActivePushAlert = closeAlert;
            changed = true;
        }
        // Only non-negative intervals are taken, so the -1 of a missing key leaves the field
        // unchanged.
        long longSetting = getLongSetting(json, "send_install_apps_interval");
        if (longSetting >= 0) {
            if (longSetting != this.sendInstallAppsInterval) {
                this.sendInstallAppsInterval = longSetting;
                changed = true;
            }
        }
        longSetting = getLongSetting(json, "send_recent_apps_interval");
        if (longSetting >= 0) {
            if (longSetting != this.sendRecentAppsInterval) {
                this.sendRecentAppsInterval = longSetting;
                changed = true;
            }
        }
        intValue = json.optInt("use_weibo_sdk", -1);
        // Negative values, including a missing key, keep the current value.
        if (!(intValue == this.useWeiboSdk || intValue < 0)) {
            this.useWeiboSdk = intValue;
            changed = true;
        }
        longSetting = getLongSetting(json, "send_browser_info_interval");
        // A missing key reads as -1 here, which differs from any stored interval, so the value is
        // then raised to the 10000 floor. For example, -1 or 5000 becomes 10000, and 20000 is
        // kept.
        if (longSetting != this.sendBrowserInfoInterval) {
            if (longSetting <= 10000) {
                longSetting = 10000;
            }
            this.sendBrowserInfoInterval = longSetting;
            changed = true;
        }
        try {
            JSONArray interceptArray = json.optJSONArray("intercept_urls");
            stringValue = "";
            if (interceptArray != null) {
                stringValue = interceptArray.toString();
            }
            // Lists are compared by their JSON text, so reordering counts as a change. A missing
            // array becomes "" and empties the list.
            if (!stringValue.equals(this.interceptUrlsJson)) {
                changed = true;
                this.interceptUrls.clear();
                this.interceptUrlsJson = stringValue;
                addStringsFromArray(interceptArray, this.interceptUrls);
                changed = true;
            }
        } catch (Exception e) {
        }
        try {
            JSONArray whiteListArray = json.optJSONArray("download_white_list");
            String str = "";
            if (whiteListArray != null) {
                str = whiteListArray.toString();
            }
            if (!str.equals(this.downloadWhiteListJson)) {
                changed = true;
                this.downloadWhiteList.clear();
                this.downloadWhiteListJson = str;
                addStringsFromArray(whiteListArray, this.downloadWhiteList);
                changed = true;
            }
        } catch (Exception e2) {
        }
        intValue = json.optInt("force_js_permission", -1);
        // Taken as it is, so a missing key stores -1.
        if (intValue != this.forceJsPermission) {
            this.forceJsPermission = intValue;
            changed = true;
        }
        intValue = json.optInt("allow_html_video", -1);
        // Only an explicit 0 disables HTML video; a missing value enables it.
        boolean htmlVideo = intValue != 0;
        if (htmlVideo != this.allowHtmlVideo) {
            this.allowHtmlVideo = htmlVideo;
            changed = true;
        }
        // Here a missing key reads as 0, not -1.
        intValue = json.optInt("force_no_hw_acceleration");
        if (intValue != this.forceNoHwAcceleration) {
            this.forceNoHwAcceleration = intValue;
            changed = true;
        }
        intValue = json.optInt("tweak_webview_bug", -1);
        if (intValue != this.tweakWebviewBug) {
            this.tweakWebviewBug = intValue;
            changed = true;
            // The field is updated before applyBugTweak runs, in the same order as loadSettings.
            WebViewTweaks.applyBugTweak();
        }
        intValue = json.optInt("tweak_webview_devicemotion", -1);
        if (intValue != this.tweakWebviewDeviceMotion) {
            this.tweakWebviewDeviceMotion = intValue;
            WebViewTweaks.setDeviceMotionTweak(intValue);
            changed = true;
        }
        intValue = json.optInt("tweak_webview_drawing_cache", -1);
        if (intValue != this.tweakWebviewDrawingCache) {
            this.tweakWebviewDrawingCache = intValue;
            WebViewTweaks.setDrawingCacheTweak(intValue);
            changed = true;
        }
        intValue = json.optInt("video_statistics_flag", -1);
        // A missing key stores -1 here, and the same holds for the retry interval, the retry
        // policy and the seekbar flag below.
        if (intValue != this.videoStatisticsFlag) {
            this.videoStatisticsFlag = intValue;
            changed = true;
        }
        intValue = json.optInt("video_diagnosis_flag", -1);
        if (intValue >= 0 && intValue != this.videoDiagnosisFlag) {
            this.videoDiagnosisFlag = intValue;
            changed = true;
        }
        // A missing flag defaults to true and can re-enable the plugin.
        boolean optBoolean = json.optBoolean("plugin_available_flag", true);
        if (optBoolean != this.pluginAvailableFlag) {
            this.pluginAvailableFlag = optBoolean;
            changed = true;
        }
        intValue = json.optInt("video_play_retry_interval", -1);
        if (intValue != this.videoPlayRetryInterval) {
            this.videoPlayRetryInterval = intValue;
            changed = true;
        }
        intValue = json.optInt("video_play_retry_policy", -1);
        if (intValue != this.videoPlayRetryPolicy) {
            this.videoPlayRetryPolicy = intValue;
            changed = true;
        }
        // A missing key means 0, the same default that loadSettings uses.
        intValue = json.optInt("webview_retry_delay", 0);
        if (intValue != this.webViewRetryDelaySeconds) {
            this.webViewRetryDelaySeconds = intValue;
            changed = true;
        }
        intValue = json.optInt("show_video_seekbar", -1);
        if (intValue != this.showVideoSeekbar) {
            this.showVideoSeekbar = intValue;
            changed = true;
        }
        stringValue = json.optString("download_white_list_file_url");
        // A missing key reads as an empty string, so an absent url replaces the stored one with an
        // empty one.
        if (!AppHelpers.equal(stringValue, this.downloadWhiteListFileUrl)) {
            this.downloadWhiteListFileUrl = stringValue;
            changed = true;
        }
        stringValue = json.optString("download_white_list_file_md5");
        longSetting = System.currentTimeMillis();
        // The checksum is adopted and a fetch started only when it differs from the stored one and
        // the last file download is more than 86400000 ms (24 hours) old. A changed checksum
        // within that window is ignored until a later settings pass.
        if (!AppHelpers.equal(stringValue, this.downloadWhiteListFileMd5) && longSetting - this.downloadWhiteListFileTime > 86400000) {
            this.downloadWhiteListFileMd5 = stringValue;
            // A new fetch is skipped only when one is already in flight and the URL is empty.
            // Message 106 or 107 clears the in-flight flag.
            if (!(this.downloadWhiteListRequesting && AppHelpers.isEmpty(this.downloadWhiteListFileUrl))) {
                this.downloadWhiteListRequesting = true;
                new WhiteListFetchTask(this.context, this.handler2, this.downloadWhiteListFileUrl).start();
            }
            changed = true;
        }
        stringValue = json.optString("share_templates");
        if (stringValue == null) {
            stringValue = "";
        }
        // optString gives an empty string for a missing key, so absent templates replace the
        // current ones with an empty string.
        if (!stringValue.equals(this.shareTemplates)) {
            this.shareTemplates = stringValue;
            changed = true;
        }
        // Missing keys read as 0 here, so an absent value changes the stored setting. The same
        // holds for the refresh interval below, which becomes 0.
        intValue = json.optInt("taobao_sdk_disable");
        if (intValue != this.taobaoSdkDisable) {
            this.taobaoSdkDisable = intValue;
            changed = true;
        }
        stringValue = json.optString("taobao_sdk_tags", "");
        if (!(stringValue == null || stringValue.equals(this.taobaoSdkTags))) {
            this.taobaoSdkTags = stringValue;
            changed = true;
        }
        longSetting = json.optLong("taobao_sdk_refresh_interval");
        if (longSetting != this.taobaoSdkRefreshInterval) {
            this.taobaoSdkRefreshInterval = longSetting;
            changed = true;
        }
        // A missing key resets to the constructor default of 1, and the interval below resets to
        // 43200.
        intValue = json.optInt("hijack_intercept_enable", 1);
        if (intValue != this.hijackInterceptEnable) {
            this.hijackInterceptEnable = intValue;
            changed = true;
        }
        longSetting = json.optLong("hijack_intercept_refresh_interval", 43200);
        if (longSetting != this.hijackInterceptRefreshInterval) {
            this.hijackInterceptRefreshInterval = longSetting;
            changed = true;
        }
        // A missing key reads as -1 through getLongSetting and is stored as -1; the mobile limit
        // below works the same way.
        longSetting = getLongSetting(json, "wap_load_time_limit_wifi");
        if (longSetting != this.wapLoadTimeLimitWifi) {
            this.wapLoadTimeLimitWifi = longSetting;
            changed = true;
        }
        longSetting = getLongSetting(json, "wap_load_time_limit_mobile");
        if (longSetting != this.wapLoadTimeLimitMobile) {
            this.wapLoadTimeLimitMobile = longSetting;
            changed = true;
        }
        stringValue = json.optString("mobile_regex_android");
        if (!AppHelpers.equal(stringValue, this.mobileRegexAndroid)) {
            // An empty incoming pattern never replaces the current one.
            if (!AppHelpers.isEmpty(stringValue)) {
                this.mobileRegexAndroid = stringValue;
                changed = true;
            }
        }
        intValue = json.optInt("notify_platform_expired_period", -1);
        // Only non-negative values replace the field, and the same rule holds for the two switches
        // below.
        if (intValue >= 0 && intValue != this.notifyPlatformExpiredPeriod) {
            this.notifyPlatformExpiredPeriod = intValue;
            changed = true;
        }
        intValue = json.optInt("monitor_image_fresco_SWITCH", -1);
        if (intValue >= 0 && intValue != this.monitorImageFrescoSwitch) {
            this.monitorImageFrescoSwitch = intValue;
            changed = true;
        }
        intValue = json.optInt("location_gaode_asynchronous_switch", -1);
        if (intValue >= 0 && intValue != this.locationGaodeAsynchronousSwitch) {
            this.locationGaodeAsynchronousSwitch = intValue;
            changed = true;
        }
        // This switch and the one below are overwritten on every pass and never counted as a
        // change, so they are not persisted by saveSettings.
        this.retryHtmlLoadSwitch = json.optInt("retry_html_load_switch_android", 1);
        json.optInt("report_html_traffic", 0);
        stringValue = json.optString("lite_plugin_check_url", "");
        // The URL is also written to the multi-process provider so other processes see it. A
        // failure there is logged and does not undo the in-memory change.
        if (!(AppHelpers.isEmpty(stringValue) || stringValue.equals(this.litePluginCheckUrl))) {
            // This does not set changed by itself; the field is still written whenever a later
            // save runs.
            this.litePluginCheckUrl = stringValue;
            try {
                PushMultiProcessSharedProvider.Editor editor = PushMultiProcessSharedProvider.edit(this.context);
                editor.putString("lite_plugin_check_url", this.litePluginCheckUrl);
                editor.apply();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        // A missing key reads as 0 here, which turns recovery off.
        int recoverySwitch = json.optInt("applog_recovery_switch", 0);
        if (recoverySwitch >= 0 && recoverySwitch != this.applogRecoverySwitch) {
            this.applogRecoverySwitch = recoverySwitch;
            changed = true;
        }
        // Every registered callback is consulted; any of them reporting a change forces a save.
        it = ServiceManager.getServices(AccountCallbacks.class).iterator();
        while (it.hasNext()) {
            AccountCallbacks accountCallbacks = (AccountCallbacks) it.next();
            if (accountCallbacks.onSettingsUpdated(json)) {
                changed = true;
            }
        }
        this.androidHotfixSwitch = json.optInt("android_hotfix_switch", 1);
        return changed;
    }

    /**
     * Runs on the main looper, so fields touched here and in the lifecycle callbacks need no extra
     * locking among themselves.
     */
    @Override
    public void handleMsg(Message message) {
        AccountCallbacks accountCallbacks;
        switch (message.what) {
            case 10006:
                // A failed upload only clears the in-flight flag; the result stays recorded as
                // false.
                this.settingsSyncing = false;
                break;
            case 10005: {
                // The success mark and the upload time are stored before the in-flight flag is
                // cleared.
                saveSendUserSettingsResult(true);
                long currentTimeMillis = System.currentTimeMillis();
                SharedPreferences.Editor edit = this.context.getSharedPreferences("app_setting", 0).edit();
                edit.putLong("last_send_user_settings_time", currentTimeMillis);
                EditorCompat.apply(edit);
                this.settingsSyncing = false;
                break;
            }
            case 102: {
                // App start: report device parameters and refresh settings
                if (!AppHelpers.isEmpty(AppLog.getClientId()) && !AppHelpers.isEmpty(AppLog.getDeviceId())) {
                    // Device parameters are gathered on TaskExecutor's background thread, and the
                    // settings fetch then runs here on the main thread. Without both AppLog ids,
                    // only the year event and the account start hook run.
                    TaskExecutor.execute(new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected final Void doInBackground(Void... params) {
                            HashMap<String, String> map = new HashMap<>();
                            AppLog.fillDeviceParams(map);
                            AppHelpers.onDeviceParams(AppDataBase.this.context, map);
                            return null;
                        }
                    }, new Void[0]);
                    Activity resumedActivity = getResumedActivity();
                    if (resumedActivity != null) {
                        // Without a resumed screen no fetch starts here; onSplashExit can start
                        // one later.
                        fetchSettings(resumedActivity);
                    }
                }
                Bundle bundle = new Bundle();
                // YearClass rates the device by the year its hardware would have been high end,
                // and the rating is reported as the device_year event.
                bundle.putInt("year", com.facebook.device.yearclass.YearClass.get(BaseApplication.getInstance()));
                AppHelpers.onEventBundle("device_year", bundle);
                accountCallbacks = ServiceManager.getService(AccountCallbacks.class);
                if (accountCallbacks != null) {
                    accountCallbacks.onAppStart();
                }
                break;
            }
            case 106:
                // Cleared first, so even a failed download lets applySettings start a new fetch.
                this.downloadWhiteListRequesting = false;
                // Any non-String payload counts as a failed download. Only the in-flight flag is
                // reset, and the old list stays in use.
                if (message.obj instanceof String) {
                    this.downloadWhiteListFileStr = (String) message.obj;
                    dismissGeoDialog();
                    this.downloadWhiteListFileTime = System.currentTimeMillis();
                    SharedPreferences.Editor edit2 = this.context.getSharedPreferences("app_setting", 0).edit();
                    edit2.putString("download_white_list_file_str", this.downloadWhiteListFileStr);
                    edit2.putLong("download_white_list_file_time", this.downloadWhiteListFileTime);
                    // commit() writes synchronously, unlike the apply() used elsewhere, so the
                    // file and its timestamp are on disk before the handler continues.
                    edit2.commit();
                }
                break;
            case 107:
                // This message carries no data; it only clears the flag.
                this.downloadWhiteListRequesting = false;
                break;
            case 10008: {
                if (message.obj instanceof SettingsFetchTask.Result) {
                    this.settingsResult = (SettingsFetchTask.Result) message.obj;
                    SettingsFetchTask.Result result = this.settingsResult;
                    // The hourly fetch window in fetchSettings counts from here, from receipt of a
                    // result.
                    this.lastConfigUpdateTime = System.currentTimeMillis();
                    boolean changed = false;
                    // Defaults count as loaded the first time a default reply arrives. From then
                    // on, fetchSettings builds its task with false.
                    if (result.isDefaultSettings && !this.defaultSettingLoaded) {
                        this.defaultSettingLoaded = true;
                        changed = true;
                    }
                    if (result.userSettings != null) {
                        // The default-settings flag is passed on as the apply flag, so the repost
                        // value from user settings is honoured only on the pass that first marks
                        // defaults as loaded.
                        changed |= applyRepostFavor(result.userSettings, changed);
                    }
                    if (result.appSettings != null) {
                        // |= evaluates its right side every time, so applySettings runs even when
                        // the repost step already reported a change.
                        changed |= applySettings(result.appSettings);
                    }
                    // Settings are persisted only when something differed, but the user agent and
                    // the SettingsEvent are applied on every successful fetch.
                    if (changed) {
                        commitSettings(this.context);
                    }
                    applyUserAgent();
                    EventBus.post(new SettingsEvent());
                }
                // Account callbacks are told about every fetch reply, including ones whose payload
                // is not a Result.
                accountCallbacks = ServiceManager.getService(AccountCallbacks.class);
                if (accountCallbacks != null) {
                    accountCallbacks.onSettingsFetched();
                }
                break;
            }
            case 10010:
                if (message.obj instanceof BoundedIdCache.IdEntry) {
                    int action = message.arg1;
                    BoundedIdCache.IdEntry idEntry = (BoundedIdCache.IdEntry) message.obj;
                    if (Logger.isDebugEnabled()) {
                        new StringBuilder("save MessageId = ").append(idEntry.toString());
                    }
                    // Only action 1 records the id, and it is persisted immediately so that a
                    // duplicate notification after a restart can be recognised.
                    if (action == 1) {
                        this.notifyMessageIds.addEntry(idEntry);
                        commitSettings(this.context);
                    }
                }
                break;
            default:
                break;
        }
    }

    public boolean isRecoverySwitchOff() {
        // True when the server sent 0 or omitted the key, since applySettings reads a missing
        // value as 0.
        return this.applogRecoverySwitch == 0;
    }

    public boolean isLauncherAdsAllowed() {
        // Starts at 1, and applySettings ignores values below 1, so the server path never sets it
        // to 0.
        return this.allowLauncherAds > 0;
    }

    public void onPauseRedBadge(Activity activity) {
        // Forwards the pause to the red-badge manager for this activity. onActivityPaused calls it
        // only when handlesRedBadge returns false.
        SsRedbadgeManager.inst(activity).onPause();
    }

    /**
     * Subclasses return true when they manage the badge themselves; otherwise the default pause
     * handling runs.
     */
    public abstract boolean handlesRedBadge(Activity activity);
}
