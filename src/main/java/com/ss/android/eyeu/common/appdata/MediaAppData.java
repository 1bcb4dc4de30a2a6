/*
 * Holds per-process app data. A single instance is set once through setInstance and keeps notify
 * counters and the version code in the "eyeu_app_setting" preferences. start sets up the AppLog
 * manager once per process. On the first call it then loads settings and runs init, and on every
 * call it handles the context as a visible activity. handleMsg runs on the main looper and handles
 * config updates (102), user-settings send results (10005), fetched settings (10008, the
 * SettingsFetcher success code) and id entries (10010). Several of these paths write preferences
 * back through saveSettings.
 */
package com.ss.android.eyeu.common.appdata;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.ListenerList;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.utility.concurrent.TaskExecutor;
import com.bytedance.common.utility.compat.EditorCompat;
import com.bytedance.frameworks.base.service.ServiceProvider;
import com.ss.android.common.AppInfoProvider;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.AppLogManager;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.BoundedIdCache;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.eyeu.common.main.AppPrefs;
import com.ss.android.eyeu.common.settings.SettingsFetcher;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

public class MediaAppData implements WeakHandler.MessageCallback, AppLog.ConfigUpdateListener, AppDataContract {
    /**
     * Written only by setInstance; initAppLog reads it to give AppLogManager the app info, and
     * SettingsAppData.getInstance casts it.
     */
    protected static MediaAppData instance;
    /**
     * -1 means AppLog setup has not been attempted; initAppLog sets it to 1 on its first call, so
     * setup runs at most once per process.
     */
    private static int initState = -1;
    private final Object mSaveSettingLock = new Object();
    private Context appContext;
    /**
     * Bound to the main looper, so handleMsg always runs on the main thread even when messages
     * come from other threads.
     */
    private WeakHandler handler;
    private AppInfoProvider appInfo;
    private SharedPreferences prefs;
    private boolean initialized = false;


    /**
     * Wall-clock millis of the last camera settings fetch, kept only in memory; 0 makes the first
     * visible activity with network fetch.
     */
    private long lastAppLinkTime = 0L;
    /**
     * Loaded by loadSettings and compared with the current version code in onActivityVisible,
     * which writes the new code to preferences but not to this field.
     */
    private int lastVersionCode = 0;

    /**
     * These three counters default to 0 in loadSettings and are written back by saveSettings.
     */
    private int keepNotifyCount = 0;
    private int maxNotifyCount = 0;
    private int notifyFreshPeriod = 0;
    /**
     * Last payload received with message 10008.
     */
    private SettingsFetcher.SettingsPayload settingsPayload;
    private volatile long lastFetchTime = 0L;
    private volatile long lastSyncTime = 0L;

    /**
     * Rejects null with IllegalArgumentException and a second call with IllegalStateException, so
     * the instance is set once and must be set before the first start.
     */
    protected static void setInstance(MediaAppData appData) {
        if (appData == null) {
            throw new IllegalArgumentException("MediaAppData can not be null");
        } else if (instance != null) {
            throw new IllegalStateException("MediaAppData already inited");
        } else {
            instance = appData;
            if (Logger.debug() && Logger.debug()) {
                StringBuilder message = new StringBuilder();
                message.append(" MediaAppData = ").append(instance.toString()).append(" pid = " + String.valueOf(android.os.Process.myPid()));
            }

        }
    }

    /**
     * Each construction registers the new object with ServiceProvider under AppDataContract. With
     * a null provider, appContext stays null and getAppInfo throws later.
     */
    public MediaAppData(AppInfoProvider appInfoProvider) {
        Context context = null;
        new HashSet<>();
        new JSONObject();
        new ListenerList<>();
        this.handler = new WeakHandler(Looper.getMainLooper(), this);
        this.appInfo = appInfoProvider;
        if (this.appInfo != null) {
            this.appInfo.getVersionCode();
        }

        if (this.appInfo != null) {
            context = this.appInfo.getContext();
        }

        this.appContext = context;
        ServiceProvider.register(AppDataContract.class, this);
    }

    /**
     * Opens the preferences lazily from the library application singleton (mode 0 is private) and
     * caches them for later calls.
     */
    public final SharedPreferences getPrefs() {
        if (this.prefs == null) {
            this.prefs = BaseApplication.getAppData().getSharedPreferences("eyeu_app_setting", 0);
        }

        return this.prefs;
    }


    /**
     * Throws IllegalStateException when no provider was given; init and initAppLog reach the app
     * info through this.
     */
    private AppInfoProvider getAppInfo() {
        if (this.appInfo == null) {
            String msg = "appContxt not init";
            Logger.error("AppData", msg);
            throw new IllegalStateException(msg);
        } else {
            return this.appInfo;
        }
    }


    /**
     * loadSettings must run before onActivityVisible, because the version check compares against
     * lastVersionCode loaded there. initialized is set only after init succeeds, so if init
     * throws, the next call repeats the full setup.
     */
    public final void start(Context context) {
        if (initAppLog(context)) {
            if (this.initialized) {
                this.onActivityVisible(context);
            } else {
                loadSettings(getPrefs());
                this.init(context);
                this.onActivityVisible(context);
                this.initialized = true;
            }
        }
    }


