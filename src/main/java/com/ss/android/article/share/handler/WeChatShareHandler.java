/*
 * Process-wide singleton that sends BaseShareContent to WeChat through IWXAPI, either to a chat
 * session or to the timeline. getInstance creates the instance once under a lock and overwrites
 * timelineOnly on every call, and setScene picks the scene. share first calls isAvailable, which
 * creates and registers wxApi with the configured app id, then builds a WXMediaMessage with a web
 * page or app-extend object, a thumbnail, a title and a description, and sends it. Because wxApi,
 * sendScene and timelineOnly live on the shared instance, getInstance and setScene should be
 * called right before share, as ShareBuilder does. A failed registration logs diagnostic details,
 * including a reflective signature check.
 */
package com.ss.android.article.share.handler;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.common.share.tracking.ShareContent;
import com.ss.android.article.share.R;
import com.ss.android.article.share.config.ShareConfig;
import com.ss.android.article.share.core.ShareHandler;
import com.ss.android.article.share.entity.BaseShareContent;
import com.ss.android.article.share.entity.ShareAction;
import com.ss.android.article.share.entity.WeChatShareContent;
import com.ss.android.common.app.BaseApplication;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.event.EventLogger;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WechatShareHandler.
 */

public final class WeChatShareHandler extends ShareHandler {
    private static final Object instanceLock = new Object();

    private static WeChatShareHandler instance;
    /**
     * Limits handed to AppHelpers.truncate for the message title and description.
     */
    private static int titleMaxLength = 500;
    private static int textMaxLength = 1000;

    /**
     * Created and registered in isAvailable; set back to null when registration fails or throws.
     */
    private IWXAPI wxApi;
    /**
     * Application context kept for the singleton's lifetime, so it holds no activity.
     */
    private Context appContext;

    /**
     * Looked up by name in loadWxApiClass and reused once found.
     */
    private static Class<?> wxApiImplClass;     // class of WXApiImplComm
    private int sendScene; // weixin  share style
    private long lastCheckTime = 0;
    /**
     * Set by getInstance; with the session scene and a non-empty extra string, share sends an
     * app-extend object instead of a web page.
     */
    private boolean timelineOnly = false;

    /**
     * When false and the scene is not a session, the description is also used as the title.
     */
    public boolean preferTitle = true;

    private WeChatShareHandler(Context context) {
        // A BaseApplication context with a different package name takes the place of the given
        // context.
        appContext = context.getApplicationContext();
        if (BaseApplication.getAppContext() != null
                && !TextUtils.equals(context.getPackageName(),
                BaseApplication.getAppContext().getPackageName())) {
            appContext = BaseApplication.getAppContext();
        }
    }

