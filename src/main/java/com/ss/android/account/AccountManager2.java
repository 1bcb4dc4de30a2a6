/*
 * Holds the single signed-in account for the process: profile fields, session key, per-platform
 * link flags, and the endpoint URLs built from two host settings. Auth and logout tasks report
 * back by posting numbered messages to a main-looper WeakHandler. handleMsg turns those messages
 * into field updates, a saveSession write to the com.ss.spipe_setting preferences, and
 * notifications to AccountDelegateProxy, AccountCallbacks and the registered AccountListeners.
 * clearSession increments loginSequence, and the current sequence is handed to each auth task.
 * init must run before getInstance, which throws otherwise.
 */
package com.ss.android.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.webkit.CookieSyncManager;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.compat.EditorCompat;
import com.bytedance.common.utility.collection.ListenerList;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.base.service.ServiceManager;
import com.bytedance.frameworks.base.service.ServiceProvider;
import com.ss.android.account.activity.AuthorizeActivity;
import com.ss.android.AccountCallbacks;
import com.ss.android.account.social.PlatformAuthTask;
import com.ss.android.account.bus.event.AuthSuccessEvent;
import com.ss.android.account.bus.event.BindExistEvent;
import com.ss.android.account.listener.AccountListener;
import com.ss.android.account.model.PlatformItem;
import com.ss.android.account.v2.AccountLoginService;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.dialog.alert.AlertDialogBuilder;
import com.ss.android.messagebus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MessageCallback so the handler field below delivers task messages to handleMsg.
 */
public final class AccountManager2 implements WeakHandler.MessageCallback {

    /**
     * Endpoint URLs are built by buildUrls (when the class loads and again on setHosts); each is
     * built by isubUrl or ibUrl, which only prefix the host setting to the path.
     */
    public static String followingUrl;
    public static String blockCreateUrl;
    public static String blockCancelUrl;
    public static String followUrl;
    public static String unfollowUrl;
    public static String tabCommentsUrl;
    public static String postMessageUrl;
    public static String ACTION_URL;
    public static String BATCH_ACTION_URL;
    public static String BATCH_ITEM_ACTION_URL;
    public static String commentActionUrl;
    public static String ssoCallbackUrl;
    public static String userInfoUrl;
    public static String uploadImageUrl;

    /**
     * Created by the first init call; getInstance throws IllegalStateException while it is null.
     */
    private static AccountManager2 instance;

    /**
     * Package-private so LogoutTask, in the same package, can read it.
     */
    static String logoutUrl;
    private static String loginUrl;
    private static String loginContinueUrl;

    /**
     * The URL-encoded platform becomes the first query parameter, so loginUrl must not already
     * carry a query; AppLog then appends its common parameters. Example: platform "qzone" with no
     * hosts set gives "/2/auth/login/v2/?platform=qzone" followed by whatever AppLog adds.
     */
    public static String buildLoginUrl(String platform) {
        StringBuilder builder = new StringBuilder(loginUrl);
        builder.append("?platform=");
        builder.append(Uri.encode(platform));
        AppLog.appendCommonParams(builder);
        return builder.toString();
    }

    /**
     * The auth_token value is the one the last bound-elsewhere answer (111) gave, and
     * unbind_exist=1 is always appended.
     */
    public static String buildLoginContinueUrl(String platform) {
        StringBuilder builder = new StringBuilder(loginContinueUrl);
        builder.append("?platform=");
        builder.append(Uri.encode(platform));
        builder.append("&auth_token=");
        builder.append(Uri.encode(bindAuthToken));
        builder.append("&unbind_exist=1");
        AppLog.appendCommonParams(builder);
        return builder.toString();
    }

    /**
     * Indexed by action code: slot 0 and codes 14 and 16 have no name, so valid codes run 1..20,
     * and the length of 21 is the bound that getPlatformName, getPlatformIndex and the static
     * block check.
     */
    private static final String[] platformNames = {
            null, "digg", "bury", "download", "repin", "unrepin",
            "play", "share", "comment", "dislike", "undislike", "share_weixin",
            "share_wx_moments", "share_system", null, "share_qq", null,
            "share_qzone", "like", "unlike", "share_dingding"
    };
    public static String appShareUrl;

    /**
     * The account server's hosts ("http://127.0.0.1:8080" or a bare host, reached over https);
     * unset, the URLs are only paths.
     */
    private static String ibHost;
    private static String isubHost;

    /**
     * Rebuilds every URL field at once so all of them match the new hosts. Strings read from these
     * fields before the call keep the old host. An empty host turns its URLs back into bare paths.
     */
    public static void setHosts(String ib, String isub) {
        ibHost = ib;
        isubHost = isub;
        buildUrls();
    }