    /**
     * Does nothing for non-Activity contexts such as the application context.
     */
    private void onActivityVisible(Context context) {
        if ((context instanceof Activity)) {
            AppLog.onActivityStart(context);
            int version = this.appInfo.getVersionCode();
            if (version != this.lastVersionCode) {
                // Uses the same preference file that getPrefs and loadSettings read.
                SharedPreferences prefs = appContext.getSharedPreferences("eyeu_app_setting", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("last_version_code", version);
                EditorCompat.apply(editor);
            }
            if (NetworkUtils.isNetworkAvailable(context)) {
                long systemTime = System.currentTimeMillis();
                // at most once every two hours
                if (systemTime - lastAppLinkTime > 7200000L) {
                    // Example: lastAppLinkTime starts at 0, so the first call fetches; a call one
                    // hour later gives 3,600,000 ≤ 7,200,000 and is skipped.
                    AppHelpers.fetchCameraSettings(context);
                    lastAppLinkTime = systemTime;
                }
            }

        }
    }


    /**
     * Opens the preferences from the given context rather than the getPrefs cache, though the file
     * is the same. apply commits asynchronously.
     */
    public void saveSettings(Context appContext) {
        SharedPreferences prefs = appContext.getSharedPreferences("eyeu_app_setting", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("keep_notify_count", this.keepNotifyCount);
        editor.putInt("max_notify_count", this.maxNotifyCount);
        editor.putInt("notify_fresh_period", this.notifyFreshPeriod);

        long lastclearCacheTime = 0L;
        // clear_cache_time is always stored as 0 here.
        editor.putLong("clear_cache_time", lastclearCacheTime);
        editor.putInt("last_version_code", appInfo.getVersionCode());
        EditorCompat.apply(editor);

    }

    /**
     * getAppName throws through getAppInfo when no provider was given; SettingsAppData overrides
     * this and calls it first.
     */
    protected void init(Context appContext) {
        String appName = getAppInfo().getAppName();
        EventLogger.init(appContext);
        AppPrefs.getInstance();
    }

    /**
     * AppLog may call this off the main thread; posting 102 moves the work onto the main looper.
     */
    @Override
    public final void onConfigUpdate() {
        this.handler.sendEmptyMessage(102);
    }

    /**
     * Synchronized on the class so concurrent starts cannot both run the setup. Any exception,
     * including the one for a missing instance, is caught and reported as true. Because initState
     * is already 1 by then, the setup is not attempted again.
     */
    private static synchronized boolean initAppLog(Context context) {
        try {
            if (initState == -1) {
                initState = 1;
                if (!AppLogManager.getInstance(context).isReady()) {
                    AppLogManager.getInstance(context).init();
                    AppLogManager initializer = AppLogManager.getInstance(context);
                    if (instance == null) {
                        throw new IllegalStateException("MediaAppData not init");
                    }
                    initializer.setAppInfo(instance.getAppInfo());
                }
            }
            return initState > 0;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * SettingsAppData calls this first and then reads its own keys from the same preferences.
     */
    protected void loadSettings(SharedPreferences prefs) {
        keepNotifyCount = prefs.getInt("keep_notify_count", 0);
        maxNotifyCount = prefs.getInt("max_notify_count", 0);
        notifyFreshPeriod = prefs.getInt("notify_fresh_period", 0);
        lastVersionCode = prefs.getInt("last_version_code", 0);


        boolean defaultlnd = prefs.getBoolean("default_setting_loaded", false);

        int allowInsideDownloadManager = prefs.getInt("allow_inside_download_manager", 1);

    }


    /**
     * Returns false as written, so a 10008 payload leads to saveSettings only when a subclass
     * overrides this or isUserSettingChanged.
     */
    public boolean isAppSettingChanged(JSONObject appJson) {
        return false;
    }

    public boolean isUserSettingChanged(JSONObject userJson) {
        return false;
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 102: {
                // Skipped when AppHelpers.isEmpty is true for either id.
                if (!AppHelpers.isEmpty(AppLog.getDeviceId()) && !AppHelpers.isEmpty(AppLog.getInstallId())) {
                    // fillDeviceParams runs off the main thread.
                    TaskExecutor.execute(new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            HashMap tmp = new HashMap();
                            AppLog.fillDeviceParams(tmp);
                            return null;
                        }
                    }, new Void[0]);
                }
                break;
            }
            case 106: {
                if (msg.obj instanceof String) {
                }
                break;
            }
            // Records that user settings were sent and when, as two separate asynchronous edits to
            // the same file.
            case 10005: {
                SharedPreferences prefs = appContext.getSharedPreferences("eyeu_app_setting", 0);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("send_user_settings_result", Boolean.valueOf(true));
                EditorCompat.apply(editor);

                long currentTime = System.currentTimeMillis();
                prefs = appContext.getSharedPreferences("eyeu_app_setting", 0);
                editor = prefs.edit();
                editor.putLong("last_send_user_settings_time", Long.valueOf(currentTime));
                EditorCompat.apply(editor);
                break;
            }
            // Payload sections that are null count as unchanged; the payload is stored whether or
            // not anything changed.
            case 10008:
                if (msg.obj instanceof SettingsFetcher.SettingsPayload) {
                    settingsPayload = ((SettingsFetcher.SettingsPayload) msg.obj);
                    SettingsFetcher.SettingsPayload payload = settingsPayload;
                    System.currentTimeMillis();
                    boolean appChange = payload.app == null ? false : isAppSettingChanged(payload.app);
                    boolean changed = (payload.user != null && isUserSettingChanged(payload.user)) || appChange;
                    if (changed) {
                        saveSettings(appContext);
                    }
                }
                break;
            // Only arg1 == 1 saves settings; other flags, and objects that are not IdEntry, leave
            // the message ignored.
            case 10010:
                if (msg.obj instanceof BoundedIdCache.IdEntry) {
                    int flag = msg.arg1;
                    BoundedIdCache.IdEntry entry = (BoundedIdCache.IdEntry) msg.obj;
                    if (Logger.debug()) {
                        StringBuilder log = new StringBuilder();
                        log.append("save MessageId = ").append(entry.toString());
                    }

                    if (flag == 1) {
                        this.saveSettings(this.appContext);
                    }
                }


        }
    }

    @Override
    public void onConfigReset() {

    }
}