    /**
     * get WechatShareHandler instance.
     */
    public static WeChatShareHandler getInstance(Context context, boolean timelineWX) {
        // The lock guards only creation, so the context argument matters only on the first call;
        // the flag assignment after it applies to every caller.
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new WeChatShareHandler(context);
            }
        }
        instance.timelineOnly = timelineWX;
        return instance;
    }

    public static void warmUp() {
    }

    /**
     * set current share style.
     * @param tineline true, share to tineline. false, share to friend
     */
    public final void setScene(boolean tineline) {
        // Every later share on the singleton uses this scene until the next call.
        this.sendScene = tineline ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
    }

    public static ShareContent glideHelper;

    @Override
    public final boolean share(BaseShareContent content) {
        boolean success = false;
        if (this.appContext == null) {
            return success;
        }

        // isAvailable must run before the wxApi check below, since it is what creates wxApi. The
        // toast text depends on ShareConfig.isConfigured.
        if (!isAvailable()) {
            DimensUtils.showIconToast(this.appContext, R.drawable.close_popup_textpage,
                    ShareConfig.isConfigured() ? R.string.toast_weixin_not_install
                            : R.string.toast_weixin_not_work);
            success = false;
        } else if (content != null && this.wxApi != null) {
            try {
                WXAppExtendObject extendObject = null;
                WXWebpageObject webpageObject = null;
                WXMediaMessage mediaMessage = new WXMediaMessage();

                WeChatShareContent shareContent = new WeChatShareContent(content);
                // A session share sends the extra string as an app-extend object only when
                // timelineOnly is set and the string is non-empty; all other cases, including the
                // timeline, send a web page pointing at the target URL.
                if (this.sendScene == SendMessageToWX.Req.WXSceneSession) {  // send to friend
                    if (this.timelineOnly && !TextUtils.isEmpty(shareContent.content.getExtraString())) {
                        extendObject = new WXAppExtendObject();
                        extendObject.extInfo = shareContent.content.getExtraString();
                    } else {
                        webpageObject = new WXWebpageObject();
                        webpageObject.webpageUrl = shareContent.content.getTargetUrl();
                    }
                } else { // send to timeline
                    webpageObject = new WXWebpageObject();
                    webpageObject.webpageUrl = shareContent.content.getTargetUrl();
                }

                // Without image bytes, the media URL is logged and the share_icon drawable becomes
                // the thumbnail.
                byte[] thumbBytes = shareContent.content.getMedia() != null
                        ? shareContent.content.getMedia().getImageBytes(this.appContext) : null;
                if (thumbBytes == null) {
                    try {
                        EventLogger.logEvent(this.appContext,
                                "ImageUtils", "getCachedImageBytes",
                                0L, 0L, new JSONObject().put("image_url",
                                        shareContent.content.getMedia() != null
                                                ? shareContent.content.getMedia().getUrl() : null));
                    } catch (JSONException ex) {
                        // this never happen
                    }
                    AppHelpers.setThumb(this.appContext, mediaMessage, R.drawable.share_icon);
                } else {
                    mediaMessage.thumbData = thumbBytes;
                }

                // Title and description pass through AppHelpers.truncate with limits 500 and 1000;
                // an empty result then falls back to the app name.
                String title = AppHelpers.truncate(shareContent.content.getTitle(),
                        titleMaxLength);
                String description = AppHelpers.truncate(shareContent.content.getText(),
                        textMaxLength);
                mediaMessage.mediaObject = extendObject != null
                        ? extendObject : webpageObject;

                if (TextUtils.isEmpty(title)) {
                    title = this.appContext.getString(R.string.app_name);
                }
                if (TextUtils.isEmpty(description)) {
                    description = this.appContext.getString(R.string.app_name);
                }

                // 默认情况直接使用title
                if (!this.preferTitle && this.sendScene != SendMessageToWX.Req.WXSceneSession) {
                    title = description;
                }
                mediaMessage.title = title;
                mediaMessage.description = description;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as the transaction id.
                req.transaction =  String.valueOf(System.currentTimeMillis());
                req.scene = this.sendScene;
                req.message = mediaMessage;
                this.wxApi.sendReq(req);
                success = true;
            } catch (IOException e) {
                new StringBuilder("get message execption").append(e.toString());
                success = false;
            }
        }

        return success;
    }

    /**
     * test if weixin wxApi is registered.
     */
    @Override
    public final boolean isAvailable() {
        // With an existing wxApi and a check less than 30 minutes old (1,800,000 ms), returns true
        // at once and refreshes the check time.
        if (this.wxApi != null) {
            // cache for 30 minutes
            if (this.lastCheckTime != 0
                    && (System.currentTimeMillis() - this.lastCheckTime) < 30 * 60 * 1000L) {
                this.lastCheckTime = System.currentTimeMillis();
                return true;
            }
        }

        // An empty app id skips registration, leaving wxApi as it was.
        String wxAppId = ShareConfig.getAppId(ShareAction.wx);
        boolean lastRegister = false;
        if (!AppHelpers.isEmpty(wxAppId)) {
            long startTime = System.currentTimeMillis();
            lastRegister = false;
            try {
                // registerApp returning false, or any Throwable, leaves wxApi null, so the result
                // below is false.
                this.wxApi = WXAPIFactory.createWXAPI(this.appContext, wxAppId, true);
                lastRegister = this.wxApi.registerApp(wxAppId);
                if (!lastRegister) {
                    this.wxApi = null;
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
                this.wxApi = null;
            }
            long time = System.currentTimeMillis() - startTime;
        }

        // When no registered wxApi exists, collects the signature hash, the reflective validation
        // result, the registration result and the app id into one logged event, then returns
        // false.
        boolean currentRegister = this.wxApi != null;
        if (!currentRegister) {
            // weixin not install
            // check signature
            String signatureHashCode = AppLog.getSignatureHash(this.appContext);

            // check WXApiImplComm init succ
            String validateResultString = null;
            loadWxApiClass();

            // test validateAppSignatureForPackage
            if (wxApiImplClass == null) {
                validateResultString = "cannot get WXApiImplComm class";
            } else {
                Object obj = null;
                try {
                    // Calls validateAppSignatureForPackage reflectively; an exception or a
                    // non-Boolean result is reported as not returning a boolean.
                    obj = AppHelpers.invokeMethod(wxApiImplClass,
                            "validateAppSignatureForPackage",
                            new Class[]{Context.class, String.class, Boolean.TYPE},
                            new Object[]{this.appContext, "com.tencent.mm", true}, new Object[0]);
                } catch (Exception ignored) {
                }
                if (obj instanceof Boolean) {
                    validateResultString = (Boolean) obj
                            ? "validateAppSignature success"
                            : "validateAppSignature failure";
                } else {
                    validateResultString =
                            "validateAppSignatureForPackage doesnot return boolean type";
                }
            }

            // The hash is prefixed, or replaced by a fixed message when unavailable.
            if (signatureHashCode == null) {
                signatureHashCode = "failed_to_get_signature_hash";
            } else {
                signatureHashCode = "signature_hash " + signatureHashCode;
            }
            JSONObject logJsonObject = new JSONObject();
            try {
                logJsonObject.put("validateAppSignatureResult", validateResultString);
                logJsonObject.put("registerResult", lastRegister);
                logJsonObject.put("signatureHash", signatureHashCode);
                logJsonObject.put("wxAppId", wxAppId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            EventLogger.logEvent(this.appContext, "weixin_share", "wei_share_check",
                    0L, 0L, logJsonObject);

        }
        return currentRegister;
    }

    /**
     * Synchronized so only one class lookup runs at a time; a failed lookup leaves the field null
     * and is retried on the next call.
     */
    private static synchronized void loadWxApiClass() {
        if (wxApiImplClass == null) {
            try {
                // if the clz not found, exception will auto thrown.
                wxApiImplClass = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm");
            } catch (Throwable ignored) {
            }
        }
    }
}
