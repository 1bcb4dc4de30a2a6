/*
 * Runs the log client for the whole process as one lazily created instance plus static settings.
 * The instance loads the ids from preferences and DeviceIdManager when it is created. init starts
 * one background register while either id is empty, and register stores the ids that the install
 * host returns. onEvent queues events in memory, and onActivityStart opens a session on the first
 * screen and starts a background flush. flush posts a snapshot of the queue with a freshly built
 * header and drops those events only on a success answer, so the static setters must run before
 * the requests that read their values.
 */
package com.ss.android.common.applog;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.ss.android.common.AppInfoProvider;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.deviceregister.config.DefaultDeviceConfig;
import com.ss.android.deviceregister.ids.DeviceIdManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's log client. It registers the device with the install host (which answers with the
 * device id and install id), records events and sends them in batches to the log host, and adds
 * the ids to the app's other requests. The hosts are settings (setInstallHost, setLogHost): a
 * host without a scheme is reached over https.
 */
public class AppLog {

    public static int launchFrom;

    /**
     * The preferences file that holds the ids and app_track; the constructor, register and
     * setAppTrack all use it.
     */
    public static final String PREFS_NAME = "applog_stats";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_INSTALL_ID = "install_id";
    /**
     * Both paths begin with a slash, and hostUrl strips a trailing slash from the host before
     * appending them.
     */
    static final String REGISTER_PATH = "/service/2/device_register/";
    static final String APP_LOG_PATH = "/service/2/app_log/";

    /**
     * These settings are volatile statics: setters may write them on any thread, and each request
     * reads them as it is built, without locks.
     */
    private static volatile String sInstallHost;
    private static volatile String sLogHost;
    private static volatile String sMonitorHost;
    private static volatile String sChannel;
    private static volatile int sAid;
    private static volatile AppInfoProvider sAppContext;
    private static volatile long sUserId;
    private static volatile String sSessionKey;
    /**
     * The ids are empty, never null, until loaded; every check uses TextUtils.isEmpty, so an empty
     * id counts as missing.
     */
    private static volatile String sDeviceId = "";
    private static volatile String sInstallId = "";
    private static volatile String sClientId = "";
    /**
     * Set by register and flush; the several getters below return these two values under different
     * names.
     */
    private static volatile int sLastStatusCode;
    private static volatile int sLastErrorCode;
    private static volatile String sReleaseBuild;
    private static volatile String sVersionName;
    private static volatile int sVersionCode;
    private static volatile Account sAccount;
    private static volatile JSONObject sAppTrack;
    private static volatile DefaultDeviceConfig sDeviceConfig;
    private static volatile AppLogConfig sLogConfig;
    private static volatile ContextSessionProvider sSessionProvider;

    /**
     * Created under the class lock in getInstance, and onEvent reads it under the same lock.
     */
    private static AppLog sInstance;
    /** A register runs: the start's callers of init wait for its ids instead of asking again. */
    private static final java.util.concurrent.atomic.AtomicBoolean sRegistering = new java.util.concurrent.atomic.AtomicBoolean();

    /**
     * The app's part in the log client's session: told when a session starts (the first screen of
     * the process comes to the front) and when the client is ready (the device is registered),
     * asked to flush its stats and to pack the session's impressions into each batch sent.
     */
    public interface SessionHook {
        /**
         * startTime is the wall-clock time in milliseconds that onActivityStart records when a
         * session opens.
         */
        void onSessionStart(long startTime);

        /**
         * Called from flush with the session's start, its id and the request body, to which the
         * hook may add fields before the body is sent.
         */
        void packImpressions(long time, String sessionId, JSONObject json);

        void flushStats();

        void onAppLogReady();

        void checkAppTrack();
    }

    /** The app data's part in a session: its start and end, and its impressions packed into a batch. */
    public interface SessionCallback {
        void onSessionStart(long startTime);

        void onSessionEnd();

        void packImpressions(long time, String sessionId, JSONObject json);
    }

    /**
     * Told of the settings ("config") the log server sends back with a batch, and when the
     * device's ids were updated (the device registered); a listener takes the calls it needs.
     */
    public interface ConfigUpdateListener {
        /**
         * Default bodies let a listener override only the calls it needs; onConfigReceived gets
         * the config object of an accepted batch.
         */
        default void onConfigReceived(JSONObject config) {
        }

