/*
 * Shares a local image file to a WeChat chat or to the moments timeline through the WeChat open
 * SDK, from a single process-wide instance that holds the application context. shareImage first
 * logs an analytics event, then creates the SDK client from the configured app id if there is
 * none, checks that WeChat is installed, and calls ensureRegistered. It then checks the file,
 * builds a thumbnail of at most about 32 KB of pixels and sends the request. ensureRegistered and
 * shareImage share the wxApi client. On a failed registration, ensureRegistered logs a diagnostic
 * event with the app id, the registration result, the signature hash and WeChat's own signature
 * check.
 */
package com.ss.android.article.base.feature.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.event.EventLogger;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

import org.json.JSONObject;

/**
 * Share weixin related logic.
 */
public final class WeixinShare {
    public static AppHelpers appLinkNavigation;

    /**
     * Guards the lazy creation of instance in getInstance.
     */
    private final static Object lock = new Object();
    private static WeixinShare instance;

    /**
     * ensureRegistered reuses the current client only while this is non-zero and less than 30
     * minutes old.
     */
    private long lastCheckTime = 0L;

    /**
     * SDK client shared by shareImage and ensureRegistered; set back to null whenever creation or
     * registration fails.
     */
    private IWXAPI wxApi = null;
    private Context appContext = null;
    private AppData appSettings = AppData.getInstance();
    /**
     * Loaded by reflection in loadWxApiClass; stays null if the lookup fails, so the lookup is
     * tried again on the next call.
     */
    private static Class<?> wxApiImplClass = null;

    // limit 32kb
    private int THUMB_SIZE = 32 * 1024;

    /**
     * Private constructor.
     */
    private WeixinShare(Context ctx) {
        super();

        // Keeping the application context rather than the caller's means the singleton never holds
        // on to an Activity.
        appContext = ctx.getApplicationContext();
    }

    /**
     * Get instance.
     */
    public static WeixinShare getInstance(Context ctx) {
        // Only the first caller's context is used; contexts passed by later calls are ignored.
        synchronized (lock) {
            if (null == instance) {
                instance = new WeixinShare(ctx);
            }
        }
        return instance;
    }

    // -----------------------------------------------------------------
    // Public.
    // -----------------------------------------------------------------

    /**
     * Get share events name.
     */
    public static String getEventName(int share_to) {
        // Example: 0 gives "share_weixin", while 1, -1 or any other value gives
        // "share_weixin_moments".
        if (share_to == 0) {
            return "share_weixin";
        } else {
            return "share_weixin_moments";
        }
    }