    static {
        // Runs at class load, before setHosts can have been called, so the URLs start out built
        // from unset hosts.
        buildUrls();
    }

    /**
     * The isub host serves login, user, relation and data-action paths. The ib host serves
     * following, block, tab comments, post message, comment action and the gender path.
     */
    private static void buildUrls() {
        loginUrl = isubUrl("/2/auth/login/v2/");
        loginContinueUrl = isubUrl("/2/auth/login_continue/");
        logoutUrl = isubUrl("/2/user/logout/");
        isubUrl("/2/auth/logout/");
        isubUrl("/2/auth/sso_switch_bind/");
        ssoCallbackUrl = isubUrl("/2/auth/sso_callback/v2/");
        userInfoUrl = isubUrl("/2/user/info/");
        isubUrl("/2/user/update/v2/");
        ibUrl("/2/essay/zone/modify_gender/");
        isubUrl("/2/user/profile/v2/");
        isubUrl("/2/user/upload_photo/");
        uploadImageUrl = isubUrl("/2/user/upload_image/");
        followingUrl = ibUrl("/user/following/");
        blockCreateUrl = ibUrl("/user/block/create/");
        blockCancelUrl = ibUrl("/user/block/cancel/");
        followUrl = isubUrl("/2/relation/follow/v2/");
        unfollowUrl = isubUrl("/2/relation/unfollow/");
        tabCommentsUrl = ibUrl("/article/v1/tab_comments/");
        postMessageUrl = ibUrl("/2/data/post_message/");
        isubUrl("/2/data/share_message/");
        ACTION_URL = isubUrl("/2/data/item_action/");
        BATCH_ACTION_URL = isubUrl("/user_data/batch_action/");
        BATCH_ITEM_ACTION_URL = isubUrl("/2/data/batch_item_action/");
        commentActionUrl = ibUrl("/2/data/comment_action/");
        appShareUrl = isubUrl("/2/data/v2/app_share/");
    }

    private static String ibUrl(String path) {
        return hostUrl(ibHost, path);
    }

    private static String isubUrl(String path) {
        return hostUrl(isubHost, path);
    }

    private static String hostUrl(String host, String path) {
        if (AppHelpers.isEmpty(host)) {
            return path;
        }
        String base = host.contains("://") ? host : "https://" + host;
        return base.endsWith("/") ? base.substring(0, base.length() - 1) + path : base + path;
    }

    /**
     * Codes outside 1..20 return null before the array is read, so no index goes out of range;
     * codes 14 and 16 also give null from their empty slots. Example: 11 gives "share_weixin".
     */
    public static String getPlatformName(int platformCode) {
        if (platformCode <= 0 || platformCode >= 21) {
            return null;
        }
        return platformNames[platformCode];
    }

    /**
     * Reverse of platformNames (name to code), filled once by the static block below.
     */
    private static final ConcurrentHashMap<String, Integer> platformIndexMap;

    /**
     * Returns 0 for null, for unknown names and for any stored code outside 1..20, so 0 means no
     * code. The null check matters because ConcurrentHashMap.get throws on a null key. Example:
     * "share_qq" gives 15.
     */
    public static int getPlatformIndex(String platformName) {
        if (platformName == null)
            return 0;
        Integer index = platformIndexMap.get(platformName);
        if (index == null)
            return 0;
        int value = index;
        return (value > 0 && value < 21) ? value : 0;
    }

    static {
        // Fills the reverse map from codes 1..20, skipping entries for which AppHelpers.isEmpty
        // is true (the null slots are among those checked). ConcurrentHashMap cannot store null
        // keys.
        platformIndexMap = new ConcurrentHashMap();
        for (int i = 1; i < 21; i++) {
            if (!AppHelpers.isEmpty(platformNames[i])) {
                platformIndexMap.put(platformNames[i], i);
            }
        }
    }

