/*
 * Holds the app-wide data singleton for the news client and supplies its event-bus keys, its
 * preference-backed switches, the update-hint timing, the account fields read at start, and the
 * server settings that are merged, loaded and saved. getInstance2 creates the instance lazily from
 * the registered ItemProvider; loadAndApplyPrefs and loadSettings read the "app_setting" and
 * "com.ss.spipe_setting" preferences, applySettings merges server JSON into the same fields, and
 * saveSettings writes them back under the keys loadSettings reads. checkUpdateOnStart clears and
 * may set updateHinted, and the delayed checkUpdateAndHint posted by scheduleUpdateCheck does
 * nothing once it is set. packImpressions waits on ActionCache.packState for the packed
 * impressions before it builds the batch for a web bridge. requestCacheSize starts a
 * CacheSizeThread, which stores the size and posts cacheSizeCallback on handler2 to notify the
 * CacheSizeListeners.
 */
package com.ss.android.newmedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ColorMatrixColorFilter;
import android.os.Message;
import android.support.v4.util.SparseArrayCompat;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.plugin.interfaces.pushmanager.PushSettingManager;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.ListenerList;
import com.bytedance.common.utility.compat.EditorCompat;
import com.bytedance.frameworks.base.service.ServiceProvider;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.listener.AccountListener;
import com.ss.android.account.relation.RelationHelper;
import com.ss.android.account.model.PlatformItem;
import com.ss.android.account.model.SpipeCore;
import com.ss.android.action.impression.ActionCache;
import com.ss.android.ad.AdManager;
import com.ss.android.ad.SplashAdManager;
import com.ss.android.cache.DbHelper;
import com.ss.android.common.AppInfoProvider;
import com.ss.android.common.app.ActivityHooks;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.bus.EventBus.EventType;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.SettingsHelper;
import com.ss.android.image.ImageManager;
import com.ss.android.model.FeedItem;
import com.ss.android.model.ImpressionData;
import com.ss.android.newmedia.activity.SplashActivity;
import com.ss.android.newmedia.activity.browser.BrowserActivity;
import com.ss.android.newmedia.activity.report.ReportOption;
import com.ss.android.newmedia.jsbridge.ImpressionHelper;
import com.ss.android.newmedia.jsbridge.JsBridge;
import com.ss.android.newmedia.util.WebViewUtils;
import com.ss.android.newmedia.widget.SchemeRouteActivity;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.update.SSUpdateChecker;
import com.ss.android.update.UpdateChecker;
import com.ss.android.update.UpdateManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the data itself, the class receives account events, activity lifecycle hooks, app-log
 * session start and end, and update-manager callbacks through the interfaces below.
 */
