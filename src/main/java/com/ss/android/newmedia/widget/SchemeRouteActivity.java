/*
 * Trampoline activity that takes a deep-link URI, records ad and push-open statistics for it,
 * routes it, and finishes itself within the same onCreate. The URI comes from the "open_url" extra
 * when the action starts with com.ss.android.sdk., and otherwise from the intent data. Its host
 * and path are stored before openDefaultPage runs, and openMainPage, supplied by subclasses, runs
 * only when that fails. The static helpers serve other callers too: openUrl picks a browser,
 * in-app, external or package-launch target for a URL, and buildBrowserIntent with applyUriParams
 * turns query parameters into BrowserActivity extras.
 */
package com.ss.android.newmedia.widget;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.plugin.interfaces.pushmanager.client.SsPushManager;
import com.bytedance.common.utility.Logger;
import com.bytedance.frameworks.base.service.ServiceProvider;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.model.SpipeCore;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.AppUtils;
import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.newmedia.activity.BaseToastActivity;
import com.ss.android.newmedia.activity.browser.BrowserActivity;
import com.ss.android.newmedia.config.PushTrackConfig;
import com.ss.android.newmedia.feedback.FeedbackActivity;
import com.ss.android.newmedia.message.PushMessageHandler;
import com.ss.android.newmedia.message.PushStatsReporter;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply openMainPage and may read host, path, uri and the notification fields, all of
 * which onCreate fills in before it calls openMainPage.
 */
public abstract class SchemeRouteActivity extends BaseToastActivity {

    /**
     * Host and path of the routed URI, set in onCreate just before routing; an empty host makes
     * openDefaultPage start this package's launch intent.
     */
    public String host;
    public String path;
    protected AbstractAppData appConfig;
    /**
     * Per-instance guard, so onActivityCreated is reported only once for this activity object.
     */
    private boolean registered = false;
    /**
     * Read from the "is_from_self" extra, which openUrlWithAdId sets for in-app schemes; when it
     * is true, openDefaultPage does not add FLAG_ACTIVITY_NEW_TASK.
     */
    public boolean fromSelf = false;
    public boolean fromNotification = false;
    public String notificationSource = null;
    /**
     * Push origin from the "msg_from" extra; it stays -1 unless the launch came from a
     * notification that carries that extra.
     */
    public int msgFrom = -1;
    private int msgId = -1;
    private String msgPostBack = "";
    private boolean isStrongMessage = false;
    /**
     * Target URI; it stays null when neither the "open_url" extra nor the intent data provides
     * one, and then onCreate only finishes. All the get*Param helpers read from it.
     */
    public Uri uri;
    public String downloadAppLogExtra;
    public AccountManager2 accountManager;

    /**
     * Builds the app's own scheme as "snssdk" followed by the app id; for example, app id 13 gives
     * snssdk13.
     */
    public static String getSchemeName() {
        return "snssdk" + SpipeCore.getAppId();
    }

    public static String normalizeScheme(String original) {
        if (AppHelpers.isEmpty(original)) {
            return original;
        }
        try {
            Uri uri = Uri.parse(original);
            String scheme = uri.getScheme();
            String toScheme = getSchemeName();
            if ("sslocal".equals(scheme) || "localsdk".equals(scheme)) {
                return original.replace(scheme, toScheme);
            }
        } catch (Exception e) {
        }
        return original;
    }

    /**
     * Reads an optional numeric ad_id query parameter and forwards it; a missing or non-numeric
     * value, or a string that does not parse as a URI, becomes 0.
     */
    public static boolean openUrl(Context context, String urlStr, String appPackage) {
        String adIdText = null;
        if (!AppHelpers.isEmpty(urlStr)) {
            try {
                adIdText = Uri.parse(urlStr).getQueryParameter("ad_id");
            } catch (Exception e) {
                if (Logger.debug()) {
                    new StringBuilder("openUrl is not a url ").append(e);
                }
            }
        }
        long adId = 0;
        if (!AppHelpers.isEmpty(adIdText)) {
            try {
                adId = Long.parseLong(adIdText);
            } catch (NumberFormatException e) {
            }
        }
        return openUrlWithAdId(context, urlStr, appPackage, adId);
    }