        default void onConfigUpdate() {
        }

        default void onConfigReset() {
        }
    }

    /**
     * The session id and start time stay set after the first onActivityStart until prepare clears
     * them.
     */
    private static volatile SessionHook sSessionHook;
    private static volatile ConfigUpdateListener sConfigUpdateListener;
    private static volatile long sSessionStartTime;
    private static volatile String sSessionId;

    /**
     * Holds the application context, so the singleton never keeps a screen alive.
     */
    private final Context context;
    /**
     * Guarded by locking the list itself; flush sends a copy and later removes only the copied
     * events.
     */
    private final List<JSONObject> pendingEvents = new ArrayList<>();
    /**
     * Written on the flush thread and volatile, so getTimeSync on another thread sees the latest
     * object.
     */
    private volatile JSONObject timeSync;
    /** Flushes sending now: the stats hook they call must not start another (it would loop). */
    private final java.util.concurrent.atomic.AtomicInteger flushing = new java.util.concurrent.atomic.AtomicInteger();

    private AppLog(Context context) {
        this.context = context.getApplicationContext();
        SharedPreferences prefs = prefs();
        // the chain of id storages restores an id this install lost (preferences cleared)
        String deviceId = DeviceIdManager.getInstance(this.context).getDeviceId(prefs);
        // A null id from the chain becomes empty, which makes init register.
        sDeviceId = deviceId != null ? deviceId : "";
        // The install id comes only from preferences, so when it is empty init registers again
        // even if a device id was restored.
        sInstallId = prefs.getString(KEY_INSTALL_ID, "");
        String clientId = DeviceIdManager.getInstance(this.context).getClientUdid();
        sClientId = clientId != null ? clientId : "";
    }

    /**
     * Synchronized so two threads cannot create two instances; the first context wins and later
     * ones are ignored.
     */
    public static synchronized AppLog getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLog(context);
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setInstallHost(String host) {
        sInstallHost = host;
    }

    public static void setLogHost(String host) {
        sLogHost = host;
    }

    public static void setMonitorHost(String host) {
        sMonitorHost = host;
    }

    /** A new process's log client: the session of an earlier process is not carried on. */
    public static void prepare() {
        // Clearing the session id makes the next onActivityStart open a new session and call the
        // hook's onSessionStart.
        sSessionId = null;
        sSessionStartTime = 0L;
    }