    /**
     * Share image from the path.
     * 
     * @param path image file
     * @param shareTo 0 shares to a chat session, anything else to the moments timeline
     */
    public final void shareImage(String path, int shareTo) {
        // The event is logged before any check, so it is counted even when the share stops early
        // below.
        Bundle analytics = new Bundle();
        analytics.putString("share_platform", shareTo == 0 ? "weixin" : "weixin_moments");
        AppHelpers.onEventBundle("share_photo", analytics);
        if (appContext == null)
            return;

        WXMediaMessage msg;
        Bitmap bmp, bmpScaled;
        SendMessageToWX.Req req;
        double ratio;

        boolean installed;
        // An existing client is asked directly; otherwise one is built from the configured app id,
        // and an empty id counts as not installed.
        if (wxApi != null) {
            installed = wxApi.isWXAppInstalled();
        } else {
            String wxid = appSettings.wechatAppId;
            if (!AppHelpers.isEmpty(wxid)) {
                wxApi = WXAPIFactory.createWXAPI(appContext, wxid, true);
                installed = wxApi.isWXAppInstalled();
            } else {
                installed = false;
            }
        }
        if (!installed) {
            DimensUtils.showToastWithIcon(appContext, R.drawable.close_popup_textpage, R.string.toast_weixin_not_install);
            return;
        }
        // May replace wxApi with a freshly registered client or set it to null.
        if (!ensureRegistered()) {
            DimensUtils.showToastWithIcon(appContext, R.drawable.close_popup_textpage, R.string.toast_weixin_not_available);
            return;
        }
        if (TextUtils.isEmpty(path) || wxApi == null || appSettings == null) {
            return;
        }
        if (!((new File(path)).exists())) {
            Toast.makeText(appContext, "图片不存在", Toast.LENGTH_LONG).show();
            return;
        }
        // WeChat reads the full image from the path; the bitmap decoded below only feeds the
        // thumbnail.
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(path);

        msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // decodeFile returns null for a file that exists but is not a decodable image, so such a
        // file is not shared.
        bmp = BitmapFactory.decodeFile(path);
        if (bmp == null) {
            return;
        }
        // getByteCount is width × height × bytes per pixel, so dividing each side by the square
        // root of the excess brings the total near THUMB_SIZE. Example: a 1000×1000 ARGB_8888
        // image is 4,000,000 bytes, ratio ≈ 11.05, giving 90×90 = 32,400 bytes.
        int len = bmp.getByteCount();
        if (len > THUMB_SIZE) {
            ratio = Math.sqrt((double) len / THUMB_SIZE);
            bmpScaled = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() / ratio),
                    (int) (bmp.getHeight() / ratio), true);
        } else {
            bmpScaled = bmp;
        }
        msg.setThumbImage(bmpScaled);
        bmp.recycle();
        req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Same rule as getEventName: 0 goes to a chat session, any other value to the timeline.
        req.scene = (shareTo == 0) ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * Check share weixin event and make sure weixin api is available.
     * 
     * @return true means success.
     */
    public final boolean ensureRegistered() {

        boolean result;
        String wxid;
        boolean reg_result;

        result = false;
        reg_result = false;

        if (wxApi != null && lastCheckTime != 0L
                && System.currentTimeMillis() - lastCheckTime < 1000 * 60 * 30) {
            lastCheckTime = System.currentTimeMillis();
            result = true;
        }
        if (!result) {
            wxid = appSettings.wechatAppId;
            if (!AppHelpers.isEmpty(wxid)) {
                System.currentTimeMillis();
                reg_result = false;
                // A thrown error or a false result from registerApp leaves wxApi null, so the
                // method reports failure.
                try {
                    wxApi = WXAPIFactory.createWXAPI(appContext, wxid, true);
                    reg_result = wxApi.registerApp(wxid);
                } catch (Throwable e) {
                    e.printStackTrace();
                    wxApi = null;
                }

                if (!reg_result) {
                    wxApi = null;
                }

                System.currentTimeMillis();

            }
            // With an empty app id the client is left as it was, so an earlier client still counts
            // as success.
            result = (wxApi != null);
            if (!result) {
                sendIgnorableEventSignHash(reg_result, wxid);
            }
        }
        return result;
    }

    /**
     * Synchronized so concurrent callers resolve the class once; a failed lookup is ignored and
     * leaves the field null.
     */
    private static synchronized void loadWxApiClass() {
        if (wxApiImplClass == null) {
            try {
                wxApiImplClass = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm");
            } catch (Throwable e) {
                // do nothing
            }
        }
    }

    // -----------------------------------------------------------------
    // Private.
    // -----------------------------------------------------------------

    private void sendIgnorableEventSignHash(boolean reg_result, String wxid) {
        String result = "";
        String sign_hash = AppLog.getSignatureHash(appContext);
        loadWxApiClass();
        if (wxApiImplClass == null) {
            result = "cannot get WXApiImplComm class";
        } else {
            String package_name = "com.tencent.mm";
            Object valid = null;
            try {
                // Asks WeChat's SDK class to validate the signature for the WeChat package; any
                // exception leaves valid null, which is reported as a non-boolean result.
                valid = AppHelpers.invokeMethod(wxApiImplClass,
                            "validateAppSignatureForPackage", new Class[] {Context.class,
                                    String.class, Boolean.TYPE}, new Object[] {appContext,
                                    package_name, Boolean.TRUE}, new Object[] {});
            } catch (Exception ignored) {
            }
            if (valid instanceof Boolean) {
                if ((Boolean) valid) {
                    result = "validateAppSignature success";
                } else {
                    result = "validateAppSignature failure";
                }
            } else {
                result = "validateAppSignatureForPackage doesnot return boolean type";
            }
        }
        // A missing hash is replaced by a marker text so the event field is never null.
        if (sign_hash == null) {
            sign_hash = "failed_to_get_signature_hash";
        } else {
            sign_hash = "signature_hash " + sign_hash;
        }
        JSONObject p = new JSONObject();
        // A failed put is only printed; the event is still sent with whatever fields were added.
        try {
            p.put("validateAppSignatureResult", result);
            p.put("registerResult", reg_result);
            p.put("signatureHash", sign_hash);
            p.put("wxAppId", wxid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        EventLogger.onEvent(appContext, "weixin_share", "wei_share_check", 0, 0, p);
    }

}