    /**
     * Only the first call creates the instance, so later calls keep the application context of the
     * first caller.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new AccountManager2(context);
        }
        if (Logger.debug()) {
            new StringBuilder(" SpipeData = ").append(instance.toString()).append(" pid = ").append(String.valueOf(android.os.Process.myPid()));
        }
    }

    public static AccountManager2 getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SpipeData not inited");
        }
        return instance;
    }

    public boolean isInited;

    public boolean isLogin = false;
    public String userName = "";
    public int userGender;
    public String screenName = "";
    public String avatarUrl;
    public String userDescription = "";
    public String userLocation;
    public String userBirthday;
    public int userScore = 0;
    public boolean userVerified;
    public long userId = 0L;
    public String sessionKey = "";
    /**
     * loginSequence is incremented by each clearSession that ends a session, which also copies it
     * into pendingSequence and confirmedSequence. pendingSequence becomes -1 once a login result
     * or failure arrives. confirmedSequence catches up to loginSequence on success or on a
     * session-expired failure.
     */
    public int loginSequence = 0;
    public int pendingSequence = 0;
    public int confirmedSequence = 0;
    /**
     * Wall-clock millis of the last startAuthTask call.
     */
    public long lastRequestTime = 0L;
    /**
     * The platform the open expire dialog is about; both dialog buttons read it and then reset it
     * to null.
     */
    private PlatformItem pendingExpiredPlatform = null;
    public long pgcMediaId = 0L;
    private String pgcAvatarUrl = "";
    private String pgcName = "";
    /**
     * Millis when the sina_weibo expire dialog was last allowed. checkExpiredPlatforms gates
     * repeats on it and saveSession writes it out.
     */
    public long lastShowWeiboExpiredTime = 0L;

    public long mediaId = 0L;
    public boolean verifyStatus = false;

    /**
     * Iterated by notifyListeners, which skips null entries.
     */
    private ListenerList<AccountListener> accountListeners = new ListenerList();
    private ListenerList<UserInfoListener> userInfoListeners = new ListenerList();

    /**
     * Keeps the application context rather than the passed one, so the singleton does not hold an
     * Activity. The arrays hold the shared PlatformItem constants, so QZONE and WEIXIN are the
     * same objects in loginPlatforms and allPlatforms, and a flag set through one array shows
     * through the other.
     */
    private AccountManager2(Context context) {
        this.appContext = context.getApplicationContext();
        this.isInited = false;

        loginPlatforms = new PlatformItem[]{
                PlatformItem.MOBILE, PlatformItem.QZONE, PlatformItem.WEIXIN
        };

        defaultPlatforms = new PlatformItem[]{
                PlatformItem.QZONE, PlatformItem.WEIXIN
        };

        // allPlatforms and defaultPlatforms refer to the same array object.
        allPlatforms = defaultPlatforms;

        emptyPlatforms = new PlatformItem[0];
    }

    public final void addAccountListener(AccountListener listener) {
        accountListeners.add(listener);
    }

    public final void removeAccountListener(AccountListener listener) {
        accountListeners.remove(listener);
    }

    /**
     * Returns a fresh list of the allPlatforms items whose mLogin is set, or an empty list when
     * logged out. MOBILE is not in allPlatforms, so it never appears here.
     */
    public final List<PlatformItem> getLoginPlatforms() {
        List<PlatformItem> loginPlatforn = new ArrayList();
        if (isLogin) {
            PlatformItem[] allPlatforms = this.allPlatforms;
            if (allPlatforms.length > 0) {
                for (PlatformItem item : allPlatforms) {
                    if (item.mLogin) {
                        loginPlatforn.add(item);
                    }
                }
            }
        }
        return loginPlatforn;
    }

    public final PlatformItem[] getPlatforms() {
        // Both branches give an empty array: a new one when logged out, the shared emptyPlatforms
        // when logged in.
        return (!isLogin) ? new PlatformItem[0] : emptyPlatforms;
    }

    public static Intent buildIntent() {
        return null;
    }

    /**
     * Starts an auth task for a named platform with the current loginSequence and the code from
     * getPlatformCode(true, name). That code is 0 when the name is not in allPlatforms. The task
     * is given handler to report to.
     */
    public final void startPlatformAuth(Context context, String platformName, String authToken, String callback, String authorize) {
        PlatformAuthTask authTask = new PlatformAuthTask(context, handler,
                loginSequence, platformName, authToken, callback, authorize,
                getPlatformCode(true, platformName));
        authTask.start();
    }

    /**
     * Uses pendingSequence and platform code 0, through startAuthTask, so lastRequestTime is
     * updated too.
     */
    public final void refreshUserInfo(Context context) {
        startAuthTask(context, pendingSequence, 0);
    }

    public final void logout() {
        clearSession(true);
    }

