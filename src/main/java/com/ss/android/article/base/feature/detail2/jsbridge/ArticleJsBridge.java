/*
 * Extends the share bridge with the handlers an article detail page needs, turning the page's URI
 * events and JavaScript calls into listener callbacks. handleUri consumes the domReady host and
 * passes every other host on to super. invokeMethod switches on the message's function name and
 * falls back to super for names it does not know. Listeners are registered through setImageLoader,
 * and each dispatch checks for null, so events that arrive before registration are dropped. A
 * comment counter and callback id pair a comment message with a later sendCommentResult, and share
 * data accepted by systemShare is kept for getMethodList.
 */
package com.ss.android.article.base.feature.detail2.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.action.EventReporter;
import com.ss.android.account.model.BaseUser;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.cache.ArticleCache;
import com.ss.android.article.common.share.entry.EntryItem;
import com.ss.android.newmedia.jsbridge.JsBridge.JsMessage;
import com.ss.android.newmedia.jsbridge.JsBridge.ShareInfo;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ArticleJsBridge extends com.ss.android.article.base.feature.app.share.ArticleJsBridge {

    /**
     * Callbacks every registered listener gets: onWebViewAttached when the page reports domReady,
     * and onCommentSubmitted for each comment message.
     */
    public interface WebEventListener {

        void onWebViewAttached(WebView webView);

        void onCommentSubmitted(String name, String content, long commentId, int index);

    }

    /**
     * Adds the video and layout events that invokeMethod dispatches; only listeners that implement
     * this interface receive them.
     */
    public interface VideoListener extends WebEventListener {

        void onTitleBarPgcChanged(boolean inPgc);

        void onContentHeightChanged(int height);

        void onPlayNativeVideo(String vid, int type, int playerX, int playerY, int if_fullscreen, String
                captureCallback);

        void onPlayVideo(String str, int playerX, int playerY, String captureCallback);

        void onSeriesLinkPosition(int linkPos);

    }

    /**
     * Supplies an empty onSeriesLinkPosition so subclasses need not handle it; the other
     * VideoListener methods stay abstract.
     */
    public static abstract class GalleryListenerAdapter implements VideoListener {

        @Override
        public void onSeriesLinkPosition(int linkPos) {
        }

    }

    /**
     * Slide gallery events. onPageIndexChanged gets 0 for the first slide, 1 for a later slide, 2
     * when adImageShow arrives and 3 when relatedShow arrives, as set in invokeMethod.
     */
    public interface GalleryListener extends WebEventListener {

        void onPageIndexChanged(int newIndex);

        void onSlideShowChanged(int pageCount, int curIndex, int imageHeight);

        void onZoomChanged(boolean isZoomIn);

        void onDownloadImage(String imageUrl);

        void onToggleBars();

        void onRelatedShow();

        void onAdClick();

        void onAdLoadFinished();
    }

    private WebEventListener webListener;
    /**
     * Set only when the registered listener implements VideoListener. Like galleryListener below,
     * it keeps its earlier value if a later listener lacks the interface, while webListener always
     * takes the latest listener.
     */
    private VideoListener videoListener;
    private GalleryListener galleryListener;

    /**
     * Counts comment messages since construction, so the first comment gets 1; sendCommentResult
     * answers only the latest one.
     */
    private int commentIndex = 0;

    /**
     * Callback id of the latest comment message; each new comment replaces it, and nothing clears
     * it.
     */
    private String commentCallbackId = null;

    /**
     * Last share data accepted by sendToJs; a rejected payload leaves the previous value in place.
     */
    private ShareInfo shareInfo = null;

    public ArticleJsBridge(AppData appData, Context context) {
        super(appData, context);
    }

    /**
     * A listener that implements both sub-interfaces fills both slots, and the same object is also
     * kept as webListener.
     */
    public final void setImageLoader(WebEventListener listener) {
        if (listener instanceof VideoListener) {
            this.videoListener = (VideoListener) listener;
        }
        if (listener instanceof GalleryListener) {
            this.galleryListener = (GalleryListener) listener;
        }
        this.webListener = listener;
    }

    /**
     * Dispatches on the URI host; a null URI or an empty host is dropped before super sees it.
     */
    @Override
    public final void handleUri(Uri uri) {
        if (uri == null) {
            return;
        }
        String domain = uri.getHost();
        if (AppHelpers.isEmpty(domain)) {
            return;
        }
        // log_event is only looked at here: after notifying the gallery when the query names both
        // slide_detail and related_show, it still falls through to super.handleUri.
        if ("log_event".equals(domain)) {
            String query = uri.getQuery();
            if (query.contains("slide_detail") && query.contains("related_show")) {
                if (this.galleryListener != null) {
                    this.galleryListener.onRelatedShow();
                }
            }
        }
        // domReady is consumed here and hands the bridge's current web view to the listener.
        if ("domReady".equals(domain)) {
            if (this.webListener != null) {
                this.webListener.onWebViewAttached(getWebView());
            }
            return;
        }
        super.handleUri(uri);
    }

    /**
     * Answers true for every context, whatever the argument.
     */
    @Override
    public final boolean isBrowserContext(Context context) {
        return true;
    }

    @Override
    public final boolean invokeMethod(JsMessage message, JSONObject returnVal) throws Exception {
        boolean callbackNow = false;
        // A null or empty function name becomes an empty string, which matches no case and goes to
        // super.
        String funcName = TextUtils.isEmpty(message.func) ? "" : message.func;
        switch(funcName) {
            case "showTitleBarPgcLayout":
                if (this.videoListener != null) {
                    // Missing params mean the layout is hidden.
                    boolean show = message.params != null && message.params.optBoolean("show");
                    this.videoListener.onTitleBarPgcChanged(show);
                }
                callbackNow = true;
                break;
            case "webviewContentResize":
                if (this.videoListener != null) {
                    this.videoListener.onContentHeightChanged(message.params.optInt("height"));
                }
                callbackNow = true;
                break;
            case "onGetSeriesLinkPosition":
                if (this.videoListener != null) {
                    this.videoListener.onSeriesLinkPosition(message.params.optInt("value"));
                }
                callbackNow = true;
                break;
            // Reads the video id, sp, the third and fourth entries of frame as the player
            // position, and status. For example, frame [0, 0, 320, 180] gives playerX 320 and
            // playerY 180. If frame is absent, the exception is swallowed: position and status
            // stay at 0, vid and sp keep what was read, and the listener is still called.
            case "playNativeVideo":
                JSONObject params = message.params;
                String callbackId = message.callbackId;
                if(params != null) {
                    String videoId = "";
                    int sp = 0;
                    int playerX = 0;
                    int playerY = 0;
                    int if_fullscreen = 0;
                    try {
                        videoId = params.optString("vid");
                        sp = params.optInt("sp");
                        JSONArray frame = params.optJSONArray("frame");
                        playerX = frame.optInt(2);
                        playerY = frame.optInt(3);
                        if_fullscreen = params.optInt("status");
                    } catch (Exception ex) {
                    }
                    if (this.videoListener != null) {
                        this.videoListener.onPlayNativeVideo(videoId, sp, playerX, playerY, if_fullscreen, callbackId);
                    }
                }
                // This case and the other gallery, video and comment cases below leave callbackNow
                // false; only the title bar, resize, series position, systemShare and monitor
                // cases return true.
                break;
            case "slideShow":
                params = message.params;
                if (params != null) {
                    String imageurl = params.optString("image_url");
                    int index = params.optInt("cur_index");
                    // Any positive cur_index maps to page 1, zero maps to page 0, and a negative
                    // index sends no page change. onSlideShowChanged still gets the raw index. For
                    // cur_index 4 with all_pic 9, the gallery first hears page 1 and then (9, 4,
                    // text_offset_top).
                    if (index > 0) {
                        this.notifyGalleryIndex(1);
                    } else if (index == 0) {
                        this.notifyGalleryIndex(0);
                    }
                    int total = params.optInt("all_pic");
                    int imageHeight = params.optInt("text_offset_top");
                    if (this.galleryListener != null) {
                        this.galleryListener.onSlideShowChanged(total, index, imageHeight);
                    }
                }
                break;
            case "zoomStatus":
                params = message.params;
                if (params != null && this.galleryListener != null) {
                    // Only the exact value zoomIn reports true; any other or missing value reports
                    // false.
                    this.galleryListener.onZoomChanged("zoomIn".equals(params.optString("value")));
                }
                break;
            case "relatedShow":
                this.notifyGalleryIndex(3);
                break;
            case "adImageShow":
                this.notifyGalleryIndex(2);
                break;
            case "adImageLoadFinish":
                if (this.galleryListener != null) {
                    this.galleryListener.onAdLoadFinished();
                }
                break;
            case "adImageClick":
                if (this.galleryListener != null) {
                    this.galleryListener.onAdClick();
                }
                break;
            case "toggleGalleryBars":
                if (this.galleryListener != null) {
                    this.galleryListener.onToggleBars();
                }
                break;
            case "slideDownload":
                if (message.params != null) {
                    String imageUrl = message.params.optString("image_url");
                    if (!AppHelpers.isEmpty(imageUrl)) {
                        // The download is forwarded only while the bridge's context reference
                        // still resolves.
                        Context context = this.contextRef != null ? this.contextRef.get() : null;
                        if (context != null) {
                            if (!AppHelpers.isEmpty(imageUrl) && this.galleryListener != null) {
                                this.galleryListener.onDownloadImage(imageUrl);
                            }
                        }
                    }
                }
                break;
            case "playVideo":
                params = message.params;
                callbackId = message.callbackId;
                if(params != null) {
                    String url = "";
                    int playerX = 0;
                    int playerY = 0;
                    // Uses the same frame handling as playNativeVideo: a missing frame keeps the
                    // url already read and leaves the position at 0.
                    try {
                        url = params.optString("url");
                        JSONArray frame = params.optJSONArray("frame");
                        playerX = frame.optInt(2);
                        playerY = frame.optInt(3);
                    } catch (Exception ex) {
                    }
                    if (this.videoListener != null) {
                        this.videoListener.onPlayVideo(url, playerX, playerY, callbackId);
                    }
                }
                break;
            case "comment":
                params = message.params;
                // The counter advances and the callback id is replaced before parsing, so even a
                // malformed comment becomes the latest one. With null params, the first optString
                // throws and the exception is swallowed, so the listener gets a null name and text
                // with id 0.
                ++this.commentIndex;
                this.commentCallbackId = message.callbackId;
                long commentId = 0;
                String userName = null;
                String content = null;
                try {
                    userName = params.optString("user_name");
                    content = params.optString("text");
                    commentId = parseLongField(params, "comment_id");
                } catch (Exception ignore) {
                }

                if (this.webListener != null) {
                    this.webListener.onCommentSubmitted(userName, content, commentId, this.commentIndex);
                }
                break;
            case "systemShare":
                // code is 1 when the payload was stored for a later getMethodList call, and 0
                // otherwise; returnVal carries it back.
                boolean share = this.sendToJs(message.params);
                returnVal.put("code", share ? 1 : 0);
                callbackNow = true;
                break;
            case "monitor":
                JSONObject jsonObject = message.params;
                if (jsonObject != null) {
                    String eventName = jsonObject.optString("service");
                    // The status field is reported as the count category; an empty or missing
                    // service name skips reporting.
                    int category = jsonObject.optInt("status");
                    JSONObject extra = jsonObject.optJSONObject("extra");
                    if (!TextUtils.isEmpty(eventName)) {
                        EventReporter.reportCountEvent(eventName, category, extra);
                    }

                }
                callbackNow = true;
                break;
            case "monitor_performance":
                jsonObject = message.params;
                if (jsonObject != null) {
                    try {
                        String service = jsonObject.optString("service");
                        long value = jsonObject.optLong("value");
                        // When extra is missing, extras is null and its put throws, so the
                        // exception handler skips reporting for that message.
                        JSONObject metric = new JSONObject();
                        metric.put("value", value);
                        JSONObject extras = jsonObject.optJSONObject("extra");
                        extras.put("duration", value);
                        // metric carries the value, so this branch reports whenever a service is
                        // named.
                        if (!TextUtils.isEmpty(service) && metric.has("value")) {
                            EventReporter.reportEventWithExtras(service, metric, extras);
                        }
                    } catch (Exception e) {
                    }

                }
                callbackNow = true;
                break;
            default:
                // For names not handled here, the result is whatever super decides.
                callbackNow = super.invokeMethod(message, returnVal);
                break;
        }

        return callbackNow;
    }

    /**
     * Appends three names to the list that super fills.
     */
    @Override
    public final void addPublicMethods(List<String> methods) {
        super.addPublicMethods(methods);
        methods.add("comment");
        methods.add("playVideo");
        methods.add("zoomStatus");
    }

    @Override
    public final void addProtectedMethods(List<String> methods) {
        // systemShare is added to the protected list rather than the public one.
        super.addProtectedMethods(methods);
        methods.add("systemShare");
    }

    /**
     * Runs after a follow or unfollow finishes; a null user or one without a positive id is
     * ignored.
     */
    @Override
    public final void onRelationChanged(int errCode, int cmd, BaseUser user) {
        if (user == null || user.mUserId <= 0) {
            return;
        }
        // Removes only the first pending subscription for this user, even when that entry has no
        // callback id. errCode 0 or 1009 reports code 1, and any other value reports 0.
        for (Iterator iterator = this.pendingSubscribes.iterator(); iterator.hasNext();) {
            Pair<Long, String> pending = (Pair) iterator.next();
            if (pending.first.longValue() == user.mUserId) {
                iterator.remove();
                if (!AppHelpers.isEmpty(pending.second)) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("code", (errCode == 0) || (errCode == 1009) ? 1 : 0);
                        json.put("id", user.mUserId);
                        sendCallback(pending.second, json);
                    } catch (Exception e) {
                    }
                }
                break;
            }
        }
        // On those same codes, the page is told the new follow state for the user and, when the
        // media id is positive, for the media as well.
        if ((errCode == 0) || (errCode == 1009)) {
            sendPageStateChange("user_action", user.mUserId, user.isFollowing() ? 1 : 0);
            if (user.mMediaId > 0) {
                sendPageStateChange("pgc_action", user.mMediaId, user.isFollowing() ? 1 : 0);
                // Copies the media id and follow state into finals so the background thread never
                // reads user. The thread updates the cached entry only while the context reference
                // still resolves.
                final long mediaId = user.mMediaId;
                final boolean following = user.isFollowing();
                final Thread thread = new Thread(new Runnable() {
                    public final void run() {
                        try {
                            if ((ArticleJsBridge.this.contextRef != null) && (ArticleJsBridge.this.contextRef.get() != null)) {
                                ArticleCache.getInstance(ArticleJsBridge.this.contextRef.get())
                                        .setEntrySubscribed(EntryItem.obtain(mediaId), following);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                thread.start();
            }
            user.isFollowing();
        }
    }

    /**
     * Page indexes are sent only when a gallery listener is registered.
     */
    private void notifyGalleryIndex(int index) {
        if (this.galleryListener != null) {
            this.galleryListener.onPageIndexChanged(index);
        }
    }

    /**
     * Answers the stored comment callback only for the latest comment, and only with a positive
     * id. After two comment messages commentIndex is 2, so sendCommentResult(1, 55) is dropped,
     * while sendCommentResult(2, 55) sends code 1 and comment_id 55.
     */
    public final void sendCommentResult(int index, long commentId) {
        if ((index > 0) && (index == this.commentIndex) && (commentId > 0) && !AppHelpers.isEmpty(this.commentCallbackId)) {
            try {
                JSONObject json = new JSONObject();
                json.put("code", 1);
                json.put("comment_id", commentId);
                sendCallback(this.commentCallbackId, json);
            } catch (Exception e) {
            }
        }
    }

    /**
     * shareInfo is set only by sendToJs, which demands a platform and a url, so a share runs only
     * when the stored platform equals the requested one. The result then comes from shareTo;
     * otherwise it is false. The stored data is not cleared after use.
     */
    public final boolean getMethodList(String platform) {
        if (this.shareInfo != null) {
            ShareInfo share = shareInfo;
            if (AppHelpers.isEmpty(share.platform) || share.platform.equals(platform)) {
                return shareTo(platform, share);
            }
        }
        return false;
    }

    /**
     * A null payload or any parse exception yields false and keeps the earlier shareInfo; only a
     * payload with both a platform and a url replaces it.
     */
    private boolean sendToJs(JSONObject jsonObject) {
        if (jsonObject != null) {
            ShareInfo shareInfo = new ShareInfo();
            try {
                shareInfo.parse(jsonObject);

                // 如果没有平台或者地址为空，拒绝分享
                if (AppHelpers.isEmpty(shareInfo.platform)
                        || AppHelpers.isEmpty(shareInfo.url)) {
                    return false;
                }
                this.shareInfo = shareInfo;
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

}