    /** The app's system account, in which the device's id is kept when the app's data is cleared. */
    public static void setAccount(Context context, Account account) {
        sAccount = account;
        // Without a device id nothing is written to the account, but the account is still
        // remembered.
        if (context == null || account == null || TextUtils.isEmpty(sDeviceId)) {
            return;
        }
        try {
            // Stores the id as user data on the account under the device_id key, which lies
            // outside the app's preferences.
            AccountManager.get(context).setUserData(account, KEY_DEVICE_ID, sDeviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A process other than the main one reads the ids the main process stored. */
    public static void initInOtherProcess(Context context) {
        if (context != null) {
            // Only creates the instance, which reads the stored ids; unlike init it never starts a
            // register.
            getInstance(context);
        }
    }

    public static void setDeviceConfig(DefaultDeviceConfig config) {
        sDeviceConfig = config;
    }

    public static void setLogConfig(AppLogConfig config) {
        sLogConfig = config;
    }

    public static void setSessionProvider(ContextSessionProvider provider) {
        sSessionProvider = provider;
    }

    /**
     * The install's tracking values (read from the package at the first start): kept in the log
     * client's preferences ("app_track") and sent in the header of each request.
     */
    public static void setAppTrack(JSONObject appTrack) {
        // The preferences copy is written only if the instance already exists; before that, only
        // the static field is set.
        sAppTrack = appTrack;
        AppLog appLog = sInstance;
        if (appLog != null && appTrack != null) {
            // apply writes asynchronously, so this method returns before the value reaches disk.
            appLog.prefs().edit().putString("app_track", appTrack.toString()).apply();
        }
    }

    /** The version name the app set for its logs (setAppVersion), or null. */
    public static String getCustomVersion() {
        return sVersionName;
    }

    /** Gives the session of the log client to the app's context. */
    public static class ContextSessionProvider {
        private final Context context;

        public ContextSessionProvider(Context context) {
            this.context = context;
        }
    }

    public static void setSessionHook(SessionHook hook) {
        sSessionHook = hook;
    }

    public static void setConfigUpdateListener(ConfigUpdateListener listener) {
        sConfigUpdateListener = listener;
    }

    public static void setChannel(String channel) {
        sChannel = channel;
    }

    public static void setAid(int aid) {
        sAid = aid;
    }

    static int getAid() {
        return sAid;
    }

    public static void setAppContext(AppInfoProvider appContext) {
        sAppContext = appContext;
    }

    public static void setUserId(long userId) {
        sUserId = userId;
    }

    public static long getUserId() {
        return sUserId;
    }

    public static void setSessionKey(String sessionKey) {
        sSessionKey = sessionKey;
    }

    public static String getDeviceId() {
        return sDeviceId;
    }

    public static String getServerDeviceId() {
        // Returns the same field as getDeviceId.
        return sDeviceId;
    }

    public static String getInstallId() {
        return sInstallId;
    }

    public static String getClientId() {
        return sClientId;
    }

    /**
     * getLastStatusCode, getErrorStatus and getLastResponseCode return sLastStatusCode;
     * getLastErrorCode and getErrorCode return sLastErrorCode.
     */
    public static int getLastStatusCode() {
        return sLastStatusCode;
    }

    public static int getLastErrorCode() {
        return sLastErrorCode;
    }

    public static int getErrorCode() {
        return sLastErrorCode;
    }

    public static int getErrorStatus() {
        return sLastStatusCode;
    }

    public static int getLastResponseCode() {
        return sLastStatusCode;
    }

    /**
     * The version sent in the header when it differs from the package's own (set by the app).
     */
    public static void setAppVersion(String versionName, int versionCode) {
        sVersionName = versionName;
        sVersionCode = versionCode;
    }

    public static void setReleaseBuild(String releaseBuild) {
        sReleaseBuild = releaseBuild;
    }

    /**
     * Puts this install's ids into the map of parameters of a request.
     */
    public static void fillDeviceParams(Map<String, String> params) {
        // A null map is ignored, and empty ids are left out rather than sent blank.
        if (params == null) {
            return;
        }
        if (!TextUtils.isEmpty(sDeviceId)) {
            params.put("device_id", sDeviceId);
        }
        if (!TextUtils.isEmpty(sInstallId)) {
            params.put("iid", sInstallId);
        }
        // openudid and clientudid are added only once the instance exists, because they come from
        // its context.
        AppLog appLog = sInstance;
        if (appLog != null) {
            DeviceIdManager ids = DeviceIdManager.getInstance(appLog.context);
            params.put("openudid", ids.getOpenUdid());
            params.put("clientudid", ids.getClientUdid());
        }
    }

    /**
     * The main process starts the log client with the application given to setAppContext.
     */
    public static void onMainProcessStart() {
        // Does nothing until setAppContext has received a provider whose context is non-null.
        AppInfoProvider appContext = sAppContext;
        if (appContext != null && appContext.getContext() != null) {
            init(appContext.getContext());
        }
    }

    /**
     * A screen came to the front: the client is started and what was recorded is sent.
     */
    public static void onActivityStart(Context context) {
        if (context == null) {
            return;
        }
        // init runs first so that a register is under way or done, but the flush below does not
        // wait for it.
        init(context);
        final AppLog appLog = getInstance(context);
        SessionHook hook = sSessionHook;
        // A session opens only when none is open, which means the first screen of the process or
        // the first screen after prepare; later screens reuse the same id and start time.
        if (sSessionId == null) {
            sSessionStartTime = System.currentTimeMillis();
            // This random id is what packImpressions receives with every batch of the session.
            sSessionId = java.util.UUID.randomUUID().toString();
            if (hook != null) {
                hook.onSessionStart(sSessionStartTime);
                hook.checkAppTrack();
            }
        }
        // The flush runs on a new thread because it blocks on the network; each call starts a
        // thread, and the flushing counter makes overlapping flushes return early.
        new Thread("AppLogFlush") {
            @Override
            public void run() {
                appLog.flush();
            }
        }.start();
    }

    public static void reportActive(Context context) {
        if (context != null) {
            getInstance(context);
            // getInstance above makes sure the instance exists, so this launch event is queued
            // rather than dropped.
            onEvent("app", "launch", null, 0L, 0L, null);
        }
    }

    public static void onException() {
        // Like every onEvent, this is dropped silently while no instance exists yet.
        onEvent("app", "exception", null, 0L, 0L, null);
    }

    public static void onRequestFailure() {
        onEvent("app", "request_failure", null, 0L, 0L, null);
    }

    /**
     * The server's and the device's clock at the last answer of the log host, or null before one.
     */
    public JSONObject getTimeSync() {
        return timeSync;
    }

    static String hostUrl(String host, String path) {
        // An unset host gives null, which register and flush treat as nothing to send.
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        String base = host.contains("://") ? host : "https://" + host;
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + path;
    }

    /**
     * Starts the log client for the main process: registers the device when it has no id yet.
     */
    public static void init(final Context context) {
        // getInstance reads the stored ids first, so an install that already has both ids never
        // registers.
        final AppLog appLog = getInstance(context);
        // compareAndSet lets only one register run at a time, so a call made during a register
        // starts nothing; once it ends, even after a failure, the next init may try again.
        if ((TextUtils.isEmpty(sDeviceId) || TextUtils.isEmpty(sInstallId)) && sRegistering.compareAndSet(false, true)) {
            new Thread("AppLogRegister") {
                @Override
                public void run() {
                    try {
                        appLog.register();
                    } finally {
                        // Cleared in finally, so an error thrown by register cannot block later
                        // attempts.
                        sRegistering.set(false);
                    }
                }
            }.start();
        }
    }

    /**
     * Built fresh for every request, so a setter's change shows up in the next request; the
     * package's version is read first and may be overridden below.
     */
    JSONObject buildHeader() throws JSONException {
        JSONObject header = new JSONObject();
        DeviceIdManager ids = DeviceIdManager.getInstance(context);
        header.put("aid", sAid);
        // A missing channel is sent as an empty string, so the key is always present.
        header.put("channel", sChannel != null ? sChannel : "");
        header.put("package", context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            header.put("app_version", info.versionName);
            header.put("version_code", info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version set through setAppVersion replaces the package's version, but only when its
        // name is non-empty.
        if (!TextUtils.isEmpty(sVersionName)) {
            header.put("app_version", sVersionName);
            header.put("version_code", sVersionCode);
        }
        if (sAppContext != null) {
            header.put("app_name", sAppContext.getAppName());
        }
        header.put("os", "Android");
        header.put("os_version", Build.VERSION.RELEASE);
        header.put("os_api", Build.VERSION.SDK_INT);
        header.put("device_model", Build.MODEL);
        header.put("device_brand", Build.BRAND);
        header.put("openudid", ids.getOpenUdid());
        header.put("clientudid", ids.getClientUdid());
        if (!TextUtils.isEmpty(sDeviceId)) {
            header.put("device_id", sDeviceId);
        }
        if (!TextUtils.isEmpty(sInstallId)) {
            header.put("install_id", sInstallId);
        }
        // Only a positive user id is sent.
        if (sUserId > 0) {
            header.put("user_id", sUserId);
        }
        if (!TextUtils.isEmpty(sReleaseBuild)) {
            header.put("release_build", sReleaseBuild);
        }
        if (sAppTrack != null) {
            header.put("app_track", sAppTrack);
        }
        return header;
    }

    /**
     * Sends the device header to the install host; a positive device_id and install_id in the
     * answer become this install's ids. Returns whether the ids were received.
     */
    boolean register() {
        String url = hostUrl(sInstallHost, REGISTER_PATH);
        // With no install host set, no request is made; init's finally still clears its flag.
        if (url == null) {
            return false;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("magic_tag", "ss_app_log");
            body.put("header", buildHeader());
            // Milliseconds here, whereas flush sends _gen_time in seconds.
            body.put("_gen_time", System.currentTimeMillis());
            // Blocks until the host answers; a failed post throws and ends in the catch below.
            String response = NetworkUtils.executePost(-1, url, body.toString().getBytes("UTF-8"),
                    NetworkUtils.CompressType.GZIP, "application/json; charset=utf-8");
            // Recorded as 200 as soon as the post returns a body, before that body is parsed.
            sLastStatusCode = 200;
            JSONObject json = new JSONObject(response);
            long deviceId = json.optLong("device_id");
            long installId = json.optLong("install_id");
            // optLong reads a missing or non-numeric field as 0, so if either id is absent the old
            // ids stay and the method returns false.
            if (deviceId <= 0 || installId <= 0) {
                return false;
            }
            SharedPreferences prefs = prefs();
            // commit writes synchronously, so the ids are stored before DeviceIdManager reads the
            // preferences on the next line.
            prefs.edit().putString(KEY_DEVICE_ID, String.valueOf(deviceId))
                    .putString(KEY_INSTALL_ID, String.valueOf(installId)).commit();
            String resolved = DeviceIdManager.getInstance(context).getDeviceId(prefs);
            // The id chain may return a different stored id than the server's; the server's value
            // is used only when the chain returns null.
            sDeviceId = resolved != null ? resolved : String.valueOf(deviceId);
            sInstallId = String.valueOf(installId);
            SessionHook hook = sSessionHook;
            // The hook and the listener are called on the register thread, not the main thread.
            if (hook != null) {
                hook.onAppLogReady();
            }
            ConfigUpdateListener listener = sConfigUpdateListener;
            if (listener != null) {
                listener.onConfigUpdate();
            }
            return true;
        } catch (Exception e) {
            // Any failure, in the network or in parsing, sets error code 1 and leaves the ids as
            // they were.
            sLastErrorCode = 1;
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Records one event; it is sent with the next batch.
     */
    public static void onEvent(String category, String tag, String label, long value, long extValue,
                               JSONObject extJson) {
        AppLog appLog;
        // Reads the instance under the class lock; events recorded before any getInstance call are
        // dropped.
        synchronized (AppLog.class) {
            appLog = sInstance;
        }
        // An empty tag drops the event; a null category is left out of the JSON, because put with
        // a null value removes the key.
        if (appLog == null || TextUtils.isEmpty(tag)) {
            return;
        }
        try {
            JSONObject event = new JSONObject();
            event.put("category", category);
            event.put("tag", tag);
            if (!TextUtils.isEmpty(label)) {
                event.put("label", label);
            }
            event.put("value", value);
            event.put("ext_value", extValue);
            if (extJson != null) {
                event.put("extra", extJson);
            }
            // Event times are in seconds, while session start times are in milliseconds.
            event.put("datetime", System.currentTimeMillis() / 1000L);
            if (sUserId > 0) {
                event.put("user_id", sUserId);
            }
            // Locks the list, the same lock flush holds while it copies and removes events.
            synchronized (appLog.pendingEvents) {
                appLog.pendingEvents.add(event);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onEvent(String tag, JSONObject extJson) {
        // Shorthand for an event under the event_v3 category with zero values.
        onEvent("event_v3", tag, null, 0L, 0L, extJson);
    }

    public static void logEvent(String tag, String content) {
        JSONObject extJson = null;
        try {
            // If building the content object fails, the event is still recorded, just without
            // extra.
            extJson = new JSONObject().put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onEvent("log", tag, null, 0L, 0L, extJson);
    }

    public static void logEvent(String tag, JSONObject extJson) {
        onEvent("log", tag, null, 0L, 0L, extJson);
    }

    /**
     * Sends the recorded events to the log host; they are dropped from the queue only when the
     * host accepts them ("magic_tag" answer "ss_app_log" with message "success").
     */
    public boolean flush() {
        String url = hostUrl(sLogHost, APP_LOG_PATH);
        List<JSONObject> batch;
        synchronized (pendingEvents) {
            // Nothing is sent without a log host, with an empty queue, or while another flush of
            // this instance is sending; the check and the increment share the list lock, so two
            // threads cannot both get past it.
            if (url == null || pendingEvents.isEmpty() || flushing.get() > 0) {
                return false;
            }
            // A snapshot: events added while this batch is sending stay queued for the next one.
            batch = new ArrayList<>(pendingEvents);
            flushing.incrementAndGet();
        }
        try {
            JSONObject body = new JSONObject();
            body.put("magic_tag", "ss_app_log");
            body.put("header", buildHeader());
            JSONArray events = new JSONArray();
            for (JSONObject e : batch) {
                events.put(e);
            }
            body.put("event", events);
            SessionHook hook = sSessionHook;
            if (hook != null) {
                // Events the hook records at this point join the queue after the snapshot, so they
                // go out with the next batch.
                hook.flushStats();
                hook.packImpressions(sSessionStartTime, sSessionId, body);
            }
            // Seconds, kept so it can be paired with the server's time below.
            long localTime = System.currentTimeMillis() / 1000L;
            body.put("_gen_time", localTime);
            String response = NetworkUtils.executePost(-1, url, body.toString().getBytes("UTF-8"),
                    NetworkUtils.CompressType.GZIP, "application/json; charset=utf-8");
            JSONObject json = new JSONObject(response);
            // Any other answer leaves the whole batch queued, so it is sent again by the next
            // flush.
            if (!"ss_app_log".equals(json.optString("magic_tag")) || !"success".equals(json.optString("message"))) {
                return false;
            }
            // Stored only for a positive server_time; the pair gives the clock offset, so server
            // 1000 with local 990 means the device runs 10 seconds behind.
            long serverTime = json.optLong("server_time");
            if (serverTime > 0) {
                JSONObject sync = new JSONObject();
                sync.put("server_time", serverTime);
                sync.put("local_time", localTime);
                timeSync = sync;
            }
            JSONObject config = json.optJSONObject("config");
            ConfigUpdateListener listener = sConfigUpdateListener;
            if (config != null && listener != null) {
                listener.onConfigReceived(config);
            }
            synchronized (pendingEvents) {
                // removeAll compares with equals, which JSONObject does not override, so only
                // these exact objects are removed and never a later event with the same content.
                pendingEvents.removeAll(batch);
            }
            return true;
        } catch (Exception e) {
            sLastErrorCode = 1;
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every path after the increment, including failures, so a failed send never
            // blocks later flushes.
            flushing.decrementAndGet();
        }
    }

    /**
     * True while a send is in progress on any thread.
     */
    public boolean isFlushing() {
        return flushing.get() > 0;
    }

    /**
     * Adds the ids and app fields the servers expect to a url (with or without a query).
     */
    public static String addCommonParams(String url, boolean isApi) {
        if (url == null) {
            // A null url gives null.
            return null;
        }
        StringBuilder sb = new StringBuilder(url);
        appendCommonParams(sb);
        return sb.toString();
    }

    public static void appendCommonParams(StringBuilder sb) {
        if (sb == null) {
            return;
        }
        // The first parameter joins with ? unless the url already has a query, and all later ones
        // use &; so path becomes path?iid=…&device_id=…, while path?a=1 becomes path?a=1&iid=….
        boolean hasQuery = sb.indexOf("?") >= 0;
        appendParam(sb, hasQuery, "iid", sInstallId);
        appendParam(sb, true, "device_id", sDeviceId);
        // The network access type needs a context, so it is empty before the instance exists.
        appendParam(sb, true, "ac", sInstance != null ? NetworkUtils.getNetworkAccessType(sInstance.context) : "");
        appendParam(sb, true, "channel", sChannel);
        appendParam(sb, true, "aid", String.valueOf(sAid));
        appendParam(sb, true, "device_platform", "android");
        appendParam(sb, true, "os_api", String.valueOf(Build.VERSION.SDK_INT));
    }

    private static void appendParam(StringBuilder sb, boolean hasQuery, String name, String value) {
        // Values are percent-encoded, and a null value is sent as an empty parameter rather than
        // left out.
        sb.append(hasQuery ? '&' : '?').append(name).append('=').append(android.net.Uri.encode(value != null ? value : ""));
    }

    /**
     * Hex of the MD5 of the app's first signing certificate.
     */
    public static String getSignatureHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // A package with no signatures gives null, and so does any failure, including a
            // missing package.
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte is masked to 0–255 and printed as two lowercase hex digits, so the 16
                // bytes of the digest give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** The app data's part in the log client's data: cleared, an app's data, the app id changed. */
    public interface AppDataListener {
        void onDataCleared();

        void onAppData(long appId, String key, JSONObject json);

        void onAppIdChanged(long appId);
    }
}
