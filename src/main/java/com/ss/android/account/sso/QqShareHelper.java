/*
 * Drives QQ login and sharing by handing intents to the installed QQ client and matching the
 * results it returns. ssoLogin starts the client's agent activity. handleSsoResult turns the reply
 * into a platform auth call on the AuthorizeActivity or restarts authorization. The share methods
 * truncate and Base64-encode the content into an mqqapi URI and start it. They record a request
 * code and share kind in static state that handleShareResult checks, so only the latest share's
 * result is accepted. compareVersion chooses paths by client version.
 */
package com.ss.android.account.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.ss.android.account.activity.AuthorizeActivity;
import com.ss.android.common.util.AppUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * QQ single sign-on and sharing to QQ friends and QZone through the installed QQ client.
 */
public final class QqShareHelper {

    private static String appId = "YOUR_QQ_APP_ID";
    /**
     * The last request code issued to a share. It starts at 5656, so the first share uses 5657.
     */
    private static int requestCode = 5656;
    /**
     * True when the latest share went to QZone and false when it went to a QQ friend;
     * handleShareResult compares it with isSharePhone.
     */
    private static boolean pendingShare = false;

    public static String getAppId() {
        return appId;
    }

    /**
     * TIM chooses the com.qzone package instead of com.tencent.mobileqq. Returns true only when
     * the agent activity resolves and was started, and the reply arrives with request code 32974.
     * Any failure returns false.
     */
    public static boolean ssoLogin(Activity activity, String scope, boolean TIM) {
        if (TextUtils.isEmpty(appId)) return false;

        Bundle params = new Bundle();
        params.putString("scope", scope);
        params.putString("client_id", appId);
        String action = "action_login";

        String pkgName = TIM ? "com.qzone" : "com.tencent.mobileqq";
        String className = "com.tencent.open.agent.AgentActivity";

        Intent intent = new Intent();
        intent.setClassName(pkgName, className);
        intent.putExtra("key_action", action);
        intent.putExtra("key_params", params);

        try {
            // Checking resolution first returns false early when the client or its agent activity
            // is absent, instead of depending on an exception.
            List<ResolveInfo> infos = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (infos == null || infos.isEmpty()) {
                return false;
            }

            activity.startActivityForResult(intent, 32974);
            return true;
        } catch (ActivityNotFoundException ignored) {
            return false;
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * RESULT_OK with error code 0 and non-empty access_token, expires_in and openid starts
     * platform auth. Every other OK reply cancels, which restarts authorization. RESULT_CANCELED
     * restarts authorization directly, and other result codes are ignored.
     */
    public static void handleSsoResult(int resultCode, Intent data, AuthorizeHolder holder) {
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                holder.cancel();
                return;
            }

            int code = data.getIntExtra("key_error_code", 0);
            if (code == 0) {
                String response = data.getStringExtra("key_response");
                try {
                    // getString throws on a missing key, and the exception falls through to
                    // holder.cancel.
                    JSONObject obj = new JSONObject(response);
                    String accessToken = obj.getString("access_token");
                    String expireIn = obj.getString("expires_in");
                    String openId = obj.getString("openid");
                    if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expireIn) && !TextUtils.isEmpty(openId)) {
                        // retryPending is set before platform auth starts. If the activity was
                        // destroyed meanwhile, nothing runs, and the method still returns without
                        // cancelling.
                        if (!holder.activity.isDestroyed()) {
                            holder.activity.retryPending = true;
                            holder.activity.platformManager.startPlatformAuth(holder.activity, holder.activity.platformName, accessToken, expireIn, openId);
                        }
                        return;
                    }
                } catch (Exception e) {
                }

                holder.cancel();
            } else {
                String error = data.getStringExtra("key_error_msg");
                String detailError = data.getStringExtra("key_error_detail");
                holder.cancel();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (!holder.activity.isDestroyed()) {
                holder.activity.startAuthorize();
            }
        }
    }

    // Cycles the request code within 5656..6656 so that share results can be matched.
    private static int nextRequestCode(boolean share) {
        // Wraps after 6656: a counter at 6656 becomes 6657, which exceeds the range and resets to
        // 5656. The returned value is the one the next result must carry.
        if (++requestCode > 6656) {
            requestCode = 5656;
        }
        // Records which kind of share owns this code, so a result for one kind is not taken for
        // the other.
        pendingShare = share;
        return requestCode;
    }

    public static boolean isQqSsoSupported(Context context) {
        String version = getQqVersion(context);
        // Requires QQ 4.1 or later; an absent client gives a null version and false.
        return !AppHelpers.isEmpty(version) && compareVersion(version, "4.1") >= 0;
    }

    private static String getQqVersion(Context context) {
        try {
            // Only the com.tencent.mobileqq package is checked, even for shares meant for QZone.
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return pkgInfo == null ? null : pkgInfo.versionName;
        } catch (Exception e) {
        }
        return null;
    }

    public static boolean handleShareResult(int requestCode, int resultCode, Intent data, ShareCallback callback) {
        return handleShareResult(requestCode, resultCode, data, callback, false);
    }

    /**
     * Returns true when the result belongs to the latest share: the code lies in 5656..6656,
     * equals the last issued code, and the share kind matches. A cancel calls onCancel, and OK
     * with data reports success or error by key_error_code. Other result codes, or OK without
     * data, are claimed without any callback.
     */
    public static boolean handleShareResult(int requestCode, int resultCode, Intent data, ShareCallback callback, boolean isSharePhone) {
        boolean handled = false;
        if (requestCode >= 5656 && requestCode <= 6656 && requestCode == QqShareHelper.requestCode && isSharePhone == pendingShare) {
            handled = true;
            if (resultCode == Activity.RESULT_CANCELED) {
                if (callback != null) {
                    callback.onCancel();
                }
            } else if (resultCode == Activity.RESULT_OK && data != null) {
                int error = data.getIntExtra("key_error_code", 0);
                if (error == 0) {
                    String response = data.getStringExtra("key_response");
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    String msg = data.getStringExtra("key_error_msg");
                    String detail = data.getStringExtra("key_error_detail");
                    if (callback != null) {
                        callback.onError(error, detail);
                    }
                }
            }
        }
        return handled;
    }

    /**
     * Returns false when QQ is absent, the details URL is empty or rejected by
     * ErrorCodeResolver.isValid, or title, description and image URL are all empty. It also
     * returns false when no activity can handle the URI or starting it throws.
     */
    public static boolean shareToQzone(Context context,
                                       String detailsUrl, String title, String desc, String imgUrl, String localImage, String appName) {
        String version = getQqVersion(context);
        if (AppHelpers.isEmpty(version)) {
            return false;
        }

        if (!AppHelpers.isEmpty(detailsUrl) && !ErrorCodeResolver.isValid(detailsUrl)) {
            detailsUrl = "";
        }

        if ((AppHelpers.isEmpty(title) && AppHelpers.isEmpty(desc) && AppHelpers.isEmpty(imgUrl)) || AppHelpers.isEmpty(detailsUrl)) {
            return false;
        }

        // A title longer than 200 characters keeps its first 200 and gains "...", so up to 203
        // characters are sent. Descriptions are cut at 600 the same way.
        if (!AppHelpers.isEmpty(title) && title.length() > 200) {
            title = title.substring(0, 200) + "...";
        }

        if (!AppHelpers.isEmpty(desc) && desc.length() > 600) {
            desc = desc.substring(0, 600) + "...";
        }

        // Clients older than 4.6.0 share to a QQ friend instead. "4.5.2" compares below "4.6.0" (5
        // < 6) but above "4.5.0" (2 > 0), so it uses req_type 1, while "4.2" uses req_type 0.
        if (compareVersion(version, "4.6.0") < 0) {
            boolean useSharePhotoMode = compareVersion(version, "4.5.0") >= 0;
            return shareToQq(context, detailsUrl, title, desc, imgUrl, localImage, appName, useSharePhotoMode ? 1 : 0);
        }

        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append("mqqapi://share/to_qzone?src_type=app&version=1&file_type=news");
        if (!AppHelpers.isEmpty(imgUrl)) {
            // Each value is Base64-encoded without line wraps from the string's bytes in the
            // platform default charset.
            uriBuilder.append("&image_url=").append(Base64.encodeToString(imgUrl.getBytes(), Base64.NO_WRAP));
        }
        if (!AppHelpers.isEmpty(localImage)) {
            uriBuilder.append("&file_data=").append(Base64.encodeToString(localImage.getBytes(), Base64.NO_WRAP));
        }
        if (!AppHelpers.isEmpty(title)) {
            uriBuilder.append("&title=").append(Base64.encodeToString(title.getBytes(), Base64.NO_WRAP));
        }
        if (!AppHelpers.isEmpty(desc)) {
            uriBuilder.append("&description=").append(Base64.encodeToString(desc.getBytes(), Base64.NO_WRAP));
        }
        uriBuilder.append("&share_id=").append(appId);
        if (!AppHelpers.isEmpty(detailsUrl)) {
            uriBuilder.append("&url=").append(Base64.encodeToString(detailsUrl.getBytes(), Base64.NO_WRAP));
        }
        if (!AppHelpers.isEmpty(appName)) {
            if (appName.length() > 20) {
                appName = appName.substring(0, 20) + "...";
            }
            uriBuilder.append("&app_name=").append(Base64.encodeToString(appName.getBytes(), Base64.NO_WRAP));
        }
        // req_type and cflag are fixed for QZone, and their values are Base64-encoded like the
        // other fields.
        uriBuilder.append("&req_type=" + Base64.encodeToString("1".getBytes(), Base64.NO_WRAP));
        uriBuilder.append("&cflag=" + Base64.encodeToString("0".getBytes(), Base64.NO_WRAP));

        String uri = uriBuilder.toString();
        try {
            Uri uri2 = Uri.parse(uri);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri2);
            boolean available = AppUtils.canHandleIntent(context, intent);
            if (!available) {
                return false;
            }
            // Only an Activity can receive a result, so a request code is issued only then. Other
            // contexts need FLAG_ACTIVITY_NEW_TASK, and their share result is not tracked.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, nextRequestCode(true));
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            return true;
        } catch (Exception e) {
        }

        return false;
    }

    /** The key action of a share to a QQ friend, as the QQ client's agent activity takes it. */
    public static String getShareAction() {
        return "action_share_qq";
    }

    public static boolean isQqShareSupported(Context context) {
        return isQqSsoSupported(context);
    }

    public static boolean shareToQq(Context context, String detailsUrl, String title, String desc, String imgUrl, String file, String appName) {
        return shareToQq(context, detailsUrl, title, desc, imgUrl, file, appName, 1);
    }

    /**
     * type becomes req_type: the public overload always passes 1, and shareToQzone passes 0 or 1.
     * An invalid image URL is dropped without blocking the share, while an invalid details URL
     * still makes the call return false.
     */
    private static boolean shareToQq(Context context, String detailsUrl, String title, String desc, String imgUrl, String file, String appName, int type) {
        if (!AppHelpers.isEmpty(imgUrl) && !ErrorCodeResolver.isValid(imgUrl)) {
            imgUrl = "";
        }

        if (!AppHelpers.isEmpty(detailsUrl) && !ErrorCodeResolver.isValid(detailsUrl)) {
            detailsUrl = "";
        }

        if ((AppHelpers.isEmpty(title) && AppHelpers.isEmpty(desc) && AppHelpers.isEmpty(imgUrl)) || AppHelpers.isEmpty(detailsUrl)) {
            return false;
        }

        // Friend shares use tighter limits: 40 characters of title and 80 of description, plus
        // "..." when cut.
        if (!AppHelpers.isEmpty(title) && title.length() > 40) {
            title = title.substring(0, 40) + "...";
        }

        if (!AppHelpers.isEmpty(desc) && desc.length() > 80) {
            desc = desc.substring(0, 80) + "...";
        }

        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append("mqqapi://share/to_fri?src_type=app&version=1&file_type=news");
        if (!AppHelpers.isEmpty(imgUrl)) {
            uriBuilder.append("&image_url=").append(Base64.encodeToString(imgUrl.getBytes(), Base64.NO_WRAP));
        }
        if (!AppHelpers.isEmpty(file)) {
            uriBuilder.append("&file_data=").append(Base64.encodeToString(file.getBytes(), Base64.NO_WRAP));
        }
        if (!AppHelpers.isEmpty(title)) {
            uriBuilder.append("&title=").append(Base64.encodeToString(title.getBytes(), Base64.NO_WRAP));
        }
        if (!AppHelpers.isEmpty(desc)) {
            uriBuilder.append("&description=").append(Base64.encodeToString(desc.getBytes(), Base64.NO_WRAP));
        }
        uriBuilder.append("&share_id=").append(appId);
        if (!AppHelpers.isEmpty(detailsUrl)) {
            uriBuilder.append("&url=").append(Base64.encodeToString(detailsUrl.getBytes(), Base64.NO_WRAP));
        }
        if (!AppHelpers.isEmpty(appName)) {
            if (appName.length() > 20) {
                appName = appName.substring(0, 20) + "...";
            }
            uriBuilder.append("&app_name=").append(Base64.encodeToString(appName.getBytes(), Base64.NO_WRAP));
        }
        uriBuilder.append("&req_type=" + Base64.encodeToString(String.valueOf(type).getBytes(), Base64.NO_WRAP));

        String uri = uriBuilder.toString();
        Bundle params = new Bundle();
        // The full URI is also kept in the params bundle under scheme.
        params.putString("scheme", uri);
        return shareToQqInternal(context, uri, params);
    }

    private static boolean shareToQqInternal(Context context, String scheme, Bundle partialParams) {
        // Copies partialParams so the caller's bundle is left unchanged, then adds the app id and
        // fixed platform keys.
        Bundle bundle = new Bundle(partialParams);
        bundle.putString("appid", appId);
        bundle.putString("platform", "androidqz");
        bundle.putString("pf", "openmobile_android");

        try {
            Uri uri = Uri.parse(scheme);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // nextRequestCode runs here, before the start below. The static requestCode it sets is
            // therefore the same value passed to startActivityForResult and stored as
            // key_request_code. It advances even when nothing resolves the intent.
            intent.putExtra("key_request_code", nextRequestCode(false));
            // A null from resolveActivity means no installed app handles the mqqapi URI.
            intent = context.getPackageManager().resolveActivity(intent, 0) == null ? null : intent;
            if (intent != null) {
                intent.putExtra("key_action", "action_share_qq");
                intent.putExtra("key_params", bundle);
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
            // Returns false when nothing resolved the intent and no activity was started.
            return intent != null;
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Compares dot-separated numeric parts in order; if all shared parts tie, the version with
     * more parts is greater. "4.1.2" against "4.1" gives +1, and "4.0" against "4.1" gives -1. A
     * null current version gives -1. If a compared part is not a number, it falls back to plain
     * string comparison.
     */
    private static int compareVersion(String curVersion, String expectVersion) {
        if (curVersion == null) {
            return -1;
        }

        String[] curPart = curVersion.split("\\.");
        String[] expectPart = expectVersion.split("\\.");

        try {
            for (int i = 0; i < curPart.length && i < expectPart.length; ++i) {
                int cur = Integer.parseInt(curPart[i]);
                int expect = Integer.parseInt(expectPart[i]);
                if (cur < expect) {
                    return -1;
                } else if (cur > expect) {
                    return +1;
                }
            }
            if (curPart.length > expectPart.length) return +1;
            if (curPart.length < expectPart.length) return -1;
            return 0;
        } catch (NumberFormatException e) {
        }

        return curVersion.compareTo(expectVersion);
    }

    public static final class AuthorizeHolder {
        public AuthorizeActivity activity;

        public AuthorizeHolder(AuthorizeActivity activity) {
            this.activity = activity;
        }

        /**
         * Restarts authorization on the held activity unless it is destroyed; every failed or
         * incomplete login reply ends here.
         */
        public final void cancel() {
            if (!activity.isDestroyed()) {
                activity.startAuthorize();
            }
        }
    }

    /**
     * Receives the outcome of a share matched by handleShareResult; onError gets key_error_code
     * and the detail string.
     */
    public interface ShareCallback {
        void onSuccess();

        void onError(int code, String detail);

        void onCancel();
    }
}