public abstract class AbstractAppData extends AppDataBase
        implements AccountListener,
                ActivityHooks.Callbacks,
                AppLog.SessionCallback,
                UpdateManager.UpdateListener {
    /**
     * Keys for the event bus, each built from a name string; the two with validate overrides below
     * limit which argument lists their type accepts.
     */
    public static final EventType typeFeedArticleUmeng = new EventType("TYPE_FEED_ARTICLE_UMENG");
    public static final EventType typeGetRefreshButtonSetting = new EventType("TYPE_GET_REFRESH_BUTTON_SETTING");
    public static final EventType typeCityChangeClient = new EventType("TYPE_CITY_CHANGE_CLIENT");
    public static final EventType typeCommentExtraInfoChanged = new EventType("TYPE_COMMENT_EXTRA_INFO_CHANGED");
    public static final EventType typeSubscribePgcAddOrDelete = new EventType("TYPE_SUBSCRIBE_PGC_ADD_OR_DELTE");

    static {
        new EventType("TYPE_SUBSCRIBE_PGC_UPDATE");
    }

    public static final EventType typeAccountRefresh = new EventType("TYPE_ACCOUNT_REFRESH");
    public static final EventType typeAddArticleCommentFromUpdate = new EventType("TYPE_ADD_ARTICLE_COMMENT_FROM_UPDATE");
    public static final EventType typeNotifyAppEnterBackground = new EventType("TYPE_NOTIFY_APP_ENTER_BACKGROUND");
    public static final EventType typeShareMiniVideo = new EventType("TYPE_SHARE_MINI_VIDEO");
    public static final EventType typeU11UpdateDetailDeleted = new EventType("TYPE_U11_UPATE_DETAIL_DELETED");
    public static final EventType typeSpipeItemStateChanged = new EventType("TYPE_SPIPE_ITEM_STATE_CHANGED") {
        @Override
        public final boolean validate(Object... args) {
            // Expects args[0] to be this same type, args[1] a Long item id and args[2] a
            // StatsUpdater. A short array, a wrong class or a null Long throws inside the try and
            // is logged, and the result is false.
            long itemId;
            FeedItem.StatsUpdater su;
            boolean sameType;
            try {
                EventType t = (EventType) args[0];
                itemId = (Long) args[1];
                su = (FeedItem.StatsUpdater) args[2];
                sameType = typeSpipeItemStateChanged.equals(t);
            } catch (Exception e) {
                Logger.logException(e);
                return false;
            }
            // Example: (typeSpipeItemStateChanged, 0L, updater) fails because the id is not above
            // 0; (typeSpipeItemStateChanged, 42L, updater) passes on to the default check.
            return sameType && itemId > 0 && su != null && super.validate(args);
        }
    };
    public static final EventType typeEnablePostStateChanged = new EventType("TYPE_ENABLE_POST_STATE_CHANGED");
    public static final EventType typeUserStateChanged = new EventType("TYPE_USER_STATE_CHANGED") {
        @Override
        public final boolean validate(Object... args) {
            // The positions of this array match args: [0] EventType, [1] Long, [2]
            // SparseArrayCompat; any arguments after the third are not checked.
            Class<?>[] types = new Class<?>[]{EventType.class, Long.class, SparseArrayCompat.class};
            // Arguments of the expected types are accepted directly; anything else goes to the default check.
            if (args == null || args.length < types.length) {
                return super.validate(args);
            }
            for (int i = 0, N = types.length; i < N; i++) {
                Object expect = args[i];
                Class<?> clazz = types[i];
                if (expect == null || clazz == null) {
                    return super.validate(args);
                }
                if (!clazz.isInstance(expect)) {
                    return super.validate(args);
                }
            }
            // Reached only when all three leading arguments are non-null instances of the expected
            // classes; the default validate is then skipped.
            return true;
        }
    };
    public static final EventType typeRefreshGuideTopShow = new EventType("TYPE_REFRESH_GUIDE_TOP_SHOW");
    public static final EventType typePopUiShowStateChanged = new EventType("__TYPE_POP_UI_SHOW_STATE_CHANGED__");
    public static final EventType typeDeleteAnswer = new EventType("TYPE_DELETE_ANSWER");
    public static final EventType typeFontSizeChange = new EventType("TYPE_FONT_SIZE_CHANGE");
    public static final EventType typeDiggBuryChange = new EventType("TYPE_DIGG_BURY_CHANGE");
    public static final EventType typeArticleSubOrUnsub = new EventType("TYPE_ARTICLE_SUB_OR_UNSUB");
    public static final EventType typeVideoSubOrUnsub = new EventType("TYPE_VIDEO_SUB_OR_UNSUB");
    /** The feed posts the deleted answer under this name; the answer lists listen to typeDeleteAnswer. */
    public static final EventType typeAnswerDeleted = typeDeleteAnswer;
    /** The city the user chose for the local channel (the client's city change). */
    public static final EventType EVENT_CITY_CHOSEN = typeCityChangeClient;
    public static final EventType EVENT_FEED_SHOWN = new EventType("EVENT_FEED_SHOWN");
    public static final EventType TYPE_UPDATE_DIGG = new EventType("TYPE_UPDATE_DIGG");

    static {
        new ColorMatrixColorFilter(
                new float[]{0.5f, 0, 0, 0, 0, 0, 0.5f, 0, 0, 0, 0, 0, 0.5f, 0, 0, 0, 0, 0, 1f, 0});
    }

    /**
     * Static amount added to the computed cache size in getCacheSize; CacheSizeThread sets it back
     * to 0 each time it stores a new size.
     */
    public static final AtomicLong cacheSizeOffset = new AtomicLong();
    /**
     * Cached push confirmation: -1 not read yet, 0 refused, 1 confirmed. The synchronized static
     * methods guard it with the class lock.
     */
    private static int confirmPushSetting = -1;
    /**
     * Cached checkbox state, -1 until first use; isCheckboxSelected turns -1 into 1 without
     * reading the preferences.
     */
    private static int selectCheckboxSetting = -1;
    public RelationHelper accountState;
    /**
     * Collects impressions for the app; it is flushed on every activity pause and on
     * onPauseRedBadge, and resetImpressionState clears it.
     */
    public final ImpressionHelper impressionHelper;
    /**
     * 是否启用appsee开关
     */
    public int appseeEnable = 0;
    /**
     * Read from the server key "ssl_error_handle" and from the preferences under the same key; 0
     * when neither holds one.
     */
    public int sslErrorHandle = 0;

    /**
     * imgDir reaches ImageManager only when initOnce runs; wxAppId decides whether createWxApi
     * returns a client.
     */
    public AbstractAppData(AppInfoProvider aiProvider, String imgDir, String wxAppId) {
        super(aiProvider);
        new ListenerList<>();
        new ListenerList<>();
        this.imageDirectory = imgDir;
        wechatAppId = wxAppId;
        try {
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        } catch (Exception e) {
        }
        impressionHelper = new ImpressionHelper(context, this);
    }

    /** The app's data as AbstractAppData (AppDataBase.getInstance() gives it as AppDataBase). */
    public static AbstractAppData getInstance() {
        return getInstance2();
    }

    public AppInfoProvider getAppInfo() {
        return appInfoProvider;
    }

    /**
     * Lazily fills the inherited instance field from the ItemProvider service. Throws
     * IllegalStateException when no provider is registered, and the cast fails if the provided
     * object is not an AbstractAppData.
     */
    public static AbstractAppData getInstance2() {
        if (instance == null) {
            ItemProvider ip = ServiceProvider.getService(ItemProvider.class);
            if (ip == null) {
                throw new IllegalStateException("BaseAppData not init");
            }
            instance = ip.get();
        }
        return (AbstractAppData) instance;
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        int what = msg.what;
    }

    @Override
    public final String getAppId() {
        // Delegates to SpipeCore, so every caller sees the same app id as the account layer.
        return SpipeCore.getAppId();
    }

    @Override
    public final Class<?> getHomeActivityClass() {
        return BrowserActivity.class;
    }

    @Override
    public final void commitSettings(Context context) {
        // The base settings are committed first, then the account session is saved with the same
        // context.
        super.commitSettings(context);
        AccountManager2.getInstance().saveSession(context);
    }

    @Override
    public void initOnce(Context context) {
        super.initOnce(context);
        ImageManager.imageDir = imageDirectory;
        System.currentTimeMillis();
    }

    @Override
    public final boolean isActivityAllowed(Activity a) {
        if (a instanceof SplashActivity) {
            SplashActivity act = (SplashActivity) a;
            if (!act.isUserAgreed()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setUpdateEnabled(boolean enabled) {
    }

    @Override
    public final void onActivityPaused(Activity a) {
        super.onActivityPaused(a);
        impressionHelper.flush();
        if (a instanceof SplashActivity) {
            SplashActivity act = (SplashActivity) a;
            if (!act.isUserAgreed()) {
                return;
            }
        }
    }

    @Override
    public final boolean onActivityResult(Activity activity,
                                          int requestCode, int resultCode, Intent data) {
        // Request code 32973 is reported as handled without calling the base class; every other
        // code goes to the base class.
        switch (requestCode) {
            case 32973: {
                return true;
            }
            default:
                return super.onActivityResult(activity,
                        requestCode, resultCode, data);
        }
    }

    /**
     * Clearing updateHinted first means only a hint shown by this call can block the later delayed
     * checkUpdateAndHint.
     */
    public final void checkUpdateOnStart(Context context) {
        updateHinted = false;
        final UpdateManager um = UpdateManager.getInstance();
        if (um.hasUpdate()) {
            long now = System.currentTimeMillis();
            int newVersion = um.getVersionCode();
            boolean needShow = true;
            if (um.isPreDownloadAllowed()) {
                // The pre-download delay and start time are captured once per new version code and
                // persisted, so the delay counts from the first time that version is seen and
                // survives restarts.
                if (newVersion != preDownloadVersion) {
                    preDownloadVersion = newVersion;
                    preDownloadDelayDays = um.getPreDownloadDelayDays();
                    preDownloadDelaySecond = um.getPreDownloadDelaySecond();
                    preDownloadStartTime = now;
                    SharedPreferences.Editor editor = context.getSharedPreferences("app_setting",
                            Context.MODE_PRIVATE).edit();
                    editor.putInt("pre_download_version", preDownloadVersion);
                    editor.putInt("pre_download_delay_days", preDownloadDelayDays);
                    editor.putLong("pre_download_delay_second", preDownloadDelaySecond);
                    editor.putLong("pre_download_start_time", preDownloadStartTime);
                    EditorCompat.apply(editor);
                }
                // The package is pre-downloaded only on Wi-Fi and only if no downloaded file
                // exists yet.
                if (um.getDownloadedFile() == null && NetworkUtils.isWifi(context)) {
                    um.startPreDownload();
                }
            }
            // Without pre-download the hint is due at once; with it, the hint waits for the delay,
            // in seconds unless preDownloadDelaySecond is -1, when days are used. Example: a delay
            // of 3600 s with start at t0 gives no hint at t0+30 min (1,800,000 < 3,600,000 ms) and
            // a hint at t0+2 h; 3 days needs 259,200,000 ms.
            needShow = preDownloadDelaySecond != -1L
                    ? (!um.isPreDownloadAllowed() || (now - preDownloadStartTime) >= (preDownloadDelaySecond * 1000L))
                    : (!um.isPreDownloadAllowed() ||
                            (now - preDownloadStartTime) >= (preDownloadDelayDays * 24 * 3600 * 1000L));

            // Unlike checkUpdateAndHint, this start-up path needs isHintAllowed and ignores the
            // day back-off; it records only the last hinted version and time.
            if (needShow && um.isHintAllowed()) {
                lastHintVersion = newVersion;
                lastHintTime = now;
                SharedPreferences.Editor editor = context.getSharedPreferences("app_setting",
                        Context.MODE_PRIVATE).edit();
                editor.putInt("last_hint_version", lastHintVersion);
                editor.putLong("last_hint_time", lastHintTime);
                EditorCompat.apply(editor);
                um.showUpdateHint(context);
                updateHinted = true;
            }
        }
    }

    @Override
    public final void scheduleUpdateCheck() {
        // finishLogin runs before the check is posted on handler2 after the update manager's delay
        // in seconds.
        finishLogin();
        int updateDelay = UpdateManager.getInstance().getDelaySeconds();
        handler2.postDelayed(() -> {
            // The activity is looked up when the delay ends, not when the check was scheduled;
            // with no current activity, or a dead one, the check is skipped.
            if (currentActivityRef != null) {
                final Activity a = currentActivityRef.get();
                if (AppHelpers.isAlive(a)) {
                    checkUpdateAndHint(a);
                }
            }
        }, updateDelay * 1000);
    }

    @Override
    public final void onSessionStart(long now) {
        // Sends message code 103 to handler2, then stamps the session start into ActionCache and
        // lastEventTime with the same time.
        handler2.sendEmptyMessage(103);
        ActionCache.getInstance().sessionStartTime.set(now);
        lastEventTime = now;
    }

    @Override
    public final void onSessionEnd() {
    }

    /**
     * -1 means not yet read. The first call reads the stored value from prefs, and unset counts as
     * confirmed (1).
     */
    public static synchronized boolean isPushConfirmed() {
        boolean confirmed;
        try {
            // Without an instance or context the field stays -1, which counts as confirmed below,
            // and the preferences are tried again on the next call.
            if (confirmPushSetting == -1 && instance != null && instance.context != null) {
                confirmPushSetting = instance.context.getSharedPreferences("app_setting", 0)
                        .getInt("confirm_push", 1);
            }
            confirmed = confirmPushSetting != 0;
        } catch (Exception e) {
            // Any failure while reading reports push as confirmed.
            confirmed = true;
        }
        return confirmed;
    }

    /**
     * Writes and notifies the push manager only when the value changes; while the cache is still
     * -1, any call counts as a change. Example: -1 and confirmed=true store 1 and allow network
     * for push.
     */
    public static synchronized void setPushConfirmed(Context context, boolean confirmed) {
        try {
            int value = confirmed ? 1 : 0;
            if (confirmPushSetting != value) {
                confirmPushSetting = value;
                SharedPreferences.Editor editor = context.getSharedPreferences("app_setting", 0).edit();
                editor.putInt("confirm_push", confirmPushSetting);
                EditorCompat.apply(editor);
                PushSettingManager.getInstance().notifyAllowNetwork(context, confirmPushSetting > 0);
            }
        } catch (Exception e) {
        }
    }

    /** Whether the user has agreed on the welcome screen (kept in the app settings). */
    public static boolean isWelcomeConfirmed(Context context) {
        // Read from the preferences on each call; false when the key was never written.
        return context.getSharedPreferences("app_setting", 0).getBoolean("welcome_confirmed", false);
    }

    /**
     * Overwrites the stored agreement; isWelcomeConfirmed sees it through the same
     * "welcome_confirmed" key.
     */
    public static void setWelcomeConfirmed(Context context, boolean confirmed) {
        SharedPreferences.Editor editor = context.getSharedPreferences("app_setting", 0).edit();
        editor.putBoolean("welcome_confirmed", confirmed);
        EditorCompat.apply(editor);
    }

    /** The image mode (load images or not) once chosen; -1 while none is stored. */
    private static int imageSetting = -1;

    public static synchronized boolean hasImageSetting() {
        // Looks only at the in-memory field, not at the preferences.
        return imageSetting >= 0;
    }

    /** No image mode is stored yet (first start): the start sets the default. */
    public static boolean shouldResetImageSetting(Context context) {
        // Checks for the key in the preferences, so a mode stored by an earlier process counts as
        // set.
        return !context.getSharedPreferences("app_setting", 0).contains("image_setting");
    }

    public static synchronized void setImageSetting(Context context, boolean noImage) {
        // noImage true is stored as 1, false as 0, the values getDisplaySetting reads back.
        imageSetting = noImage ? 1 : 0;
        SharedPreferences.Editor editor = context.getSharedPreferences("app_setting", 0).edit();
        editor.putInt("image_setting", imageSetting);
        EditorCompat.apply(editor);
    }

    /**
     * The display mode the articles are shown in, the image mode stored by setImageSetting: 1 shows
     * them without images, 0 (also while none is stored) with.
     */
    public int getDisplaySetting() {
        // Without a context the display falls back to 0, the mode with images.
        if (context == null) {
            return 0;
        }
        return context.getSharedPreferences("app_setting", 0).getInt("image_setting", 0);
    }

    /** Whether the API requests go to the fallback host (set while the API is not ready). */
    public static void setApiFallback(Context context, boolean fallback) {
        // Only stores the flag under "api_fallback"; no reader appears in this class.
        SharedPreferences.Editor editor = context.getSharedPreferences("app_setting", 0).edit();
        editor.putBoolean("api_fallback", fallback);
        EditorCompat.apply(editor);
    }

    public static synchronized boolean isCheckboxSelected() {
        boolean selected;
        try {
            // The preferences are never read here, so until setCheckboxSelected runs the box
            // reports selected.
            if (selectCheckboxSetting == -1) {
                selectCheckboxSetting = 1;
            }
            selected = selectCheckboxSetting > 0;
        } catch (Exception e) {
            selected = true;
        }
        return selected;
    }

    /**
     * Stores "select_checkbox" only when the value changes; from -1, either argument counts as a
     * change and is written.
     */
    public static synchronized void setCheckboxSelected(Context context, boolean selected) {
        int value = selected ? 1 : 0;
        try {
            if (selectCheckboxSetting != value) {
                selectCheckboxSetting = value;
                SharedPreferences.Editor editor = context.getSharedPreferences("app_setting", 0).edit();
                editor.putInt("select_checkbox", selectCheckboxSetting);
                EditorCompat.apply(editor);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A null user agent becomes an empty string; a non-empty one gets " JsSdk/2" appended, e.g.
     * "Mozilla/5.0 X" becomes "Mozilla/5.0 X JsSdk/2", while an empty one stays empty.
     */
    public String getWebViewUserAgent(Context context, WebView view) {
        String ua = WebViewUtils.getUserAgent(context, view);
        if (ua == null) {
            ua = "";
        }
        return !AppHelpers.isEmpty(ua) ? ua + " JsSdk/2" : ua;
    }

    /**
     * Appends options to out in array order and never clears it. Each item needs an int "type" and
     * a string "text"; items with empty text or a negative type are skipped. Example:
     * [{"type":1,"text":"a"},{"type":-1,"text":"b"}] adds one option.
     */
    public static void parseReportOptions(String json, List<ReportOption> out) {
        if (!AppHelpers.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = array.getJSONObject(i);
                    ReportOption option = new ReportOption();
                    option.sortIndex = item.getInt("type");
                    option.name = item.getString("text");
                    if (!AppHelpers.isEmpty(option.name) && option.sortIndex >= 0) {
                        out.add(option);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Default answers for the overridable hooks below: off, no intent, no receiver class.
     */
    public boolean isFeatureEnabled() {
        return false;
    }

    public Intent createIntent(Context context, int jumptype, int weburl, JSONObject adv, boolean fromPush) {
        return null;
    }

    public Class<? extends SchemeRouteActivity> getPushReceiverClass() {
        return null;
    }

    /**
     * Each concrete app data decides when its host is ready.
     */
    public abstract boolean isHostReady();

    /**
     * Does nothing once checkUpdateOnStart has shown a hint in this run. Otherwise it follows the
     * same pre-download steps, then backs the hint off per version: 1, 2, 4, 8 and then 16 days
     * between hints.
     */
    final void checkUpdateAndHint(Context context) {
        if (updateHinted) {
            return;
        }
        final UpdateManager um = UpdateManager.getInstance();
        if (um.hasUpdate()) {
            long now = System.currentTimeMillis();
            int newVersion = um.getVersionCode();
            boolean needShow = true;
            // 只有允许预下载的情况下才需要进行预下载
            if (um.isPreDownloadAllowed()) {
                if (newVersion != preDownloadVersion) {
                    preDownloadVersion = newVersion;
                    preDownloadDelayDays = um.getPreDownloadDelayDays();
                    preDownloadDelaySecond = um.getPreDownloadDelaySecond();
                    preDownloadStartTime = now;
                    SharedPreferences.Editor editor = context.getSharedPreferences("app_setting",
                            Context.MODE_PRIVATE).edit();
                    editor.putInt("pre_download_version", preDownloadVersion);
                    editor.putInt("pre_download_delay_days", preDownloadDelayDays);
                    editor.putLong("pre_download_delay_second", preDownloadDelaySecond);
                    editor.putLong("pre_download_start_time", preDownloadStartTime);
                    EditorCompat.apply(editor);
                }
                if (Logger.isDebug()) {
                    StringBuilder strb = new StringBuilder("need pre download, ");
                    strb.append("version ").append(preDownloadVersion);
                    strb.append(", delay ").append(preDownloadDelayDays);
                    strb.append(", delay s ").append(preDownloadDelaySecond);
                    strb.append(", start ").append(preDownloadStartTime);
                }
                if (um.getDownloadedFile() == null && NetworkUtils.isWifi(context)) {
                    um.startPreDownload();
                }
            }

            // 如果允许预下载并且在预下载延迟时间内，不提示更新
            needShow = preDownloadDelaySecond != -1L
                    ? (!um.isPreDownloadAllowed() || (now - preDownloadStartTime) >= (preDownloadDelaySecond * 1000L))
                    : (!um.isPreDownloadAllowed() ||
                    (now - preDownloadStartTime) >= (preDownloadDelayDays * 24 * 3600 * 1000L));

            if (needShow) {
                if (Logger.isDebug()) {
                    StringBuilder strb = new StringBuilder("hint version ");
                    strb.append(lastHintVersion);
                    strb.append(", delay ").append(hintVersionDelayDays);
                    strb.append(", start ").append(lastHintTime);
                }
                // A different version code resets the back-off, so the first hint for a new
                // version is due at once.
                if (newVersion != lastHintVersion) {
                    hintVersionDelayDays = 0;
                    lastHintTime = 0;
                }
                // The wait since the previous hint uses the delay stored after that hint, before
                // this call doubles it.
                long hintDelay = hintVersionDelayDays * 24 * 3600 * 1000L;
                // On Wi-Fi the hint may be shown even when the update manager does not allow
                // hints.
                if ((now - lastHintTime) >= hintDelay && (NetworkUtils.isWifi(context) || um.isHintAllowed())) {
                    // Example: 0 becomes 1, then 2, 4, 8, 16; doubling 16 gives 32, which is
                    // capped back to 16.
                    if (hintVersionDelayDays <= 0) {
                        hintVersionDelayDays = 1;
                    } else {
                        hintVersionDelayDays <<= 1;
                        if (hintVersionDelayDays > 16) {
                            hintVersionDelayDays = 16;
                        }
                    }
                    lastHintVersion = newVersion;
                    lastHintTime = now;
                    SharedPreferences.Editor editor = context.getSharedPreferences("app_setting",
                            Context.MODE_PRIVATE).edit();
                    editor.putInt("last_hint_version", lastHintVersion);
                    editor.putInt("hint_version_delay_days", hintVersionDelayDays);
                    editor.putLong("last_hint_time", lastHintTime);
                    EditorCompat.apply(editor);
                    um.showUpdateHint(context);
                }
            }
        }
    }

    /**
     * By default URIs are not rewritten; the domain comes back unchanged.
     */
    public String dispatchUri(String domain) {
        return domain;
    }

    @Override
    public final void applyUserAgent() {
        // A non-zero unifyApiUseragent makes network requests use the app's user agent; otherwise
        // null is passed to NetworkUtils instead.
        if (unifyApiUseragent != 0) {
            NetworkUtils.setUserAgent(getUserAgent());
        } else {
            NetworkUtils.setUserAgent((String) null);
        }
    }

    /**
     * Account state changes are ignored here.
     */
    public void onStateChanged(String accessToken, boolean success) {
    }

    /**
     * Account fields are read from prefs only once per process, guarded by am.isInited. The ad
     * manager is initialised on every call.
     */
    @Override
    public final void loadAndApplyPrefs(Context context) {
        super.loadAndApplyPrefs(context);
        AccountManager2 am = AccountManager2.getInstance();
        // The flag is set before reading, so later calls skip straight to the ad init even if the
        // reads below fail.
        if (!am.isInited) {
            am.isInited = true;
            SharedPreferences prefs = context.getSharedPreferences("com.ss.spipe_setting", 0);
            am.isLogin = prefs.getBoolean("is_login", false);
            am.userId = prefs.getLong("user_id", 0L);
            am.sessionKey = prefs.getString("session_key", "");
            am.userName = prefs.getString("user_name", "");
            am.userGender = prefs.getInt("user_gender", 0);
            am.screenName = prefs.getString("screen_name", "");
            am.userVerified = prefs.getBoolean("user_verified", false);
            am.avatarUrl = prefs.getString("avatar_url", "");
            am.userDescription = prefs.getString("user_description", "");
            am.userBirthday = prefs.getString("user_birthday", "");
            am.userLocation = prefs.getString("user_location", "");
            am.userScore = prefs.getInt("user_score", 0);
            am.isRecommendAllowed = prefs.getBoolean("is_recommend_allowed", false);
            am.recommendHintMessage = prefs.getString("recommend_hint_message", "");
            am.lastShowWeiboExpiredTime = prefs.getLong("last_show_weibo_expired_time", 0L);
            am.mediaId = prefs.getLong("media_id", 0L);
            am.verifyStatus = prefs.getBoolean("verify_status", false);
            // Login flag and user id must agree: is_login true with user_id 0 becomes logged out
            // with id 0, and is_login false with a positive id clears the id.
            if (am.isLogin && am.userId <= 0L) {
                am.isLogin = false;
                am.userId = 0L;
            } else if (!am.isLogin && am.userId > 0L) {
                am.userId = 0L;
            }
            // Bumped after loading so readers of loginSequence can see that the account state
            // changed.
            am.loginSequence++;
            try {
                HashMap<String, String> map = new HashMap<>();
                String platforms = prefs.getString("platforms", null);
                String publishPlatforms = prefs.getString("publish_selected_platforms", null);
                String expirePlatforms = prefs.getString("expire_platforms", null);
                JSONObject expireTimes;
                // An empty or missing "expire_platforms" gives an empty object, so no expiry time
                // is set.
                if (AppHelpers.isEmpty(expirePlatforms)) {
                    expireTimes = new JSONObject();
                } else {
                    expireTimes = new JSONObject(expirePlatforms);
                }
                // "platforms" is a comma-separated list of names; matching items are marked
                // selected and get their expiry time. Expiry times are read only when this list is
                // non-empty, and a malformed expiry JSON skips both this and the publish
                // selection.
                if (!AppHelpers.isEmpty(platforms)) {
                    String[] names = platforms.split(",");
                    if (names != null && names.length > 0) {
                        for (String name : names) {
                            map.put(name, name);
                        }
                        for (PlatformItem item : am.allPlatforms) {
                            if (map.containsKey(item.mName)) {
                                item.mSelected = true;
                            }
                            if (!expireTimes.isNull(item.mName)) {
                                item.mNotTipExpiredTime = expireTimes.optLong(item.mName, -1L);
                            }
                        }
                    }
                }
                // The same map is reused for the publish list, so it is cleared first so that
                // names from the first list do not leak into it.
                map.clear();
                if (!AppHelpers.isEmpty(publishPlatforms)) {
                    String[] names = publishPlatforms.split(",");
                    if (names != null && names.length > 0) {
                        for (String name : names) {
                            map.put(name, name);
                        }
                        for (PlatformItem item : am.allPlatforms) {
                            if (map.containsKey(item.mName)) {
                                item.mPublishSelected = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                new StringBuilder("load selection exception: ").append(e);
            }
            // A separate try, so a failure here leaves the selections loaded above in place.
            try {
                HashMap<String, String> map = new HashMap<>();
                String showedPlatforms = prefs.getString("showed_platforms", null);
                if (!AppHelpers.isEmpty(showedPlatforms)) {
                    String[] names = showedPlatforms.split(",");
                    if (names != null && names.length > 0) {
                        for (String name : names) {
                            map.put(name, null);
                        }
                        for (PlatformItem item : am.allPlatforms) {
                            if (map.containsKey(item.mName)) {
                                item.mRecommendShowed = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                new StringBuilder("load showed platform exception: ").append(e);
            }
            // Assumes loginPlatforms holds at least three items; the first three start as not
            // logged in.
            PlatformItem[] items = am.loginPlatforms;
            for (int i = 0; i < 3; i++) {
                items[i].mLogin = false;
            }
            // A stored session is moved into the WebView cookie store (valid for 30 days) and then removed.
            String session = prefs.getString("session", null);
            if (!AppHelpers.isEmpty(session)) {
                CookieManager cookieManager = CookieManager.getInstance();
                // Cookie expiry dates use English day and month names in GMT, hence Locale.US and
                // the GMT time zone.
                SimpleDateFormat format = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date date = new Date(System.currentTimeMillis() + 2592000000L);
                StringBuilder builder = new StringBuilder();
                builder.append("sessionid=").append(session);
                builder.append("; Domain=.sample-host.example");
                builder.append("; expires=").append(format.format(date));
                cookieManager.setCookie("http://i.sample-host.example/",
                        builder.append("; Max-Age=2591999").append("; Path=/").toString());
                // The stored session is removed after it is written to the cookie store, so the
                // move happens only once.
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("session");
                EditorCompat.apply(editor);
            }
            // App-log tracking gets the user id and session key only for a positive user id, i.e.
            // after the consistency check above.
            if (am.userId > 0L) {
                AppLog.setUserId(am.userId);
                AppLog.setSessionKey(am.sessionKey);
            }
        }
        SplashAdManager.getInstance(context).init();
    }

    public void initProvSetting() {
    }

    public static void initStatics() {
    }

    public int getDefaultTab() {
        return 0;
    }

    @Override
    public boolean applySettings(JSONObject data) {
        // updated[0] is set anew by each optStringChanged call, so each check below reads only its
        // own key.
        boolean changed = super.applySettings(data);
        boolean[] updated = new boolean[1];
        data.optInt("load_thirdparty_lib", -1);
        // When a report option string changes, the parsed list is dropped so it no longer reflects
        // the old string; a missing key turns a stored string into null, which also counts as a
        // change.
        reportOptions = optStringChanged(
                updated, data, "report_options", reportOptions);
        if (updated[0]) {
            reportOptionList = null;
            changed = true;
        }
        reportUserOptions = optStringChanged(
                updated, data, "report_user_options", reportUserOptions);
        if (updated[0]) {
            reportUserOptionList = null;
            changed = true;
        }
        reportVideoOptions = optStringChanged(
                updated, data, "report_video_options", reportVideoOptions);
        if (updated[0]) {
            reportVideoOptionList = null;
            changed = true;
        }
        // The comment options have no parsed list, so only the change flag is raised.
        reportCommentOptions = optStringChanged(
                updated, data, "report_comment_options", reportCommentOptions);
        if (updated[0]) {
            changed = true;
        }
        // A missing "update_sdk" reads as 1, so a value of -1 loaded from the preferences becomes
        // 1 after any settings response.
        int sdkType = data.optInt("update_sdk", 1);
        if (sdkType != updateSdkType) {
            updateSdkType = sdkType;
            changed = true;
        }
        // Notification style and the appsee flag change only for values of 0 or more; a missing
        // key reads as -1 and leaves them as they are.
        int style = data.optInt("use_sys_notification_style", -1);
        if (style >= 0 && style != notificationStyle) {
            notificationStyle = style;
            changed = true;
        }
        int appsee_enable = data.optInt("appsee_enable", -1);
        if (appsee_enable >= 0 && appsee_enable != appseeEnable) {
            appseeEnable = appsee_enable;
            changed = true;
        }
        // A missing "ssl_error_handle" reads as 0, so a stored 2 is reset to 0 and counts as a
        // change.
        int sslErrorHandle = data.optInt("ssl_error_handle", 0);
        if (sslErrorHandle >= 0 && sslErrorHandle != this.sslErrorHandle) {
            changed = true;
            this.sslErrorHandle = sslErrorHandle;
        }
        return changed;
    }

    @Override
    public void loadSettings(SharedPreferences pref) {
        // Defaults here differ from applySettings: update_sdk is -1 (the default checker in
        // createUpdateChecker) until the server sends a value.
        super.loadSettings(pref);
        reportOptions = pref.getString("report_options", null);
        reportUserOptions = pref.getString("report_user_options", null);
        reportVideoOptions = pref.getString("report_video_options", null);
        reportCommentOptions = pref.getString("report_comment_options", null);
        updateSdkType = pref.getInt("update_sdk", -1);
        notificationStyle = pref.getInt("use_sys_notification_style", 0);
        deviceManagerRegistered = pref.getBoolean("key_regist_device_manager_showed", false);
        appseeEnable = pref.getInt("appsee_enable", 0);
        sslErrorHandle = pref.getInt("ssl_error_handle", 0);
    }

    @Override
    public void saveSettings(SharedPreferences.Editor editor) {
        // Writes the same keys loadSettings reads, but does not apply the editor; the caller owns
        // it.
        super.saveSettings(editor);
        editor.putString("report_options", reportOptions);
        editor.putString("report_user_options", reportUserOptions);
        editor.putString("report_video_options", reportVideoOptions);
        editor.putString("report_comment_options", reportCommentOptions);
        editor.putInt("update_sdk", updateSdkType);
        editor.putInt("use_sys_notification_style", notificationStyle);
        editor.putBoolean("key_regist_device_manager_showed", deviceManagerRegistered);
        editor.putInt("appsee_enable", appseeEnable);
        editor.putInt("ssl_error_handle", sslErrorHandle);
    }

    public final boolean isLocalTestEnv() {
        try {
            // Only the "local_test" and "local_dev" environments count; any exception while
            // reading gives false.
            String env = getAppContext().getEnvironment();
            return "local_test".equals(env) || "local_dev".equals(env);
        } catch (Exception e) {
        }
        return false;
    }

    public final UpdateChecker createUpdateChecker() {
        UpdateChecker checker;
        // -1 and 0 pick the default checker; 2 tries to build MMUpdateChecker by reflection and
        // falls back to SSUpdateChecker on any failure; every other value gets SSUpdateChecker.
        if (updateSdkType == -1 || updateSdkType == 0) {
            checker = UpdateChecker.defaultChecker;
        } else if (updateSdkType == 2) {
            try {
                return (UpdateChecker) Class.forName("com.ss.android.common.update.MMUpdateChecker").newInstance();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            checker = new SSUpdateChecker();
        } else {
            checker = new SSUpdateChecker();
        }
        return checker;
    }

    @Override
    public void onNetworkChanged(boolean connected, int type) {
    }

    public boolean handleUrl(String url) {
        return false;
    }

    public void onImpressionTime(long duration) {
    }

    @Override
    public final void onSettingsReset() {
        // Night mode is switched over, queued for the server's settings and saved at the next
        // pause.
        pendingSettingKeys.add("night_mode");
        // Dialogs are refreshed right away, before the settings save is flagged.
        DialogFactory.refresh();
        needsSettingsSave = true;
    }

    /**
     * Clears the helper's timing and impressions, marks the app data for refresh, and sets the ad
     * manager's last refresh time back to 0.
     */
    public void resetImpressionState() {
        ImpressionHelper helper = impressionHelper;
        helper.impressionTime = 0L;
        helper.startTime = 0L;
        helper.impressions.clear();
        helper.appData.needsRefresh = true;
        AdManager.getInstance(context).lastRefreshTime = 0L;
    }

    /** The JS bridge of a web page shown in the context (the app's data gives its own kind). */
    public JsBridge createJsBridge(Context context) {
        return new JsBridge(this, context);
    }

    @Override
    public final void packImpressions(long itemId, String sessionId, JSONObject bridge) {
        // Nothing happens without both a bridge object and a database.
        ActionCache ac = ActionCache.getInstance();
        DbHelper db = getDbHelper();
        if (bridge != null && db != null) {
            List<ImpressionData> wrImpressions = null;
            List<ImpressionData> saveImpressions;

            JSONArray batchImpression = new JSONArray();
            long ms = System.currentTimeMillis();
            synchronized (ac.packState) {
                // Only the caller that moves packState from 0 to 1 asks ActionCache's handler
                // (message 100, with the item id) to pack; later callers just wait.
                if (ac.packState.compareAndSet(0, 1)) {
                    Message msg = ac.handler.obtainMessage(100);
                    msg.obj = itemId;
                    ac.handler.sendMessage(msg);
                }
                try {
                    // Waits up to 8 seconds; wait releases the packState lock, so the packing side
                    // can take it, store packedImpressions and notify. On timeout,
                    // packedImpressions may still be null.
                    ac.packState.wait(8000);
                } catch (Exception e2) {
                }
                wrImpressions = ac.packedImpressions;
                // Taking the list and clearing the field under the lock hands each packed list to
                // a single caller; the next waiter gets null unless a new pack arrives.
                ac.packedImpressions = null;
            }
            long ms2 = System.currentTimeMillis();
            if (Logger.isDebug()) {
                StringBuilder sb = new StringBuilder("wait for pack impression take ");
                sb.append(ms2 - ms).append(" ms");
            }
            if (wrImpressions != null && !wrImpressions.isEmpty()) {
                // Freshly packed impressions are stored first, so the query below also finds them
                // for this item.
                db.insertImpressions(wrImpressions, false);
            }
            if (wrImpressions == null) {
                wrImpressions = new ArrayList<ImpressionData>();
            }
            saveImpressions = wrImpressions;
            // The same list receives the item's impressions from the database; it is replaced by
            // an empty list first when nothing was packed.
            db.queryImpressions(itemId, saveImpressions);
            if (saveImpressions != null && !saveImpressions.isEmpty()) {
                try {
                    for (ImpressionData imp : saveImpressions) {
                        // Entries need a non-empty key name and at least one impression; the
                        // others are left out of the batch.
                        boolean valid = !AppHelpers.isEmpty(imp.keyName);
                        valid = valid && (imp.impressions != null && imp.impressions.length() > 0);
                        if (valid) {
                            JSONObject imp2 = new JSONObject();
                            // ActionCache's JSON writer is used when present; otherwise the plain
                            // JSONObject puts build the same fields.
                            if (ac.jsonWriter != null) {
                                ac.jsonWriter.put(imp2, "key_name", imp.keyName);
                                ac.jsonWriter.put(imp2, "list_type", imp.listType);
                                ac.jsonWriter.put(imp2, "impression", imp.impressions);
                                if (!AppHelpers.isEmpty(imp.extra)) {
                                    ac.jsonWriter.put(imp2, "extra", new JSONObject(imp.extra));
                                }
                                if (!AppHelpers.isEmpty(sessionId)) {
                                    ac.jsonWriter.put(imp2, "session_id", sessionId);
                                }
                            } else {
                                imp2.put("key_name", imp.keyName);
                                imp2.put("list_type", imp.listType);
                                imp2.put("impression", imp.impressions);
                                if (!AppHelpers.isEmpty(sessionId)) {
                                    imp2.put("session_id", sessionId);
                                }
                                if (!AppHelpers.isEmpty(imp.extra)) {
                                    imp2.put("extra", new JSONObject(imp.extra));
                                }
                            }
                            batchImpression.put(imp2);
                        }
                    }
                    StringBuilder sb = new StringBuilder("batchImpression: ");
                    sb.append(batchImpression.toString());
                } catch (Exception e) {
                    StringBuilder sb = new StringBuilder("batch impression exception: ");
                    sb.append(e);
                }
            }
            // The bridge gets "item_impression" only when the batch is non-empty.
            if (batchImpression.length() > 0) {
                try {
                    bridge.put("item_impression", batchImpression);
                } catch (JSONException e) {
                }
            }
        }
    }

    public Class<? extends Activity> getMainActivityClass() {
        return null;
    }

    @Override
    public final void onPauseRedBadge(Activity a) {
        // Leaving the red-badge screen flushes impressions, as a normal pause does.
        super.onPauseRedBadge(a);
        impressionHelper.flush();
    }

    public String getChannelName() {
        return null;
    }

    public String getShareChannel() {
        return null;
    }

    /**
     * Turns the key's JSON array into its string form; a missing key or non-array gives null.
     * Example: old "[1]" with data {"k":[1]} keeps old and leaves updated[0] false; data without
     * "k" returns null and sets it true.
     */
    private static String optStringChanged(boolean[] updated, JSONObject data, String key, String old) {
        updated[0] = false;
        String v = null;
        try {
            JSONArray array = data.optJSONArray(key);
            if (array != null) {
                v = array.toString();
            }
        } catch (Exception e) {
        }
        if (!AppHelpers.equal(v, old)) {
            updated[0] = true;
            return v;
        }
        return old;
    }

    public static boolean isInitialized() {
        // Checks the field only; unlike getInstance2 it never asks the ItemProvider.
        return instance != null;
    }

    /**
     * Example: version "X", environment "E" and release build "B" give "vX Build E_B"; a null
     * version gives "v1.0", and a missing build leaves the text ending in "_".
     */
    public final String getVersionInfo() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("v");
        String verName = appInfoProvider.getVersion();
        buffer.append(verName != null ? verName : "1.0");
        buffer.append(" Build ").append(appInfoProvider.getEnvironment()).append("_");
        String buildSuffix = SettingsHelper.getInstance(context).getString("release_build", "");
        buffer.append(buildSuffix);
        return buffer.toString();
    }

    public boolean isPluginEnabled() {
        return false;
    }

    /**
     * Posted on handler2 by CacheSizeThread: listeners get the current size, then, under
     * cacheLock, another thread starts only if the counters differ and the latest ImageManager is
     * still reachable.
     */
    private final Runnable cacheSizeCallback = new Runnable() {
        @Override
        public final void run() {
            long cacheSize = getCacheSize();
            final ListenerList<CacheSizeListener> listeners = cacheSizeListeners;
            for (CacheSizeListener obj : listeners) {
                if (obj != null) {
                    obj.onCacheSizeChanged(cacheSize);
                }
            }
            synchronized (cacheLock) {
                if (pendingCacheRequests != lastCacheRequest) {
                    // lastCacheRequest catches up before the reference check, so a request whose
                    // ImageManager was collected is not retried.
                    lastCacheRequest = pendingCacheRequests;
                    ImageManager im = null;
                    if (cacheSizeTarget != null) {
                        im = cacheSizeTarget.get();
                    }
                    if (im != null) {
                        new CacheSizeThread(im).start();
                    }
                }
            }
        }
    };

    private final AtomicLong cacheSize = new AtomicLong(0);
    /**
     * Weak, so the latest ImageManager is not kept alive by a pending size request.
     */
    WeakReference<ImageManager> cacheSizeTarget;
    /**
     * False until the first CacheSizeThread has stored a size.
     */
    public boolean cacheSizeReady = false;

    /**
     * Computes the image cache size off the calling thread, then hands the result back through
     * handler2.
     */
    final class CacheSizeThread extends Thread {
        public CacheSizeThread(ImageManager im) {
            super("CacheSizeThread");
            imageCache = im;
        }

        @Override
        public final void run() {
            long ms = System.currentTimeMillis();
            long size = imageCache.calcCacheSize();
            ms = System.currentTimeMillis();
            cacheSizeReady = true;
            cacheSize.set(size);
            // Clearing the offset makes getCacheSize report the fresh total alone until the offset
            // is changed again.
            cacheSizeOffset.set(0);
            handler2.post(cacheSizeCallback);
        }

        private ImageManager imageCache;
    }

    /**
     * Null when no app id was given; the true argument asks the SDK to check the signature.
     */
    public final IWXAPI createWxApi(Context context) {
        if (!AppHelpers.isEmpty(wechatAppId)) {
            return WXAPIFactory.createWXAPI(context, wechatAppId, true);
        }
        return null;
    }

    public final long getCacheSize() {
        // Example: a computed 50,000,000 bytes plus an offset of 2,000,000 reports 52,000,000.
        return cacheSize.get() + cacheSizeOffset.get();
    }

    /**
     * Receives the size on handler2 after each computation.
     */
    public static interface CacheSizeListener {
        public void onCacheSizeChanged(long size);
    }

    /**
     * Returns 0 for a null ImageManager. Otherwise it counts the request and stores the target; if
     * pendingCacheRequests was already above lastCacheRequest, no thread is started, else the
     * counters meet and a thread starts. Example from 0/0: the call starts a thread and returns 1.
     */
    public final int requestCacheSize(ImageManager im) {
        int result = 0;
        if (im != null) {
            new StringBuilder("requestCalcCacheSize ").append(pendingCacheRequests);
            synchronized (cacheLock) {
                boolean pending = pendingCacheRequests > lastCacheRequest;
                pendingCacheRequests++;
                cacheSizeTarget = new WeakReference<ImageManager>(im);
                if (!pending) {
                    lastCacheRequest = pendingCacheRequests;
                    new CacheSizeThread(im).start();
                }
                result = pendingCacheRequests;
            }
        }
        return result;
    }

    /**
     * Guards pendingCacheRequests, lastCacheRequest and cacheSizeTarget, both here and in
     * cacheSizeCallback.
     */
    final Object cacheLock = new Object();
    /**
     * Number of size requests so far; compared with lastCacheRequest to decide whether a thread
     * starts.
     */
    int pendingCacheRequests = 0;
    int lastCacheRequest = 0;
    public final ListenerList<CacheSizeListener> cacheSizeListeners = new ListenerList<CacheSizeListener>();
    /**
     * Loaded and saved under "key_regist_device_manager_showed".
     */
    private boolean deviceManagerRegistered = false;
    public boolean ready = false;
    public final ListenerList<FollowListener> followListeners = new ListenerList<FollowListener>();
    public int scrollState = 0;
    public int lastScrollY = 0;
    public int tabIndex = 0;
    public long lastAccessTime = 0;
    public long lastUpdateTime = 0;
    public int itemCount = 0;
    public String emptyText = "";
    public int sessionState = -1;
    /**
     * Set only by checkUpdateOnStart when it shows a hint; makes checkUpdateAndHint return early.
     */
    private boolean updateHinted = false;
    public boolean needsRefresh;
    /**
     * Each parsed list is set to null when applySettings sees its option string change.
     */
    public List<ReportOption> reportOptionList;
    public String reportOptions;
    public List<ReportOption> reportUserOptionList;
    public String reportUserOptions;
    public List<ReportOption> reportVideoOptionList;
    public String reportVideoOptions;
    private String reportCommentOptions;
    /**
     * -1 until loaded or applied; createUpdateChecker picks the checker from it.
     */
    public int updateSdkType = -1;
    private String imageDirectory;
    public int notificationStyle = 0;
    /**
     * Volatile because onSessionStart may write it on a thread other than its readers.
     */
    private volatile long lastEventTime;
    public boolean configured = true;
    /**
     * Set by the constructor; empty or null makes createWxApi return null.
     */
    public String wechatAppId;
    // Local test environment settings, read when isLocalTestEnv() holds.
    public int localTestMode;
    public int localTestLevel;
    public int localTestFlags;
    public int localTestType;

    /** Whether a launch ad may be shown: the server allows the launch ads. */
    public boolean shouldShowAd() {
        return isLauncherAdsAllowed();
    }

    // comments: the login scheme does not open the mobile-number login when it is blocked
    public boolean mobileLoginBlocked;
}