    /**
     * Tries targets in a fixed order and returns at the first match. HTTP URLs go to
     * BrowserActivity. The app scheme with host "webview" goes to the browser intent built from
     * its "url" parameter. Any other app-scheme URI goes to the push receiver class. Other URIs go
     * to whichever app resolves ACTION_VIEW, then to the action com.ss.android.sdk.<scheme> for
     * snssdk schemes. Last, or at once for an empty URL, the installed appPackage is launched. A
     * null context returns false.
     */
    private static boolean openUrlWithAdId(Context context, String urlStr, String appPackage, long adId) {
        boolean success;
        success = false;
        if (context != null) {
            try {
                if (!AppHelpers.isEmpty(urlStr)) {
                    Uri uri = Uri.parse(urlStr);
                    if (ErrorCodeResolver.isHttpUrl(urlStr)) {
                        // once a target is chosen, a failed launch still counts as handled
                        success = true;
                        Intent intent = new Intent(context, BrowserActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(uri);
                        intent.putExtra("swipe_mode", 2);
                        if (!AppHelpers.isEmpty((String) null)) {
                            intent.putExtra("bundle_download_app_log_extra", (String) null);
                        }
                        if (!AppHelpers.isEmpty(appPackage)) {
                            intent.putExtra("bundle_app_package_name", appPackage);
                        }
                        intent.putExtra("ad_id", adId);
                        if (!(context instanceof Activity))
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Copies display options from the URL's query onto the intent, the same
                        // step buildBrowserIntent performs.
                        applyUriParams(intent, uri);
                        context.startActivity(intent);
                        return true;
                    }
                    String scheme = uri.getScheme();
                    boolean isAppScheme = isAppScheme(scheme);
                    String host = uri.getHost();
                    if (isAppScheme && "webview".equals(host)) {
                        success = true;
                        // The browser target comes from this URI's "url" query parameter, decoded
                        // and passed through dispatchUri.
                        Intent intent = buildBrowserIntent(context, uri);
                        if (!AppHelpers.isEmpty((String) null)) {
                            intent.putExtra("bundle_download_app_log_extra", (String) null);
                        }
                        intent.putExtra("swipe_mode", 2);
                        if (!(context instanceof Activity))
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return true;
                    } else if (isAppScheme) {
                        success = true;
                        // When no push receiver class is configured, nothing is launched, yet true
                        // is still returned because an app-scheme target was chosen.
                        Class<?> pushReceiver = AbstractAppData.getInstance2().getPushReceiverClass();
                        if (pushReceiver != null) {
                            Intent intent = new Intent(context, pushReceiver);
                            intent.setData(uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("is_from_self", true);
                            if (!AppHelpers.isEmpty((String) null)) {
                                intent.putExtra("bundle_download_app_log_extra", (String) null);
                            }
                            intent.putExtra("ad_id", adId);
                            if (!(context instanceof Activity))
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        return true;
                    }
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The VIEW intent is started only when some installed activity resolves it, so
                    // an unknown scheme falls through to the next option instead of failing at
                    // startActivity.
                    if (AppUtils.isIntentResolvable(context, intent)) {
                        success = true;
                        intent.putExtra("open_url", urlStr);
                        if (!(context instanceof Activity))
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return true;
                    } else if (scheme.startsWith("snssdk")
                            && AppUtils.isIntentResolvable(context, intent = new Intent("com.ss.android.sdk." + scheme))) {
                        success = true;
                        intent.putExtra("open_url", urlStr);
                        if (!(context instanceof Activity))
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return true;
                    }
                }
                // Final option, also reached when urlStr is empty: start the given package's
                // launch intent, or return false if no package is given or it is not installed.
                if (AppHelpers.isEmpty(appPackage) || !AppUtils.isAppInstalled(context, appPackage)) {
                    return false;
                }
                success = true;
                context.startActivity(AppUtils.getLaunchIntent(context, appPackage));
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return success;
    }

    /**
     * True for "sslocal" or for exactly the scheme from getSchemeName; "localsdk" and snssdk
     * schemes with another id are not matched, so "localsdk" matches only after normalizeScheme
     * has rewritten it.
     */
    public static boolean isAppScheme(String scheme) {
        if (!AppHelpers.isEmpty(scheme)) {
            String schemeName = "sslocal";
            if (schemeName.equals(scheme)) {
                return true;
            }
            schemeName = getSchemeName();
            if (!(AppHelpers.isEmpty(schemeName) || !schemeName.equals(scheme))) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Logger.debug()) {
            new StringBuilder("onNewIntent start task_id = ").append(getTaskId());
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (Logger.debug()) {
            new StringBuilder("onCreate start task_id = ").append(getTaskId());
        }
        accountManager = AccountManager2.getInstance();
        appConfig = AbstractAppData.getInstance2();
        // onActivityCreated is reported before the intent is inspected, so it happens even when
        // the activity finishes at once for lack of a URI.
        if (!registered) {
            AbstractAppData.getInstance2().onActivityCreated(this);
            registered = true;
        }
        Intent intent = getIntent();
        if (intent == null) {
            if (!isFinishing())
                finish();
        } else {
            String action = intent.getAction();
            fromSelf = intent.getBooleanExtra("is_from_self", false);
            // An action that begins with com.ss.android.sdk., as sent by openUrlWithAdId's snssdk
            // case, carries the real target in "open_url", and that extra takes precedence over
            // the intent data.
            if (!(AppHelpers.isEmpty(action)
                    || action.indexOf("com.ss.android.sdk.") != 0)) {
                String url = intent.getStringExtra("open_url");
                if (!AppHelpers.isEmpty(url)) {
                    uri = Uri.parse(url);
                }
            }
            if (uri == null) {
                uri = intent.getData();
            }
            if (uri == null) {
                if (!isFinishing())
                    finish();
            } else {
                // The key is camel-case "adId"; a missing value gives -1, which is then passed as
                // the ad id in the events below.
                long adId = getLongParam("adId");
                String logExtra = getStringParam("log_extra");
                JSONObject extraJson = new JSONObject();
                try {
                    if (!AppHelpers.isEmpty(logExtra))
                        extraJson.put("log_extra", logExtra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String uriHost = uri.getHost();
                // Only these four hosts log an event: the feed hosts use the label embeded_ad and
                // the detail hosts use detail_ad, while the sdk or openurl prefix picks the
                // sdk_appback or open_url_appback tag.
                if ("sdkfeed".equals(uriHost)) {
                    EventLogger.onEvent(this, "embeded_ad", "sdk_appback", adId, 0, extraJson);
                } else if ("sdkdetail".equals(uriHost)) {
                    EventLogger.onEvent(this, "detail_ad", "sdk_appback", adId, 0, extraJson);
                } else if ("openurlfeed".equals(uriHost)) {
                    EventLogger.onEvent(this, "embeded_ad", "open_url_appback", adId, 0, extraJson);
                } else if ("openurldetail".equals(uriHost)) {
                    EventLogger.onEvent(this, "detail_ad", "open_url_appback", adId, 0, extraJson);
                }

                downloadAppLogExtra = intent.getStringExtra("bundle_download_app_log_extra");
                fromNotification = intent.getBooleanExtra("from_notification", false);
                boolean pushTrackEnable = ServiceProvider.getService(PushTrackConfig.class).isPushTrackEnabled();
                boolean pushUseClickTrack = ServiceProvider.getService(PushTrackConfig.class).isClickTrackEnabled();
                if (fromNotification) {
                    notificationSource = getStringParam("source");
                    // Any exception in the tracking below is swallowed, so a failed report never
                    // stops routing.
                    try {
                        // track info
                        msgFrom = intent.getIntExtra("msg_from", -1);
                        msgId = intent.getIntExtra("msg_id", -1);

                        PushMessageHandler.getInstance(this).onMessageOpened(msgId);
                        isStrongMessage = intent.getBooleanExtra("is_strong_message", false);
                        msgPostBack = intent.getStringExtra("msg_post_back");

                        JSONObject jo = new JSONObject();
                        jo.put("isStrong", isStrongMessage);                     // 是否为强弹窗
                        jo.put("rule_id", msgId);                                // 规则id

                        // notify stays true for msg_from 1 and for any unknown source, and becomes
                        // false only for source 2; it is passed to the click tracker.
                        boolean notify = true;
                        switch (msgFrom) {
                            case 1:
                                // 从通知进入
                                if (pushTrackEnable) {
                                    PushStatsReporter.report(this, "news_notify_view", msgId, -1, false);
                                }

                                break;
                            case 2:
                                // 从强弹窗进入
                                if (pushTrackEnable) {
                                    PushStatsReporter.report(this, "news_alert_view", msgId, -1, false);
                                }
                                notify = false;
                                break;
                        }

                        // 点击情况
                        if (pushUseClickTrack) {
                            // Works on a copy of jo, so the staging flag is added only to the
                            // click-tracking payload.
                            JSONObject pushJo = new JSONObject(jo.toString());
                            if(ServiceProvider.getService(PushTrackConfig.class).isStagingEnv()) {
                                pushJo.put("_staging_flag", 1);
                            }

                            SsPushManager.inst().trackClickPush(this, msgId, notify, msgPostBack, pushJo);
                        }

                        final int message_from = intent.getIntExtra("message_from", -1);
                        final String message_extra = intent.getStringExtra("message_extra");
                        // This extra push tracking needs both a message_from other than the
                        // default and a non-empty message_extra.
                        if(message_from != -1 && !AppHelpers.isEmpty(message_extra)) {
                            SsPushManager.inst().trackPush(getApplicationContext(), message_from, message_extra);
                        }

                        final int notification_image_type = intent.getIntExtra("notification_image_type", 0);
                        String push_type;
                        // notification_image_type 1 maps to big_picture and 2 to small_picture;
                        // any other value, including the default 0, maps to normal.
                        switch (notification_image_type) {
                            case 1:
                                push_type = "big_picture";
                                break;
                            case 2:
                                push_type = "small_picture";
                                break;
                            default:
                                push_type = "normal";
                        }

                        JSONObject jsonObjected = new JSONObject();
                        jsonObjected.put("push_type", push_type);
                        PushStatsReporter.reportWithExtra(this, "news_push_click", msgId, -1, false, jsonObjected);
                    } catch (Exception e2) {
                    }
                }

                host = uri.getHost();
                path = uri.getPath();

                com.bytedance.ttstat.LaunchTracker.onSchemeLaunch();

                // Subclass openMainPage runs only when the built-in target was not started; finish
                // then always ends this activity, so it never stays on screen.
                if (!openDefaultPage()) {
                    openMainPage();
                }

                finish();
            }
        }
    }


    /**
     * Looks up this activity's task among at most two recent tasks and returns true when that
     * task's base component belongs to another package; no match, missing data or any exception
     * gives false.
     */
    public final boolean isOtherAppTask() {
        try {
            ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RecentTaskInfo> taskList = am.getRecentTasks(2, 2);
            if (taskList != null) {
                for (ActivityManager.RecentTaskInfo recent : taskList) {
                    if (recent.id == this.getTaskId() && recent != null && recent.baseIntent != null
                            && recent.baseIntent.getComponent() != null) {
                        return !this.getPackageName().equals(recent.baseIntent.getComponent().getPackageName());
                    }
                }
            }
        } catch (Exception e) {
            //ignore
        }
        return false;
    }

    public boolean handleUri(Uri uri) {
        return false;
    }

    /**
     * Handles only two hosts itself: an empty host starts this package's launch intent, and
     * "feedback" opens FeedbackActivity with the app key. Any other host, or a failed start,
     * returns false so that openMainPage takes over.
     */
    private boolean openDefaultPage() {
        boolean ok = false;
        Intent intent = null;
        if (AppHelpers.isEmpty(host))
            intent = AppUtils.getLaunchIntent(this, getPackageName());
        else if ("feedback".equals(host)) {
            intent = new Intent(this, FeedbackActivity.class);
            intent.putExtra("key_appkey", appConfig.getAppContext().getAppKey());
        }
        if (intent != null) {
            // The notification origin and source are passed on, so the next screen receives them.
            if (fromNotification) {
                intent.putExtra("from_notification", true);
                if (!AppHelpers.isEmpty(notificationSource))
                    intent.putExtra("notification_source", notificationSource);
            }
            try {
                // When the launch was routed from this app (is_from_self), the target joins the
                // current task instead of starting a new one.
                if (!fromSelf)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                ok = true;
            } catch (Exception e) {
                // ignore
            }
        }
        return ok;
    }

    public abstract void openMainPage();

    /**
     * Returns null when the URI is null, has no "url" parameter, or building the intent fails. For
     * example, ...?url=a%2Fb&rotate=1&no_hw=0 gives data dispatchUri("a/b"), orientation 0,
     * swipe_mode 2 and no no-hw extra.
     */
    public static Intent buildBrowserIntent(Context context, Uri uri) {
        if (uri != null) {
            Intent intent;
            try {
                intent = new Intent(context, BrowserActivity.class);
                String url = uri.getQueryParameter("url");
                if (!AppHelpers.isEmpty(url)) {
                    boolean rotate = uri != null && isTrueFlag(uri.getQueryParameter("rotate"));
                    boolean noHw = uri != null && isTrueFlag(uri.getQueryParameter("no_hw"));
                    boolean hideMore = uri != null && isTrueFlag(uri.getQueryParameter("hide_more"));
                    String adIdStr = uri.getQueryParameter("ad_id");
                    if (!AppHelpers.isEmpty(adIdStr)) {
                        try {
                            intent.putExtra("ad_id", Long.parseLong(adIdStr));
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                    // getQueryParameter has already decoded the value once and this decodes it
                    // again, so a%252Fb ends up as a/b.
                    url = URLDecoder.decode(url, "UTF-8");
                    // 这里的 url 可能需要 dispatchUri
                    intent.setData(Uri.parse(AbstractAppData.getInstance2().dispatchUri(url)));
                    intent.putExtra("swipe_mode", 2);
                    intent.putExtra("show_toolbar", true);
                    if (rotate)
                        intent.putExtra("orientation", 0);
                    if (noHw)
                        intent.putExtra("bundle_no_hw_acceleration", noHw);
                    if (hideMore)
                        intent.putExtra("hide_more", hideMore);
                    String title = uri.getQueryParameter("title");
                    if (!AppHelpers.isEmpty(title))
                        intent.putExtra("title", title);
                    String gdLabel = uri.getQueryParameter("gd_label");
                    if (!AppHelpers.isEmpty(gdLabel)) {
                        intent.putExtra("gd_label", gdLabel);
                    }
                    String gdExtJson = uri.getQueryParameter("gd_ext_json");
                    if (!AppHelpers.isEmpty(gdExtJson)) {
                        intent.putExtra("gd_ext_json", gdExtJson);
                    }
                    String webviewTrackKey = uri.getQueryParameter("webview_track_key");
                    if (!AppHelpers.isEmpty(webviewTrackKey)) {
                        intent.putExtra("webview_track_key", webviewTrackKey);
                    }

                    // headersJson
                    String headersJson = uri.getQueryParameter("wap_headers");
                    if (!AppHelpers.isEmpty(headersJson)) {
                        intent.putExtra("wap_headers", headersJson);
                    }
                    // Runs after the title extra above, so a non-empty title is written again with
                    // the same value.
                    applyUriParams(intent, uri);
                    return intent;

                }
            } catch (Exception e2) {
            }
        }
        return null;
    }

    public final long getLongParamOrZero(String key) {
        long value = getLongParam(key);
        // Maps the -1 sentinel to 0; a real query value of -1 also becomes 0.
        return value == -1 ? 0 : value;
    }

    /**
     * Returns -1 when the parameter is missing (Long.valueOf(null) throws NumberFormatException),
     * non-numeric, or uri is null, so -1 also stands for "absent".
     */
    public final long getLongParam(String key) {
        long value = -1;

        try {
            value = Long.valueOf(uri.getQueryParameter(key));
        } catch (Exception e) {
        }

        return value;
    }

    public final int getIntParamOr(String key, int defaultValue) {
        int value = getIntParam(key);
        // Falls back to defaultValue for -1, whether that came from a missing parameter or from a
        // literal -1.
        return value != -1 ? value : defaultValue;
    }

    public final int getIntParam(String key) {
        int value = -1;

        try {
            value = Integer.valueOf(uri.getQueryParameter(key));
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Returns the parameter as decoded by getQueryParameter, or null when the key is absent; the
     * empty default comes back only when the lookup throws, for example while uri is null.
     */
    public final String getStringParam(String key) {
        String value = "";

        try {
            value = uri.getQueryParameter(key);
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Only the exact string "1" counts as true; "true", "yes" and " 1" are all false.
     */
    public static boolean isTrueFlag(String flag) {
        return flag != null && flag.equals("1");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Logger.debug()) {
            new StringBuilder("onPause start task_id = ").append(getTaskId());
        }
    }

    /**
     * Does nothing unless both arguments are non-null. String options are copied only when
     * non-empty; numeric switches are parsed with non-numeric input treated as 0, and only a value
     * above 0 turns a switch on.
     */
    public static void applyUriParams(Intent intent, Uri uri) {
        if ((intent != null) && (uri != null)) {
            AbstractAppData app = AbstractAppData.getInstance2();
            if (app.isLocalTestEnv()) {
                Uri.Builder builder = uri.buildUpon();
                int localTestMode = app.localTestMode;
                int localTestLevel = app.localTestLevel;
                int localTestFlags = app.localTestFlags;
                int localTestType = app.localTestType;
                uri = builder.build();
            }

            String backButtonColorStr = uri.getQueryParameter("back_button_color");
            String backButtonIconStr = uri.getQueryParameter("back_button_icon");
            String backButtonPosition = uri.getQueryParameter("back_button_position");
            String disableHistoryStr = uri.getQueryParameter("disableHistory");
            String hideBar = uri.getQueryParameter("hide_bar");
            String hideNavBarAliasStr = uri.getQueryParameter("hide_nav_bar");
            String titleStr = uri.getQueryParameter("title");
            if (!AppHelpers.isEmpty(titleStr)) {
                intent.putExtra("title", titleStr);
            }

            String statusBarColor = uri.getQueryParameter("status_bar_color");
            String statusBarBackground = uri.getQueryParameter("status_bar_background");
            String hideStatusBar = uri.getQueryParameter("hide_status_bar");
            if (!AppHelpers.isEmpty(backButtonColorStr)) {
                intent.putExtra("back_button_color", backButtonColorStr);
            }

            if (!AppHelpers.isEmpty(backButtonIconStr)) {
                intent.putExtra("back_button_icon", backButtonIconStr);
            }

            if (!AppHelpers.isEmpty(backButtonPosition)) {
                intent.putExtra("back_button_position", backButtonPosition);
            }

            if (!AppHelpers.isEmpty(statusBarColor)) {
                intent.putExtra("status_bar_color", statusBarColor);
            }

            if (!AppHelpers.isEmpty(statusBarBackground)) {
                intent.putExtra("status_bar_background", statusBarBackground);
            }

            if (!AppHelpers.isEmpty(hideStatusBar)) {
                int hideStatusBarInt = 0;
                try {
                    hideStatusBarInt = Integer.parseInt(hideStatusBar);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (hideStatusBarInt > 0) {
                    intent.putExtra("hide_status_bar", true);
                }
            }

            if (!AppHelpers.isEmpty(disableHistoryStr)) {
                int disableHistory = 0;
                try {
                    disableHistory = Integer.parseInt(disableHistoryStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // Unlike hide_status_bar, which is added only when on, this extra is always
                // written once the parameter is present, so disableHistory=0 gives false.
                intent.putExtra("back_button_disable_history", disableHistory > 0);
            }

            if (!AppHelpers.isEmpty(hideBar)) {
                int hideBarInt = 0;
                try {
                    hideBarInt = Integer.parseInt(hideBar);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                intent.putExtra("key_hide_bar", hideBarInt > 0);
            }

            // hide_nav_bar writes the same key_hide_bar extra after hide_bar does, so it wins when
            // both are given: hide_bar=1&hide_nav_bar=0 gives false.
            if (!AppHelpers.isEmpty(hideNavBarAliasStr)) {
                int hide = 0;
                try {
                    hide = Integer.parseInt(hideNavBarAliasStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                intent.putExtra("key_hide_bar", hide > 0);
            }

            // A down_arrow or close back icon placed top-left, top-right or at the default
            // position selects transition type 3.
            if (("down_arrow".equals(backButtonIconStr) || "close".equals(backButtonIconStr))
                    && ("top_left".equals(backButtonPosition)
                    || "top_right".equals(backButtonPosition)
                    || AppHelpers.isEmpty(backButtonPosition))) {
                intent.putExtra("activity_trans_type", 3);
            }
        }
    }

    @Override
    public void finish() {
        // Forces the inherited mIsOverrideAnimation flag on for the duration of super.finish, then
        // restores the caller's value.
        boolean bef = mIsOverrideAnimation;
        mIsOverrideAnimation = true;
        super.finish();
        if (bef != mIsOverrideAnimation) {
            mIsOverrideAnimation = bef;
        }
    }
}