    /**
     * Fields are reset only when a session is open, so a call while logged out writes nothing and,
     * if asked, just sends message 1000. avatarUrl, the pgc fields and recommendHintMessage are
     * not reset here and are saved as they stand.
     */
    public final void clearSession(boolean dispatchMsg) {
        if (isLogin) {
            isLogin = false;

            userId = 0L;
            AppLog.setUserId(userId);
            // sessionKey is cleared here, so AppLog stops receiving the old key.
            sessionKey = "";
            AppLog.setSessionKey(sessionKey);
            userName = "";
            userGender = 0;
            screenName = "";
            userDescription = "";
            userLocation = "";
            userBirthday = "";
            userScore = 0;
            userVerified = false;

            isRecommendAllowed = false;

            // Example: loginSequence 3 becomes 4, and pendingSequence and confirmedSequence become
            // 4 as well.
            loginSequence++;
            confirmedSequence = pendingSequence = loginSequence;

            mediaId = 0L;
            verifyStatus = false;
            // Clears mLogin on QZONE and WEIXIN, which loginPlatforms shares; MOBILE's flag is not
            // touched here.
            for (PlatformItem item : allPlatforms) {
                item.mLogin = false;
            }

            saveSession(appContext);
        }
        if (dispatchMsg) {
            // An empty message has arg1 0, so handleMsg calls notifyListeners(true, 0) for it.
            handler.sendEmptyMessage(1000);
        }
    }

    /**
     * Records the request time before starting the task for the given sequence and platform code.
     */
    public final void startAuthTask(Context context, int loginSequence, int platformCode) {
        lastRequestTime = System.currentTimeMillis();
        PlatformAuthTask authTask = new PlatformAuthTask(context, handler, loginSequence, platformCode);
        authTask.start();
    }

    /**
     * Bound to the main looper, so handleMsg and every field change it makes run on the UI thread
     * even when tasks post from their own threads.
     */
    public WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);
    public String recommendHintMessage;
    /**
     * Both are taken from each login result and saved by saveSession; logout clears only the flag.
     */
    public boolean isRecommendAllowed;

    @Override
    public final void handleMsg(Message msg) {
        switch (msg.what) {
            // account state changed
            case 1000:
                // arg1 above 0 is passed on as a failure state code; 0 or less, as sent by
                // clearSession, is passed as a success with code 0.
                if (msg.arg1 > 0) {
                    notifyListeners(false, msg.arg1);
                } else {
                    notifyListeners(true, 0);
                }
                break;
            // login succeeded
            case 1001:
                // Marks the current sequence as confirmed and no request as pending, before the
                // result is applied.
                confirmedSequence = loginSequence;
                pendingSequence = -1;
                handleLoginResult(msg);
                break;
            // login failed
            case 1002: {
                pendingSequence = -1;
                int errCode = msg.arg1;
                // Error codes not listed below keep the unknown-failure string.
                int dispatchStateCode = R.string.ss_states_fail_unknown;
                Bundle data = msg.getData();
                switch (errCode) {
                    case 12:
                        dispatchStateCode = R.string.ss_states_fail_no_connection;
                        break;
                    case 14:
                        dispatchStateCode = R.string.ss_states_fail_network_timeout;
                        break;
                    case 15:
                        dispatchStateCode = R.string.ss_states_fail_network_error;
                        break;
                    case 18:
                        dispatchStateCode = R.string.ss_states_fail_unknown;
                        break;
                    case 105:
                        // 105 clears the local session without its own 1000 message; the
                        // notifyListeners call after the switch reports the expiry instead.
                        confirmedSequence = loginSequence;
                        dispatchStateCode = R.string.ss_states_fail_session_expire;
                        clearSession(false);
                        break;
                    // 111 posts BindExistEvent and returns early, so listeners are not notified.
                    // The stored tip is later read by showDuplicateLoginDialog, the token by
                    // buildLoginContinueUrl.
                    case 111:
                        if (data != null) {
                            bindErrorTip = data.getString("bundle_error_tip");
                            bindAuthToken = data.getString("extra_auth_token");
                        }

                        BindExistEvent event = new BindExistEvent();
                        EventBus.post(event);

                        return;
                    default:
                        break;
                }
                notifyListeners(false, dispatchStateCode);
                break;
            }
            // user info loaded
            case 1007:
                // Only a String payload replaces the name, and it sets both userName and
                // screenName.
                if (msg.obj instanceof String) {
                    screenName = this.userName = (String) msg.obj;
                }
                notifyUserInfoListeners();
                break;
            // user info failed
            case 1008: {
                if (msg.obj instanceof String) {
                    String userName = (String) msg.obj;
                }
                int errCode = msg.arg1;
                notifyUserInfoListeners();
                break;
            }
            // logout succeeded
            case 1017:
                // clearSession queues a 1000 message, so listeners hear of the logout after this
                // case has posted AuthSuccessEvent and returned.
                clearSession(true);
                AuthSuccessEvent event = new AuthSuccessEvent();
                EventBus.post(event);
                break;
            // logout failed
            case 1018:
                int loginJsonErrCode = msg.arg1;
                break;
            default:
                break;
        }
        return;
    }

    /**
     * A userId above 0 is a login. Each field that differs is copied and sets dispatch, so
     * saveSession runs only when something changed. A non-positive id while logged in wipes the
     * profile instead. Listeners are always notified: on success with arg1 as the state code,
     * otherwise with the unknown-failure string, which also covers a payload that is not an
     * AuthResult.
     */
    public final void handleLoginResult(Message msg) {
        boolean isFullRegister = false;
        boolean dispatch = false;
        boolean loginSuccess = false;
        long currentTime = System.currentTimeMillis();
        int dispatchStateCode = R.string.ss_states_fail_unknown;
        if (msg.obj instanceof PlatformAuthTask.AuthResult) {
            PlatformAuthTask.AuthResult data = (PlatformAuthTask.AuthResult) msg.obj;
            long userId = data.userId;
            if (userId > 0) {
                // True when a session was already open, meaning this result refreshes it; platform
                // selections are then kept instead of being reset below.
                isFullRegister = isLogin;
                if (!isLogin) {
                    isLogin = true;
                    dispatch = true;
                    try {
                        // Cookies are synced only on the change from logged out to logged in; any
                        // error is ignored so the login still proceeds.
                        CookieSyncManager.getInstance().sync();
                    } catch (Throwable th) {
                    }
                }
                if (this.userId != userId) {
                    this.userId = userId;
                    AppLog.setUserId(this.userId);
                    dispatch = true;
                }
                if (!AppHelpers.equal(userName, data.name)) {
                    userName = data.name;
                    dispatch = true;
                }
                if (!AppHelpers.equal(screenName, data.screenName)) {
                    screenName = data.screenName;
                    dispatch = true;
                }
                if (userGender != data.gender) {
                    userGender = data.gender;
                    dispatch = true;
                }
                if (!AppHelpers.equal(userDescription, data.description)) {
                    userDescription = data.description;
                    dispatch = true;
                }
                if (!AppHelpers.equal(avatarUrl, data.avatarUrl)) {
                    avatarUrl = data.avatarUrl;
                    dispatch = true;
                }
                if (userVerified != data.userVerified) {
                    userVerified = data.userVerified;
                    dispatch = true;
                }
                if (!AppHelpers.equal(pgcAvatarUrl, data.mediaAvatarUrl)) {
                    pgcAvatarUrl = data.mediaAvatarUrl;
                    dispatch = true;
                }
                if (!AppHelpers.equal(pgcName, data.mediaName)) {
                    pgcName = data.mediaName;
                    dispatch = true;
                }
                if (pgcMediaId != data.mediaId) {
                    pgcMediaId = data.mediaId;
                    dispatch = true;
                }

                if (isRecommendAllowed != data.isRecommendAllowed) {
                    isRecommendAllowed = data.isRecommendAllowed;
                    dispatch = true;
                }
                if (!AppHelpers.equal(recommendHintMessage, data.recommendHint)) {
                    recommendHintMessage = data.recommendHint;
                    dispatch = true;
                }

                if (!AppHelpers.equal(sessionKey, data.sessionKey)) {
                    sessionKey = data.sessionKey;
                    AppLog.setSessionKey(sessionKey);
                    dispatch = true;
                }

                if (mediaId != data.rootMediaId) {
                    mediaId = data.rootMediaId;
                    dispatch = true;
                }


                // Rebuilds each login platform from data.platforms, keyed by mName. Every item
                // first loses mLogin; on a fresh login its selections are also cleared and then
                // set again for each linked platform except qzone_sns. Example: a fresh login
                // where data.platforms holds only WEIXIN's name leaves WEIXIN logged in and
                // selected, and QZONE and MOBILE logged out and unselected.
                for (PlatformItem item : loginPlatforms) {
                    item.mLogin = false;
                    if (!isFullRegister) {
                        if (item.mSelected || item.mPublishSelected)
                            dispatch = true;
                        item.mSelected = false;
                        item.mPublishSelected = false;
                    }
                    PlatformItem parseItem = data.platforms.get(item.mName);
                    if (parseItem != null) {
                        item.mLogin = true;
                        item.mExpire = parseItem.mExpire;
                        item.mExpireIn = parseItem.mExpireIn;
                        item.mNickname = parseItem.mNickname;
                        item.mAvatar = parseItem.mAvatar;
                        item.mPlatformUid = parseItem.mPlatformUid;
                        if (!isFullRegister) {
                            // On a fresh login the selections were just cleared, so this holds for
                            // each linked item, and any linked platform forces a save.
                            if (!item.mSelected || !item.mPublishSelected) {
                                dispatch = true;
                            }
                            if (!"qzone_sns".equals(item.mName)) {
                                item.mSelected = true;
                                item.mPublishSelected = true;
                            }
                        }
                        // -1 lets checkExpiredPlatforms warn about this platform again at once,
                        // and saveSession leaves the platform out of expire_platforms.
                        item.mNotTipExpiredTime = -1L;
                    }
                }
                // On success the state code is arg1 of the 1001 message.
                dispatchStateCode = msg.arg1;
                isLogin = true;
                loginSuccess = true;
            } else {
                // Unlike clearSession, this branch leaves AppLog, loginSequence and the platforms'
                // mLogin flags unchanged, and it saves only when a session was open.
                if (isLogin) {
                    isLogin = false;
                    this.userId = 0L;
                    this.userName = "";
                    this.userGender = 0;
                    this.screenName = "";
                    this.avatarUrl = "";
                    this.userDescription = "";
                    this.userLocation = "";
                    this.userBirthday = "";
                    this.userScore = 0;
                    this.userVerified = false;

                    isRecommendAllowed = false;
                    sessionKey = "";

                    mediaId = 0L;
                    verifyStatus = false;

                    dispatch = true;
                }
                isLogin = false;
            }
        }
        if (dispatch) {
            saveSession(appContext);
        }
        notifyListeners(loginSuccess, dispatchStateCode);
    }

    /**
     * A notification while logged out also calls onLogout on any registered AccountCallbacks.
     */
    private void notifyListeners(boolean isLogin, int dispatchStateCode) {
        // The delegate is told first, then AccountCallbacks, then the listeners in ListenerList
        // order.
        AccountDelegateProxy.getInstance().onLoginStateChanged(isLogin, dispatchStateCode);
        AccountCallbacks sm = ServiceManager.getService(AccountCallbacks.class);
        // Tests the field rather than the isLogin argument, so the (true, 0) notice that follows
        // clearSession still calls onLogout.
        if (sm != null && !this.isLogin) {
            sm.onLogout();
        }
        for (AccountListener listener : accountListeners) {
            if (listener != null) {
                listener.onAccountRefresh(isLogin, dispatchStateCode);
            }
        }
    }

    public final void notifyUserInfoListeners() {
        for (Object data : userInfoListeners) {
        }
    }


    /**
     * Scans loginPlatforms, so MOBILE can count here, while hasAnyPlatformLogin scans allPlatforms
     * and never sees it.
     */
    public final boolean isPlatformLoggedIn(String platform) {
        if (this.isLogin && !AppHelpers.isEmpty(platform)) {
            for (PlatformItem item : loginPlatforms) {
                if (item.mLogin && item.mName.equals(platform)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean hasAnyPlatformLogin() {
        if (isLogin) {
            for (PlatformItem p : allPlatforms) {
                if (p.mLogin) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Puts the position of name in allPlatforms into the low four bits and sets bit 0x80; 0 means
     * not found, or isAuthorize was false. Example: QZONE at index 0 gives 0x80 = 128, and WEIXIN
     * at index 1 gives 129.
     */
    public final int getPlatformCode(boolean isAuthorize, String name) {
        int code = 0;
        if (isAuthorize && !AppHelpers.isEmpty(name)) {
            int index = -1;
            for (int j = 0; j < allPlatforms.length; j++) {
                if (allPlatforms[j].mName.equals(name)) {
                    index = j;
                    break;
                }
            }
            if (index >= 0) {
                code = index & 0xf | 0x80;
            }
        }
        return code;
    }

    private String bindErrorTip;
    /**
     * Static so that the static buildLoginContinueUrl can read it without the instance.
     */
    private static String bindAuthToken;

    /**
     * Application context; LogoutTask also reads it to map errors.
     */
    final Context appContext;

    /**
     * MOBILE, QZONE and WEIXIN. handleLoginResult and isPlatformLoggedIn scan this array.
     */
    public final PlatformItem[] loginPlatforms;

    /**
     * QZONE and WEIXIN, the same objects as in loginPlatforms. Saving, expiry checks and platform
     * codes use this array.
     */
    public final PlatformItem[] allPlatforms;
    private final PlatformItem[] emptyPlatforms;

    private final PlatformItem[] defaultPlatforms;


    /**
     * Writes three comma-joined name lists, a JSON object of name to dismiss millis, and every
     * profile field into the com.ss.spipe_setting preferences in a single editor commit through
     * EditorCompat. Only allPlatforms is scanned, so MOBILE's flags are not stored. Example:
     * WEIXIN logged in and selected with QZONE not logged in gives "platforms" equal to WEIXIN's
     * name alone.
     */
    public final void saveSession(Context context) {
        StringBuilder loginBuilder = new StringBuilder();
        StringBuilder publishSelectedBuilder = new StringBuilder();
        StringBuilder recommendShowedBuilder = new StringBuilder();

        // first keeps a comma off the front: names a then b give "a,b".
        boolean first = true;
        for (PlatformItem item : allPlatforms) {
            if (item.mLogin) {
                if (item.mSelected) {
                    if (!first) {
                        loginBuilder.append(",");
                    }
                    loginBuilder.append(item.mName);
                    first = false;
                }
            }
        }

        first = true;
        for (PlatformItem item : allPlatforms) {
            if (item.mLogin) {
                if (item.mPublishSelected) {
                    if (!first) {
                        publishSelectedBuilder.append(",");
                    }
                    publishSelectedBuilder.append(item.mName);
                    first = false;
                }
            }
        }

        first = true;
        for (PlatformItem item : allPlatforms) {
            if (item.mRecommendShowed) {
                if (!first) {
                    recommendShowedBuilder.append(",");
                }
                recommendShowedBuilder.append(item.mName);
                first = false;
            }
        }

        JSONObject expireObject = new JSONObject();

        for (PlatformItem item : allPlatforms) {
            // Only positive times are stored, so the -1 reset made at login, and 0, leave the name
            // out.
            if (item.mNotTipExpiredTime > 0L) {
                try {
                    expireObject.put(item.mName, item.mNotTipExpiredTime);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }


        SharedPreferences prefs = context.getSharedPreferences("com.ss.spipe_setting", 0);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("platforms", loginBuilder.toString());
        editor.putString("publish_selected_platforms", publishSelectedBuilder.toString());
        editor.putString("expire_platforms", expireObject.toString());
        editor.putString("showed_platforms", recommendShowedBuilder.toString());
        // Drops the "session" entry; the key is written under session_key below.
        editor.remove("session");

        editor.putBoolean("is_login", isLogin);
        editor.putLong("user_id", userId);
        editor.putString("session_key", sessionKey);
        editor.putString("user_name", userName);
        editor.putInt("user_gender", userGender);
        editor.putString("screen_name", screenName);
        editor.putBoolean("user_verified", userVerified);
        editor.putString("avatar_url", avatarUrl);
        editor.putString("user_description", userDescription);
        editor.putString("user_location", userLocation);
        editor.putString("user_birthday", userBirthday);
        editor.putInt("user_score", userScore);

        editor.putLong("pgc_mediaid", pgcMediaId);
        editor.putString("pgc_avatar_url", pgcAvatarUrl);
        editor.putString("pgc_name", pgcName);
        editor.putBoolean("is_recommend_allowed", isRecommendAllowed);
        editor.putString("recommend_hint_message", recommendHintMessage);

        editor.putLong("last_show_weibo_expired_time", lastShowWeiboExpiredTime);

        editor.putLong("media_id", mediaId);
        editor.putBoolean("verify_status", verifyStatus);



        EditorCompat.apply(editor);
    }

    /**
     * Takes comma-separated platform names and shows at most one expire dialog, for the first
     * allPlatforms item that is both named in the list and due. sina_weibo is due when more than
     * expiredPeriod days have passed since lastShowWeiboExpiredTime, and that time is then reset
     * to now. Other platforms are due if never dismissed (-1) or dismissed more than 15 days ago.
     * Example: a dismissal 16 days ago makes the platform due.
     */
    public final void checkExpiredPlatforms(String expirePlatform, final Context context) {
        if (AppHelpers.isEmpty(expirePlatform) || context == null) {
            return;
        }

        String[] list = expirePlatform.split(",");

        if (list != null) {
            for (PlatformItem item : allPlatforms) {
                boolean needCheck = false;
                for (String str : list) {
                    // needCheck is overwritten for each name, so the inner loop ends with true
                    // only by the break after a match that is due.
                    needCheck = item.mName.equals(str);
                    if (needCheck) {
                        if ("sina_weibo".equals(item.mName)) {
                            long currentTime = System.currentTimeMillis();
                            // expiredPeriod is in days and is turned into millis here: 7 days
                            // gives 604,800,000 ms.
                            boolean isExpiredPeriod = currentTime - lastShowWeiboExpiredTime > SSConfigSetting.getGlobalConfig().expiredPeriod * 24 * 60 * 60 * 1000;
                            if (isExpiredPeriod) {
                                lastShowWeiboExpiredTime = currentTime;
                            }
                            needCheck = isExpiredPeriod;
                            if (needCheck) {
                                pendingExpiredPlatform = item;
                            }
                        } else if (-1L == item.mNotTipExpiredTime || System.currentTimeMillis() - item.mNotTipExpiredTime > 15L * 24L * 60L * 60L * 1000L) { //15天一个时间周期
                            pendingExpiredPlatform = item;
                            needCheck = true;

                        } else {
                            needCheck = false;
                        }
                        if (needCheck)
                            break;
                    }
                }
                // The dialog is built on the caller's context, while the platform's label comes
                // from appContext through the item's mVerbose string id.
                if (needCheck && appContext != null) {
                    AccountManager2 account = this;
                    String name = appContext.getString(item.mVerbose);
                    AlertDialogBuilder dialog = AccountDelegateProxy.getInstance().createDialogBuilder(context);
                    dialog.setPositiveButton(R.string.expire_platform_dlg_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                            // OK starts AuthorizeActivity from the caller's context, with the
                            // pending platform's name as the "platform" extra.
                            if (account.pendingExpiredPlatform != null) {
                                Intent intent = new Intent(account.appContext, AuthorizeActivity.class);
                                intent.putExtra("platform", account.pendingExpiredPlatform.mName);
                                context.startActivity(intent);
                            }
                            account.pendingExpiredPlatform = null;
                        }
                    });
                    dialog.setNegativeButton(R.string.expire_platform_dlg_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                            if (account.pendingExpiredPlatform != null) {
                                // Cancel records now as the dismiss time, which mutes the warning
                                // for a non-weibo platform for 15 days; the time reaches disk only
                                // on the next saveSession.
                                account.pendingExpiredPlatform.mNotTipExpiredTime = System.currentTimeMillis();
                            }
                            account.pendingExpiredPlatform = null;
                        }
                    });
                    dialog.setMessage(String.format(context.getString(R.string.expire_platform_dlg_content), name));
                    // Any exception from show is ignored, and pendingExpiredPlatform then stays
                    // set until it is next overwritten.
                    try {
                        dialog.show();
                    } catch (Exception e) {
                    }
                    // Leaves after the first dialog, so at most one is shown per call.
                    break;
                }
            }
        }
    }

    /**
     * Explains a 111 bound-elsewhere failure with the tip the server sent, or with a default
     * string when no tip was stored. getInstance throws if init never ran. The dialog being shown
     * and each button press are logged as events.
     */
    public static void showDuplicateLoginDialog(Activity activity) {
        if (activity == null) {
            return;
        }

        AlertDialogBuilder alertDialogBuilder = AccountDelegateProxy.getInstance().createDialogBuilder(activity);
        alertDialogBuilder.setTitle(R.string.tip);
        if (!AppHelpers.isEmpty(getInstance().bindErrorTip)) {
            alertDialogBuilder.setMessage(getInstance().bindErrorTip);
        } else {
            alertDialogBuilder.setMessage(R.string.ss_states_fail_bind_account);
        }
        alertDialogBuilder.setPositiveButton(activity.getString(R.string.label_known), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventLogger.onEvent(activity, "xiangping", "login_dup_alert_close");
            }
        });
        alertDialogBuilder.setNegativeButton(activity.getString(R.string.label_need_help), new DialogInterface.OnClickListener() {
            // Never changed, so getLoginIntent is asked with true on each click.
            private boolean helpEnabled = true;

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = AccountDelegateProxy.getInstance().getLoginIntent(activity, helpEnabled);
                // If the delegate returns no intent, nothing is started and no event is logged.
                if (intent != null) {
                    activity.startActivity(intent);
                    EventLogger.onEvent(activity, "xiangping", "login_dup_alert_help");
                }

            }
        });
        alertDialogBuilder.show();
        EventLogger.onEvent(activity, "xiangping", "login_dup_alert");
    }

    /**
     * Adds use_swipe=true to the given bundle, or to a new one, and hands it to the login service;
     * a caller's bundle is changed in place.
     */
    public static void startAccountV2(Activity context, Bundle bundle) {
        AccountLoginService service = ServiceProvider.getService(AccountLoginService.class);
        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putBoolean("use_swipe", true);
        service.startLogin(context, bundle);
    }


    /** The account API's address (the isub host setting) that the profile editor's Retrofit service takes. */
    public static String getApiBaseUrl() {
        return hostUrl(isubHost, "/");
    }
}
