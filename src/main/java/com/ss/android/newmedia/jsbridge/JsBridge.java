package com.ss.android.newmedia.jsbridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.FileTextUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.clipboard.ClipboardUtil;
import com.bytedance.common.utility.collection.ListenerList;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.base.service.ServiceProvider;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.activity.AuthorizeActivity;
import com.ss.android.account.sso.QqShareHelper;
import com.ss.android.account.v2.AccountLoginService;
import com.ss.android.article.share.config.ShareConfig;
import com.ss.android.common.AppInfoProvider;
import com.ss.android.common.ad.AdEventLogger;
import com.ss.android.common.app.permission.PermissionsResultAction;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.download.DownloadManager;
import com.ss.android.common.download.DownloadListener;
import com.ss.android.common.download.DownloadStatus2;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.AppUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.common.util.WebViewLoader;
import com.ss.android.http.legacy.HttpParam;
import com.ss.android.image.ImageManager;
import com.ss.android.image.loader.ImageLoader;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.newmedia.R;
import com.ss.android.newmedia.activity.browser.BrowserActivity;
import com.ss.android.newmedia.model.CallRecord;
import com.ss.android.newmedia.util.AdUrlHandler;
import com.ss.android.newmedia.widget.FinishListener;
import com.ss.android.dialog.DialogFactory;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own WeakHandler messages on the main looper: code 10 carries a bridge URI, code 11
 * one queued JavaScript call, and code 12 a share that is ready to send.
 */
public class JsBridge implements WeakHandler.MessageCallback {
    /**
     * Every constructed bridge until unregister is called; onPlatformResult scans this list to
     * find the bridge waiting for a CallRecord, so a bridge that is never unregistered stays
     * reachable here.
     */
    public static ListenerList<JsBridge> instances;
    // Hosts of bytedance:// URIs that are handled natively.
    public static Map<String, Boolean> handledHosts;
    /**
     * Shared 8192-byte output buffer for inflating view_image_list data; parseImageList locks on
     * it, so only one inflate uses it at a time.
     */
    private static byte[] inflateBuffer;
    /**
     * Method names reported as supportList to pages with JSSDK 2 or higher: the public list
     * followed by the protected list, filled once by fillAppInfo.
     */
    private final JSONArray publicMethodsJson = new JSONArray();
    /**
     * Method names reported to pages with JSSDK 1 or lower, filled once from the legacy list.
     */
    private final JSONArray legacyMethodsJson = new JSONArray();
    /**
     * Held weakly so the bridge does not keep its Activity alive; every use checks for null
     * because the context may already be collected.
     */
    public WeakReference<Context> contextRef;
    public AbstractAppData appConfig;
    public WeakReference<Fragment> fragment;
    public ImageListListener imageListener;
    public JsBridge.ParamProvider paramProvider;
    /**
     * Set before the JSON arrays are filled, so they are built at most once per bridge even if
     * filling throws partway.
     */
    private boolean methodsLoaded = false;
    /**
     * Method lists per level name, filled lazily by getMethodList; only public, protected and
     * legacy are stored.
     */
    private HashMap<String, List<String>> methodLists = new HashMap<>();
    /**
     * Download listeners keyed by download id; unregisterDownloads sets this to null and
     * registerDownload recreates it.
     */
    protected Map<Long, JsBridge.GameDownloadListener> downloadListeners = new HashMap<>();
    private WeakReference<WebView> webView;
    private WeakReference<ImageLoader> imageLoader;
    private WeakReference<AlertDialog> geoDialog;
    private Handler handler;
    /**
     * Key built by CallRecord.buildKey(host, clientId) for a config call still waiting for its
     * CallRecord; paired with pendingCallbackId and cleared by onPlatformResult or by the next
     * config call.
     */
    private String pendingUrl;
    private String pendingCallbackId;
    /**
     * Grants of the last resolved config call: its callList decides which methods JSSDK 2 pages
     * may call, and its infoList decides which identifiers appInfo returns.
     */
    private CallRecord pendingCallRecord = null;
    private PartnerCache partnerCache;
    /**
     * Time of the last accepted refresh_user_info, used to allow at most one refresh per 3000 ms.
     */
    private long lastRefreshTime = 0L;
    /**
     * Platform and callback id of a login started by the page, kept until finishLogin reports the
     * outcome.
     */
    private String loginPlatform = null;
    private String loginCallbackId = null;
    /**
     * Sequence of the share currently waiting for its image; the timeout message and the image
     * task both carry the value it had when the share started.
     */
    private int shareSeq = 0;
    private IWXAPI wxApi;
    /**
     * Set on the first real attempt to create wxApi, so a failed registration is not retried for
     * this bridge.
     */
    private boolean wxInitAttempted = false;

    static {
        JsBridge.class.getSimpleName();
        instances = new ListenerList<>();
        handledHosts = new ConcurrentHashMap<>();
        inflateBuffer = new byte[8192];
        // Only these hosts are claimed by isBridgeUri; disable_overlay and domReady have no branch
        // in handleUri, so they are accepted and then have no effect.
        handledHosts.put("log_event", Boolean.TRUE);
        handledHosts.put("log_event_v3", Boolean.TRUE);
        handledHosts.put("download_app", Boolean.TRUE);
        handledHosts.put("disable_swipe", Boolean.TRUE);
        handledHosts.put("disable_overlay", Boolean.TRUE);
        handledHosts.put("view_image_list", Boolean.TRUE);
        handledHosts.put("refresh_user_info", Boolean.TRUE);
        handledHosts.put("close_current_page", Boolean.TRUE);
        handledHosts.put("private", Boolean.TRUE);
        handledHosts.put("dispatch_message", Boolean.TRUE);
        handledHosts.put("domReady", Boolean.TRUE);
    }

    /**
     * Registers the bridge in instances right away, so it must be paired with unregister; with a
     * null context partnerCache stays null and every config call answers code 0.
     */
    public JsBridge(AbstractAppData appConfig, Context context) {
        this.appConfig = appConfig;
        this.contextRef = new WeakReference<>(context);
        this.handler = new WeakHandler(Looper.getMainLooper(), this);
        if(context != null) {
            this.partnerCache = PartnerCache.getInstance(context);
        }

        instances.add(this);
    }

    /**
     * True only for the bytedance scheme with a host listed in handledHosts; a null URI or any
     * exception while reading it yields false.
     */
    public static boolean isBridgeUri(Uri uri) {
        boolean handled = false;

        try {
            if(uri != null && "bytedance".equals(uri.getScheme())) {
                String host = uri.getHost();
                handled = handledHosts.containsKey(host);
            }
        } catch (Exception e) {
            ;
        }

        return handled;
    }

    public final void checkBridgeUrl(String url) {
        if(url != null && url.startsWith("bytedance://")) {
            this.dispatchUri(url);
        }
    }

    /**
     * Returns true once the URI is queued as message code 10, before it is handled; false for a
     * missing appConfig, an empty URL, an unparsable URL or a host outside handledHosts.
     */
    @JavascriptInterface
    private boolean dispatchUri(String url) {
        boolean dispatched = false;
        if(this.appConfig != null && !AppHelpers.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                if(isBridgeUri(uri)) {
                    dispatched = true;
                    Message message = this.handler.obtainMessage(10);
                    message.obj = uri;
                    this.handler.sendMessage(message);
                }
            } catch (Exception e) {
                ;
            }
        }
        return dispatched;
    }

    /**
     * Runs on the main looper; exceptions inside each case are swallowed, so one bad message does
     * not stop later ones.
     */
    @Override
    public void handleMsg(Message msg) {
        if(msg != null) {
            switch(msg.what) {
                case 10:
                    try {
                        Uri uri = null;
                        if(msg.obj instanceof Uri) {
                            uri = (Uri)msg.obj;
                        }

                        if(uri != null) {
                            this.handleUri(uri);
                        }
                    } catch (Exception e) {
                        ;
                    }
                    break;
                // A JavaScript call taken from the page queue. Only type call is handled; config
                // is answered before any permission check, appInfo regardless of its outcome, and
                // every other function must pass it.
                case 11:
                    if(msg.obj instanceof JsBridge.JsMessage) {
                        try {
                            JsBridge.JsMessage jsMessage = (JsBridge.JsMessage)msg.obj;
                            if("call".equals(jsMessage.type)) {
                                JSONObject result = new JSONObject();
                                // config first drops any earlier pending lookup, then answers now
                                // unless resolveCallPermission returned false, either because the
                                // answer will come from onPlatformResult or because the page is
                                // not http.
                                if("config".equals(jsMessage.func)) {
                                    this.pendingUrl = null;
                                    this.pendingCallbackId = null;
                                    if(!AppHelpers.isEmpty(jsMessage.callbackId) && this.resolveCallPermission(jsMessage.callbackId, jsMessage.params, result)) {
                                        this.sendCallback(jsMessage.callbackId, result);
                                    }
                                    break;
                                }

                                String url = null;
                                WebView view = this.getWebView();
                                if(view != null) {
                                    url = view.getUrl();
                                }

                                CallRecord callRecord = this.pendingCallRecord;
                                // When isDisallowedUrl is true the lists are skipped and allowed
                                // stays true. Example: a JSSDK 2 page calling share with no
                                // CallRecord is not permitted, share is not in the public list, so
                                // it gets code -1.
                                boolean disallowed = this.isDisallowedUrl(url);
                                boolean allowed = true;
                                if(!disallowed) {
                                    // Old pages without JS SDK are checked against the legacy list, others against the granted call list.
                                    boolean permitted;
                                    if(this.appConfig.forceJsPermission <= 0 && jsMessage.jsSdkVersion < 2) {
                                        List<String> legacyMethods = this.getMethodList("legacy");
                                        permitted = legacyMethods != null && legacyMethods.contains(jsMessage.func);
                                    } else {
                                        permitted = callRecord != null && callRecord.callList.contains(jsMessage.func);
                                    }

                                    if(!permitted) {
                                        List<String> publicMethods = this.getMethodList("public");
                                        allowed = publicMethods != null && publicMethods.contains(jsMessage.func);
                                    }
                                }

                                // appInfo is answered even when not allowed; the page learns which
                                // methods exist and gets identifiers only as far as fillAppInfo
                                // grants them.
                                if("appInfo".equals(jsMessage.func)) {
                                    if(!AppHelpers.isEmpty(jsMessage.callbackId)) {
                                        this.fillAppInfo(result, jsMessage.jsSdkVersion, callRecord, disallowed);
                                        this.sendCallback(jsMessage.callbackId, result);
                                    }
                                    break;
                                }

                                // Rejected calls always answer code -1, using whatever callbackId
                                // arrived, which may be null.
                                if(!allowed) {
                                    result.put("code", -1);
                                    this.sendCallback(jsMessage.callbackId, result);
                                    break;
                                }

                                // A callback is sent only when invokeMethod returns true; close
                                // and login return false, and login answers later through
                                // finishLogin.
                                boolean handled = this.invokeMethod(jsMessage, result);
                                if(!AppHelpers.isEmpty(jsMessage.callbackId) && handled) {
                                    this.sendCallback(jsMessage.callbackId, result);
                                }
                            }
                        } catch (Exception e) {
                            ;
                        }
                    }
                    break;
                // Whichever of the two share messages arrives, the progress dialog is closed
                // first; sharing then needs a live Activity and a matching sequence.
                case 12:
                    if(msg.obj instanceof JsBridge.ShareInfo) {
                        JsBridge.ShareInfo shareInfo = (JsBridge.ShareInfo)msg.obj;
                        ProgressDialog dialog = null;
                        if(shareInfo.progressDialog != null) {
                            dialog = shareInfo.progressDialog.get();
                        }

                        if(dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        Activity activity = this.getActivity();
                        // A finished Activity drops the share without advancing shareSeq.
                        if(!AppHelpers.isAlive(activity)) {
                            return;
                        }

                        // Both the timeout and the image task post this message; only the first one shares.
                        if(shareInfo.seq != this.shareSeq) {
                            return;
                        }

                        // Example: shareTo set shareSeq and seq to 1; the image task finishes
                        // first, matches, and shareSeq becomes 2, so the timeout message, still
                        // carrying seq 1, returns above.
                        ++this.shareSeq;
                        this.shareByPlatform(shareInfo);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Serves one bridge URI on the main looper; any exception is caught at the end, so a failing
     * branch does not affect later messages.
     */
    public void handleUri(Uri uri) {
        try {
            String host = uri.getHost();
            if("log_event".equals(host)) {
                String category = uri.getQueryParameter("category");
                String tag = uri.getQueryParameter("tag");
                String label = uri.getQueryParameter("label");
                long value = 0L;
                long extValue = 0L;

                // A missing or non-numeric value or ext_value stays 0, and malformed extra JSON
                // leaves extra null; the event is still logged.
                try {
                    value = Long.parseLong(uri.getQueryParameter("value"));
                } catch (Exception e) {
                    ;
                }

                try {
                    extValue = Long.parseLong(uri.getQueryParameter("ext_value"));
                } catch (Exception e) {
                    ;
                }

                String extraText = uri.getQueryParameter("extra");
                JSONObject extra = null;
                if(!AppHelpers.isEmpty(extraText)) {
                    try {
                        extra = new JSONObject(extraText);
                    } catch (Exception e) {
                        ;
                    }
                }

                AdEventLogger.logEvent(contextRef.get(), category, tag, label, value, extValue, extra, 4);
            } else if("log_event_v3".equals(host)) {
                String event = uri.getQueryParameter("event");
                String paramsText = uri.getQueryParameter("params");
                JSONObject params = null;
                if(!AppHelpers.isEmpty(paramsText)) {
                    try {
                        params = new JSONObject(paramsText);
                    } catch (Exception e) {
                        ;
                    }
                }
                AppHelpers.onEvent(event, params);
            } else if("download_app".equals(host)) {
                // The download is logged with label jsbridge, the download URL and, when a WebView
                // is attached, the current page URL as referer_url.
                final String appName = uri.getQueryParameter("app_name");
                final String downloadUrl = uri.getQueryParameter("download_url");
                final JSONObject extra = new JSONObject();
                JSONObject extJson = new JSONObject();

                try {
                    extJson.put("url", downloadUrl);
                    if(webView != null && webView.get() != null) {
                        extJson.put("referer_url", webView.get().getUrl());
                    }

                    extra.put("label", "jsbridge");
                    extra.put("ext_json", extJson);
                } catch (Exception e) {
                    ;
                }

                final JsBridge bridge = this;

                // From Android M the storage permission is requested first and the download starts
                // only in onGranted; without an Activity context nothing happens, and a denial is
                // silent.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(contextRef.get() instanceof Activity) {
                        PermissionsManager.getInstance().requestPermissions((Activity)contextRef.get(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionsResultAction() {
                            @Override
                            public final void onGranted() {
                                AdUrlHandler.startDownload(downloadUrl, appName, bridge.contextRef.get(), extra);
                            }

                            @Override
                            public final void onDenied() {
                            }
                        });
                    }
                } else {
                    AdUrlHandler.startDownload(downloadUrl, appName, contextRef.get(), extra);
                }
            } else {
                Context context;
                // Despite the host name, this calls onFinish on a context that implements
                // FinishListener.
                if("disable_swipe".equals(host)) {
                    context = null;
                    if(this.contextRef != null) {
                        context = this.contextRef.get();
                    }

                    if(context instanceof FinishListener) {
                        ((FinishListener)context).onFinish();
                    }
                } else if("view_image_list".equals(host)) {
                    // Uses the loader set by setImageLoader, falling back to a context that
                    // implements ImageLoader; without either the URI is ignored.
                    try {
                        ImageLoader loader = null;
                        if(this.imageLoader != null) {
                            loader = this.imageLoader.get();
                        }

                        if(loader == null) {
                            context = null;
                            if(this.contextRef != null) {
                                context = this.contextRef.get();
                            }

                            if(context instanceof ImageLoader) {
                                loader = (ImageLoader)context;
                            }
                        }

                        if(loader != null) {
                            List<ImageInfo> images = new ArrayList<>();
                            int index = parseImageList(uri, images);
                            if(!images.isEmpty()) {
                                loader.showImageList(images, index);
                            }
                        }
                    } catch (Exception e) {
                        ;
                    }
                } else if("refresh_user_info".equals(host)) {
                    // Example: a refresh at 10000 ms sets lastRefreshTime; a second at 12500 ms
                    // has elapsed 2500 and is skipped, while one at 13001 ms proceeds.
                    long now = System.currentTimeMillis();
                    long elapsed = now - this.lastRefreshTime;
                    if(this.contextRef != null && this.contextRef.get() != null && elapsed > 3000L) {
                        this.lastRefreshTime = now;
                        AccountManager2.getInstance().refreshUserInfo(this.contextRef.get());
                    }
                } else if("close_current_page".equals(host)) {
                    this.closePage((JSONObject)null);
                } else if("private".equals(host) || "dispatch_message".equals(host)) {
                    // These hosts are turned back into a URL string and passed to handleBridgeUrl,
                    // which drives the page queue.
                    String url = uri.toString();
                    this.handleBridgeUrl(url);
                }
            }
        } catch (Exception e) {
            new StringBuilder("handleUri exception: ").append(e);
        }

    }

    /**
     * Fills images from the data parameter and returns the requested start index, or 0 when index
     * is missing or any step fails; the index is not checked against the list size here.
     */
    private static int parseImageList(Uri uri, List<ImageInfo> images) {
        int index = 0;

        try {
            String data = uri.getQueryParameter("data");
            if(!AppHelpers.isEmpty(data)) {
                // The image list arrives deflated and URL-safe Base64 encoded.
                byte[] compressed = Base64.decode(data, 8);
                Inflater inflater = new Inflater();
                inflater.setInput(compressed);
                // The shared buffer stays locked from inflating until the text is copied out,
                // since another call could overwrite it in between.
                synchronized (inflateBuffer) {
                    int length = inflater.inflate(inflateBuffer);
                    inflater.end();
                    // A result of zero bytes or of the full 8192 bytes returns 0 before any JSON
                    // parsing, so images stays empty.
                    if (length <= 0 || length >= inflateBuffer.length) {
                        return index;
                    }

                    data = new String(inflateBuffer, 0, length, "UTF-8");
                }

                JSONArray array = new JSONArray(data);
                int count = array.length();

                for(int i = 0; i < count; ++i) {
                    ImageInfo info = ImageInfo.fromJson(array.getJSONObject(i), false);
                    images.add(info);
                }

                // A non-numeric index throws into the catch below; images already added are kept
                // and 0 is returned.
                String indexText = uri.getQueryParameter("index");
                if(!AppHelpers.isEmpty(indexText)) {
                    index = Integer.parseInt(indexText);
                }
            }
        } catch (Exception e) {
            new StringBuilder("view_image_list exception: ").append(e);
        }

        return index;
    }

    /**
     * Lets onClosePage react first, then finishes the Activity only if it is alive and
     * isBrowserContext accepts it; other hosting contexts stay open.
     */
    private void closePage(JSONObject params) {
        this.onClosePage(params);
        Context context = null;
        if(this.contextRef != null) {
            context = this.contextRef.get();
        }

        if(context != null && context instanceof Activity && AppHelpers.isAlive(context) && this.isBrowserContext(context)) {
            ((Activity)context).finish();
        }

    }

    /**
     * Empty hook called before any Activity is finished; params is null when the close comes from
     * the close_current_page URI.
     */
    public void onClosePage(JSONObject params) {
    }

    /**
     * Decides which contexts closePage may finish; by default only BrowserActivity.
     */
    public boolean isBrowserContext(Context context) {
        return context instanceof BrowserActivity;
    }

    /**
     * Methods any page may call, whatever its JSSDK version or CallRecord; overriding methods can
     * add names to the list passed in.
     */
    public void addPublicMethods(List<String> list) {
        list.add("config");
        list.add("appInfo");
        list.add("login");
        list.add("close");
        list.add("shareInfo");
        list.add("gallery");
        list.add("toggleGalleryBars");
        list.add("slideShow");
        list.add("relatedShow");
        list.add("adImageShow");
        list.add("adImageClick");
        list.add("adImageLoadFinish");
        list.add("toast");
        list.add("slideDownload");
        list.add("requestChangeOrientation");
        list.add("openCommodity");
        list.add("adInfo");
    }

    /**
     * Used only to build appInfo's supportList; the permission check never consults this list, so
     * these methods are reachable through a CallRecord's callList, the legacy list, or
     * isDisallowedUrl returning true.
     */
    public void addProtectedMethods(List<String> list) {
        list.add("isAppInstalled");
        list.add("share");
        list.add("open");
        list.add("openThirdApp");
        list.add("copyToClipboard");
    }

    /**
     * Methods granted without a CallRecord to pages below JSSDK 2 when appConfig.forceJsPermission
     * is 0 or less.
     */
    public void addLegacyMethods(List<String> list) {
        list.add("isAppInstalled");
        list.add("appInfo");
        list.add("login");
        list.add("share");
        list.add("open");
        list.add("close");
        list.add("gallery");
    }

    /**
     * Builds a level's list on first use and caches it, so the add*Methods hooks run once per
     * level per bridge; an unknown level returns a new empty list each time.
     */
    private List<String> getMethodList(String level) {
        List<String> list = this.methodLists.get(level);
        if(list == null) {
            list = new ArrayList<>();
            boolean known = true;
            if("public".equals(level)) {
                this.addPublicMethods(list);
            } else if("protected".equals(level)) {
                this.addProtectedMethods(list);
            } else if("legacy".equals(level)) {
                this.addLegacyMethods(list);
            } else {
                known = false;
            }

            if(known) {
                this.methodLists.put(level, list);
            }
        }

        return list;
    }

    /**
     * Held weakly; once the view is collected getWebView returns null and callbacks and events are
     * dropped.
     */
    public final void setWebView(WebView view) {
        this.webView = new WeakReference<>(view);
    }

    public final void setFragment(Fragment fragment) {
        if(fragment != null) {
            this.fragment = new WeakReference<>(fragment);
        } else {
            this.fragment = null;
        }

    }

    public final void setImageLoader(ImageLoader loader) {
        this.imageLoader = null;
        if(loader != null) {
            this.imageLoader = new WeakReference<>(loader);
        }

    }

    /**
     * Registers a GameDownloadListener with DownloadManager only when an Activity, a download id
     * and a non-empty extra are present; the map is recreated here after unregisterDownloads set
     * it to null.
     */
    public final void registerDownload(Long downloadId, String extra) {
        if (downloadListeners == null) {
            downloadListeners = new HashMap<Long, GameDownloadListener>();
        }
        if (getActivity() != null && downloadId != null && !AppHelpers.isEmpty(extra)) {
            GameDownloadListener listener = new GameDownloadListener();
            DownloadManager.getInstance().registerDownloadListener(this.getActivity(), downloadId, listener, extra, 4, null);
            downloadListeners.put(downloadId, listener);
        }

    }

    /**
     * Detaches every listener from DownloadManager and drops the map; with no Activity left, the
     * listeners stay registered and the map is kept.
     */
    public final void unregisterDownloads() {
        if(this.downloadListeners != null && this.getActivity() != null && this.downloadListeners.size() > 0) {
            Iterator<Map.Entry<Long, JsBridge.GameDownloadListener>> iterator = this.downloadListeners.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<Long, JsBridge.GameDownloadListener> entry = iterator.next();
                if(entry != null) {
                    DownloadManager.getInstance().unregisterDownloadListener(this.getActivity(), entry.getKey(), entry.getValue());
                }
            }

            this.downloadListeners.clear();
            this.downloadListeners = null;
        }

    }

    public static void reset() {
        
    }

    /**
     * Removes the bridge from instances so onPlatformResult no longer reaches it.
     */
    public void unregister() {
        instances.remove(this);
    }

    /**
     * Delivers a CallRecord lookup result to every bridge whose pendingUrl equals key. The pending
     * state is cleared first, and the answer goes out only if the page still shows an http URL on
     * the same host, so a page that moved elsewhere never gets this callback. Code is 1 with a
     * record and 0 for null, and the record, even null, replaces pendingCallRecord.
     */
    static void onPlatformResult(String key, CallRecord record, String host) {
        for(JsBridge bridge : instances) {
            if(bridge != null && key != null && key.equals(bridge.pendingUrl) && !AppHelpers.isEmpty(bridge.pendingCallbackId)) {
                String callbackId = bridge.pendingCallbackId;
                bridge.pendingUrl = null;
                bridge.pendingCallbackId = null;
                String url = null;
                WebView view = bridge.getWebView();
                if(view != null) {
                    url = view.getUrl();
                }

                if(!AppHelpers.isEmpty(url) && ErrorCodeResolver.isHttpUrl(url)) {
                    try {
                        Uri uri = Uri.parse(url);
                        String urlHost = uri.getHost();
                        if(urlHost != null && urlHost.equals(host)) {
                            JSONObject result = new JSONObject();
                            int code = record != null?1:0;
                            result.put("code", code);
                            bridge.pendingCallRecord = record;
                            bridge.sendCallback(callbackId, result);
                        }
                    } catch (Exception e) {
                        ;
                    }
                }
            }
        }

    }

    /**
     * Decides the answer to config. Returns true with code 1 for a fresh cached record or when
     * isDisallowedUrl is true, and code 0 without a client id, PartnerCache, page URL or network.
     * Returns false for a non-http page, which gets no answer, and when a fetch was started,
     * saving key and callbackId so onPlatformResult answers later.
     */
    private boolean resolveCallPermission(String callbackId, JSONObject params, JSONObject result) throws Exception {
        String clientId = null;
        // client_id takes precedence over clientID when both are present.
        if(params != null) {
            if(params.has("client_id")) {
                clientId = params.optString("client_id");
            } else {
                clientId = params.optString("clientID");
            }
        }

        if(!AppHelpers.isEmpty(clientId) && this.partnerCache != null) {
            String url = null;
            WebView view = this.getWebView();
            if(view != null) {
                url = view.getUrl();
            }

            if(!AppHelpers.isEmpty(url) && view != null) {
                String host = null;

                try {
                    Uri uri = Uri.parse(url);
                    host = uri.getHost();
                } catch (Exception e) {
                    ;
                }

                if(this.isDisallowedUrl(url)) {
                    result.put("code", 1);
                    return true;
                } else if(!ErrorCodeResolver.isHttpUrl(url)) {
                    return false;
                } else {
                    PartnerCache cache = this.partnerCache;
                    String key = CallRecord.buildKey(host, clientId);
                    CallRecord record;
                    if(AppHelpers.isEmpty(key)) {
                        record = cache.emptyEntry;
                    } else {
                        record = cache.entryCache.get(key);
                        // Example: a record fetched 11 minutes ago is refetched while online but
                        // still used offline; at 21 minutes offline it is dropped, and with no
                        // network the answer below is code 0.
                        long now = System.currentTimeMillis();
                        boolean networkAvailable = NetworkUtils.isNetworkAvailable(cache.context);
                        // Cached records expire after 10 minutes, or 20 minutes while offline.
                        if(record == null || now - record.fetchTime >= 600000L && (networkAvailable || now - record.fetchTime >= 1200000L)) {
                            if(networkAvailable) {
                                cache.loader.loadData(key, host, clientId, null);
                            }
                            record = null;
                        }
                    }

                    if(record == null && !NetworkUtils.isNetworkAvailable(this.getActivity())) {
                        result.put("code", 0);
                        return true;
                    } else if(record != null) {
                        // The record granted here governs later calls through pendingCallRecord
                        // until another lookup replaces it.
                        this.pendingCallRecord = record;
                        result.put("code", 1);
                        return true;
                    } else {
                        // The callback is sent later from onPlatformResult.
                        this.pendingUrl = CallRecord.buildKey(host, clientId);
                        this.pendingCallbackId = callbackId;
                        return false;
                    }
                }
            } else {
                result.put("code", 0);
                return true;
            }
        } else {
            result.put("code", 0);
            return true;
        }
    }

    /**
     * Hook whose true result skips the permission lists for every call, makes config answer 1 and
     * makes appInfo include device and user ids; always false here.
     */
    public boolean isDisallowedUrl(String url) {
        return false;
    }

    /**
     * Runs an allowed call and fills result; the return value tells handleMsg whether to send the
     * callback now. Unknown names return false, so the page gets no answer.
     */
    public boolean invokeMethod(JsBridge.JsMessage jsMessage, JSONObject result) throws Exception {
        boolean handled = true;
        String func = jsMessage.func;
        JSONObject params = jsMessage.params;
        if("isAppInstalled".equals(func)) {
            // installed is 1, 0 or -1; -1 means no params, no context, or an empty package name
            // with no resolvable open_url.
            if(params == null) {
                result.put("installed", -1);
            } else {
                String packageName = params.optString("pkg_name");
                String openUrl = params.optString("open_url");
                Context context = null;
                if(this.contextRef != null) {
                    context = this.contextRef.get();
                }

                int installed;
                if(context != null) {
                    if(!AppHelpers.isEmpty(packageName)) {
                        if(AppUtils.isAppInstalled(context, packageName)) {
                            installed = 1;
                        } else {
                            installed = 0;
                        }
                    } else {
                        installed = -1;
                    }

                    // open_url can only raise the answer: if it resolves to an activity the app
                    // counts as installed. Example: pkg_name not installed but open_url resolvable
                    // gives 1.
                    if(installed != 1 && !AppHelpers.isEmpty(openUrl)) {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(openUrl));
                        if(AppUtils.canResolveIntent(context, intent)) {
                            installed = 1;
                        } else {
                            installed = 0;
                        }
                    }
                } else {
                    installed = -1;
                }

                result.put("installed", installed);
            }
        } else if("close".equals(func)) {
            // close sends no callback.
            this.closePage(params);
            handled = false;
        } else if("open".equals(func)) {
            // Answers code 1 whether or not openScheme launched anything.
            this.openScheme(jsMessage.params);
            result.put("code", 1);
        } else if("gallery".equals(func)) {
            if(this.callGallery(params)) {
                result.put("code", 1);
            } else {
                result.put("code", 0);
            }
        } else if("share".equals(func)) {
            if(AppHelpers.isAlive(this.getActivity())) {
                result.put("code", 1);
                JsBridge.ShareInfo shareInfo = new JsBridge.ShareInfo();
                shareInfo.parse(params);
                if(!AppHelpers.isEmpty(shareInfo.platform) && !AppHelpers.isEmpty(shareInfo.url)) {
                    this.shareTo(shareInfo.platform, shareInfo);
                }
            } else {
                result.put("code", 0);
            }
        } else if("login".equals(func)) {
            // The callback id and mapped platform are stored for finishLogin. weibo and qq are
            // renamed to sina_weibo and qzone_sns; with no platform the account login service
            // opens, otherwise AuthorizeActivity.
            handled = false;
            String callbackId = jsMessage.callbackId;
            Activity activity = this.getActivity();
            if(activity != null) {
                String platform = params.optString("platform");
                if(!AppHelpers.isEmpty(platform)) {
                    if("weibo".equals(platform)) {
                        platform = "sina_weibo";
                    } else if("qq".equals(platform)) {
                        platform = "qzone_sns";
                    }
                }

                if(AppHelpers.isEmpty(platform)) {
                    AccountLoginService loginService = ServiceProvider.getService(AccountLoginService.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_title_type", params.optString("title_type"));
                    bundle.putString("extra_source", params.optString("login_source"));
                    loginService.startLogin(activity, bundle);
                } else {
                    Intent intent = new Intent(activity, AuthorizeActivity.class);
                    intent.putExtra("platform", platform);
                    activity.startActivity(intent);
                }

                // A later login without a callback id keeps the earlier stored id.
                if(!AppHelpers.isEmpty(callbackId)) {
                    this.loginCallbackId = callbackId;
                    this.loginPlatform = platform;
                }
            }
        } else if("copyToClipboard".equals(func)) {
            // Copies only non-empty content and only when the context is an Activity.
            String content = null;
            if(params != null) {
                content = params.optString("content");
            }

            Activity activity = this.getActivity();
            if(activity != null && !AppHelpers.isEmpty(content)) {
                ClipboardUtil.copy(activity, "", content);
                result.put("code", 1);
            } else {
                result.put("code", 0);
            }
        } else if("openThirdApp".equals(func)) {
            if(this.openThirdPartyApp(params)) {
                result.put("code", 1);
            } else {
                result.put("code", 0);
            }
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * Sends the stored login callback once and clears the state in every case. With no platform,
     * code is 1 if the account or the mobile platform is logged in; otherwise 1 only if that
     * platform is logged in.
     */
    public final void finishLogin() {
        if(!AppHelpers.isEmpty(this.loginCallbackId)) {
            AccountManager2 accountManager = AccountManager2.getInstance();
            int code = 0;
            if(AppHelpers.isEmpty(this.loginPlatform)) {
                if(!accountManager.isLogin && !accountManager.isPlatformLoggedIn("mobile")) {
                    code = 0;
                } else {
                    code = 1;
                }
            } else if(accountManager.isPlatformLoggedIn(this.loginPlatform)) {
                code = 1;
            }

            try {
                JSONObject result = new JSONObject();
                result.put("code", code);
                this.sendCallback(this.loginCallbackId, result);
            } catch (Exception e) {
                ;
            }
        }

        this.loginCallbackId = null;
        this.loginPlatform = null;
    }

    /**
     * Shows one geolocation prompt at a time, closing any previous one; it cannot be cancelled, so
     * the callback is answered only from its buttons. Empty origin, null callback or no Activity
     * shows nothing.
     */
    public final void showGeoPermissionDialog(String origin, GeolocationPermissions.Callback callback) {
        if(!AppHelpers.isEmpty(origin) && callback != null) {
            Activity activity = this.getActivity();
            if(activity != null) {
                AlertDialog dialog = null;
                if(this.geoDialog != null) {
                    dialog = this.geoDialog.get();
                }

                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                AlertDialog.Builder builder = DialogFactory.createBuilder(activity);
                builder.setTitle(R.string.geo_dlg_title);
                builder.setMessage(activity.getString(R.string.geo_dlg_message, new Object[]{origin}));
                GeoPermissionClickListener listener = new GeoPermissionClickListener(callback, origin);
                builder.setNegativeButton(R.string.geo_dlg_disallow, listener);
                builder.setPositiveButton(R.string.geo_dlg_allow, listener);
                builder.setCancelable(false);
                dialog = builder.show();
                this.geoDialog = new WeakReference<>(dialog);
            }
        }

    }

    /**
     * Closes the prompt without calling the geolocation callback.
     */
    public final void dismissGeoDialog() {
        AlertDialog dialog = null;
        if(this.geoDialog != null) {
            dialog = this.geoDialog.get();
        }

        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    public final WebView getWebView() {
        return this.webView != null?this.webView.get():null;
    }

    /**
     * Null unless the held context is an Activity.
     */
    public final Activity getActivity() {
        Context context = null;
        if(this.contextRef != null) {
            context = this.contextRef.get();
        }

        return context == null?null:(context instanceof Activity?(Activity)context:null);
    }

    /**
     * Asks the context, then the fragment, then paramProvider to fill one map for key, so a later
     * provider writing the same key replaces an earlier value; an empty key returns null and a
     * null key throws.
     */
    public final Object getJsValue(String key) {
        HashMap<String, Object> values = new HashMap<>();
        if(key.length() != 0) {
            Context context = null;
            if(this.contextRef != null) {
                context = this.contextRef.get();
            }

            if(context instanceof JsBridge.ParamProvider) {
                ((JsBridge.ParamProvider)context).collectParams(key, values);
            }

            Fragment fragment = null;
            if(this.fragment != null) {
                fragment = this.fragment.get();
            }

            if(fragment instanceof JsBridge.ParamProvider) {
                ((JsBridge.ParamProvider)fragment).collectParams(key, values);
            }

            if(this.paramProvider != null) {
                this.paramProvider.collectParams(key, values);
            }
        }

        return values.get(key);
    }

    /**
     * Messages reach the page by loading a javascript: URL that calls
     * ToutiaoJSBridge._handleMessageFromToutiao with the JSON inline; with no WebView the message
     * is dropped.
     */
    private void sendToJs(JSONObject message) {
        WebView view = this.getWebView();
        if(view != null) {
            WebViewLoader.loadUrl(view, "javascript:ToutiaoJSBridge._handleMessageFromToutiao(" + message.toString() + ")");
        }

    }

    /**
     * Drives the queue handshake: dispatch_message makes the page run _fetchQueue, and the page
     * replies with private/setresult/SCENE_FETCHQUEUE& followed by a Base64 JSON array, whose
     * items are posted in order as message code 11.
     */
    public final void handleBridgeUrl(String url) {
        if(url != null && url.startsWith("bytedance://")) {
            try {
                // Only the exact form with the trailing slash triggers a fetch.
                if(url.equals("bytedance://dispatch_message/")) {
                    WebView view = this.getWebView();
                    if(view != null) {
                        WebViewLoader.loadUrl(view, "javascript:ToutiaoJSBridge._fetchQueue()");
                    }
                } else if(url.startsWith("bytedance://private/setresult/")) {
                    int start = "bytedance://private/setresult/".length();
                    // 38 is the code of '&', which separates the scene name from the payload; a
                    // URL without it is ignored.
                    int separator = url.indexOf(38, start);
                    if(separator > 0) {
                        String scene = url.substring(start, separator);
                        String payload = url.substring(separator + 1);
                        if(scene.equals("SCENE_FETCHQUEUE") && payload.length() > 0) {
                            // Flag 2 is Base64.NO_WRAP; the bytes become text in the platform
                            // default charset.
                            byte[] decoded = Base64.decode(payload, 2);
                            String queueText = new String(decoded);
                            JSONArray queue = new JSONArray(queueText);
                            int count = queue.length();

                            for(int i = 0; i < count; ++i) {
                                JSONObject item = queue.getJSONObject(i);
                                JsBridge.JsMessage jsMessage = new JsBridge.JsMessage();
                                // getString throws for an item without __msg_type, and the outer
                                // catch then drops that item and all after it; items already
                                // posted still run.
                                jsMessage.type = item.getString("__msg_type");
                                jsMessage.callbackId = item.optString("__callback_id", (String)null);
                                jsMessage.func = item.optString("func");
                                jsMessage.params = item.optJSONObject("params");
                                jsMessage.jsSdkVersion = item.optInt("JSSDK");
                                // Items lacking a type or func are skipped silently.
                                if(!AppHelpers.isEmpty(jsMessage.type) && !AppHelpers.isEmpty(jsMessage.func)) {
                                    Message message = this.handler.obtainMessage(11);
                                    message.obj = jsMessage;
                                    this.handler.sendMessage(message);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ;
            }
        }

    }

    /**
     * Wraps params as __msg_type callback, __callback_id and __params; with a null callbackId,
     * JSONObject.put leaves the id key out. JSON errors are swallowed.
     */
    public final void sendCallback(String callbackId, JSONObject params) {
        try {
            JSONObject message = new JSONObject();
            message.put("__msg_type", "callback");
            message.put("__callback_id", callbackId);
            if(params != null) {
                message.put("__params", params);
            }

            this.sendToJs(message);
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Same envelope as sendCallback but with __event_id; an empty event id sends nothing.
     */
    public final void sendEvent(String eventId, JSONObject params) {
        try {
            if(!AppHelpers.isEmpty(eventId)) {
                JSONObject message = new JSONObject();
                message.put("__msg_type", "event");
                message.put("__event_id", eventId);
                if(params != null) {
                    message.put("__params", params);
                }

                this.sendToJs(message);
            }
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Fills the appInfo answer. supportList is the legacy array for JSSDK 1 or lower and the
     * public-plus-protected array otherwise. device_id and user_id are added when the last flag is
     * true or the record's infoList names them, and user_id also needs a logged-in account.
     */
    private void fillAppInfo(JSONObject result, int jsSdkVersion, CallRecord record, boolean trusted) throws Exception {
        if(!this.methodsLoaded) {
            this.methodsLoaded = true;

            try {
                Iterator<String> iterator = this.getMethodList("public").iterator();

                while(iterator.hasNext()) {
                    String method = iterator.next();
                    this.publicMethodsJson.put(method);
                }

                iterator = this.getMethodList("protected").iterator();

                while(iterator.hasNext()) {
                    String method = iterator.next();
                    this.publicMethodsJson.put(method);
                }

                iterator = this.getMethodList("legacy").iterator();

                while(iterator.hasNext()) {
                    String method = iterator.next();
                    this.legacyMethodsJson.put(method);
                }
            } catch (Exception e) {
                ;
            }
        }

        // getCustomAppName and AppLog's custom version override the app context values when
        // non-empty.
        AppInfoProvider appInfo = this.appConfig.getAppContext();
        String value = this.getCustomAppName();
        result.put("appName", AppHelpers.isEmpty(value)?appInfo.getAppName():value);
        result.put("aid", appInfo.getAid());
        value = AppLog.getCustomVersion();
        result.put("appVersion", AppHelpers.isEmpty(value)?appInfo.getVersion():value);
        result.put("versionCode", appInfo.getVersionCode());
        result.put("netType", NetworkUtils.getNetworkAccessType(appInfo.getContext()));
        result.put("supportList", jsSdkVersion <= 1?this.legacyMethodsJson:this.publicMethodsJson);
        boolean withDeviceId = false;
        boolean withUserId = false;
        if(trusted) {
            withUserId = true;
            withDeviceId = true;
        } else if(record != null) {
            withDeviceId = record.infoList.contains("device_id");
            withUserId = record.infoList.contains("user_id");
        }

        value = AppLog.getServerDeviceId();
        if(withDeviceId && !AppHelpers.isEmpty(value)) {
            result.put("device_id", value);
        }

        AccountManager2 accountManager = AccountManager2.getInstance();
        if(accountManager.isLogin && withUserId) {
            result.put("user_id", accountManager.userId);
        }

        // When Logger.debug() is true, the record's grants are echoed back to the page.
        if(record != null && Logger.debug()) {
            JSONArray list = new JSONArray();
            Iterator iterator = record.callList.iterator();

            while(iterator.hasNext()) {
                Object name = iterator.next();
                list.put(name);
            }

            result.put("callList", list);
            list = new JSONArray();
            iterator = record.infoList.iterator();

            while(iterator.hasNext()) {
                Object name = iterator.next();
                list.put(name);
            }

            result.put("infoList", list);
        }

    }

    public String getCustomAppName() {
        return null;
    }

    /**
     * Opens the gallery through imageListener. Valid http URLs in images are used first;
     * image_list objects are read only when none were valid. Returns false with no images, no
     * listener, or null params, which throws into the catch.
     */
    private boolean callGallery(JSONObject params) throws Exception {
        boolean shown = false;

        try {
            int index = params.optInt("index", 0);
            List<ImageInfo> images = new ArrayList<>();
            JSONArray urls = params.optJSONArray("images");
            int count;
            if(urls != null && urls.length() > 0) {
                int length = urls.length();

                for(int i = 0; i < length; ++i) {
                    String url = urls.getString(i);
                    if(ErrorCodeResolver.isHttpUrl(url)) {
                        ImageInfo info = new ImageInfo(url, null);
                        images.add(info);
                    }
                }
            }

            JSONArray imageList = null;
            if(images.isEmpty()) {
                imageList = params.optJSONArray("image_list");
            }

            if(imageList != null && imageList.length() > 0) {
                count = imageList.length();

                for(int i = 0; i < count; ++i) {
                    ImageInfo info = ImageInfo.fromJson(imageList.getJSONObject(i), false);
                    if(info != null) {
                        images.add(info);
                    }
                }
            }

            int selected;
            // An out-of-range index falls back to 0; for example index 5 with 3 images shows the
            // first.
            if(index >= 0 && index < images.size()) {
                selected = index;
            } else {
                selected = 0;
            }

            if(!images.isEmpty() && this.imageListener != null) {
                this.imageListener.onImageList(images, selected);
                shown = true;
            }
        } catch (Exception e) {
            if(Logger.debug()) {
                new StringBuilder("call gallery fail: ").append(e);
            }
        }

        return shown;
    }

    /**
     * Creates and registers wxApi at most once per bridge; a null context does not count as an
     * attempt. A false registerApp or an exception leaves wxApi null, and the failure is logged as
     * a weixin_share event labelled with the signature hash.
     */
    private boolean ensureWxApi() {
        if(this.wxApi != null) {
            return true;
        } else if(this.wxInitAttempted) {
            return false;
        } else {
            Context context = null;
            if(this.contextRef != null) {
                context = this.contextRef.get();
            }

            if(context == null) {
                return false;
            } else {
                this.wxInitAttempted = true;
                String appId = this.appConfig.wechatAppId;
                if(!AppHelpers.isEmpty(appId)) {
                    System.currentTimeMillis();

                    try {
                        this.wxApi = WXAPIFactory.createWXAPI(context, appId, true);
                        if(!this.wxApi.registerApp(appId)) {
                            this.wxApi = null;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    System.currentTimeMillis();
                }

                boolean available;
                if(this.wxApi != null) {
                    available = true;
                } else {
                    available = false;
                }

                if(!available) {
                    String signatureHash = AppLog.getSignatureHash(context);
                    String label;
                    if(signatureHash == null) {
                        label = "failed_to_get_signature_hash";
                    } else {
                        label = "signature_hash " + signatureHash;
                    }

                    EventLogger.onEvent(context, "weixin_share", label, 0L, System.currentTimeMillis());
                }

                return available;
            }
        }
    }

    /**
     * Uses wxApi when present; otherwise a fresh, unregistered API object is made only for this
     * check. False without a context or an app id.
     */
    private boolean isWxInstalled() {
        boolean installed = false;
        if(this.contextRef != null && this.contextRef.get() != null) {
            if(this.wxApi != null) {
                installed = this.wxApi.isWXAppInstalled();
            } else {
                String appId = this.appConfig.wechatAppId;
                if(!AppHelpers.isEmpty(appId)) {
                    IWXAPI api = WXAPIFactory.createWXAPI(this.contextRef.get(), appId, true);
                    installed = api.isWXAppInstalled();
                }
            }
        }

        return installed;
    }

    /**
     * Sends a webpage message to WeChat, scene 0 for a chat and 1 for moments; thumbData is
     * attached only when the image task produced it.
     */
    private void shareWeixinWebpage(boolean toMoments, String title, String description, String webpageUrl, byte[] thumbData) {
        Context context = null;
        if(this.contextRef != null) {
            context = this.contextRef.get();
        }

        if(context != null) {
            if(!this.isWxInstalled()) {
                int messageId = ShareConfig.showNotInstalledHint()?R.string.toast_weixin_not_install:R.string.toast_weixin_not_work;
                DimensUtils.showToast(context, R.drawable.close_popup_textpage, messageId);
            } else if(!this.ensureWxApi()) {
                DimensUtils.showToast(context, R.drawable.close_popup_textpage, R.string.toast_weixin_not_available);
            } else {
                int scene = 0;
                if(toMoments) {
                    scene = 1;
                }

                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = webpageUrl;
                WXMediaMessage message = new WXMediaMessage();
                message.mediaObject = webpage;
                message.title = title;
                message.description = description;
                if(thumbData != null) {
                    message.thumbData = thumbData;
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time serves as the transaction id of the request.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.scene = scene;
                req.message = message;
                this.wxApi.sendReq(req);
            }
        }

    }

    /**
     * Shares to QQ or Qzone only from an Activity context, passing the app_name string as the
     * source name.
     */
    private void shareQq(boolean toQzone, String title, String description, String imageUrl, String imagePath, String targetUrl) {
        Context context = null;
        if(this.contextRef != null) {
            context = this.contextRef.get();
        }

        if(context != null) {
            Activity activity = null;
            if(context instanceof Activity) {
                activity = (Activity)context;
            }

            if(activity != null) {
                if(!QqShareHelper.isQqShareSupported(activity)) {
                    DimensUtils.showToast(activity, R.drawable.close_popup_textpage, R.string.toast_qq_not_install);
                } else {
                    String appName = activity.getString(R.string.app_name);
                    new StringBuilder().append(appName).append(QqShareHelper.getShareAction());
                    if(toQzone) {
                        QqShareHelper.shareToQzone(activity, targetUrl, title, description, imageUrl, imagePath, appName);
                    } else {
                        QqShareHelper.shareToQq(activity, targetUrl, title, description, imageUrl, imagePath, appName);
                    }
                }
            }
        }

    }

    /**
     * Checks the target app before sharing: returns false for no context or an unsupported
     * platform, and true once a toast or a share was started. Without an image it shares at once;
     * with one it shows a progress dialog and starts ShareImageTask, and the first message code 12
     * with the current sequence shares.
     */
    public final boolean shareTo(String platform, JsBridge.ShareInfo shareInfo) {
        Context context = null;
        if(this.contextRef != null) {
            context = this.contextRef.get();
        }

        if(context == null) {
            return false;
        } else {
            if(!"weixin".equals(platform) && !"weixin_moments".equals(platform)) {
                if(!"qzone_sns".equals(platform) && !"qzone".equals(platform) && !"qq".equals(platform)) {
                    return false;
                }

                if(!QqShareHelper.isQqShareSupported(context)) {
                    DimensUtils.showToast(context, R.drawable.close_popup_textpage, R.string.toast_qq_not_install);
                    return true;
                }
            } else {
                if(!this.isWxInstalled()) {
                    DimensUtils.showToast(context, R.drawable.close_popup_textpage, ShareConfig.showNotInstalledHint()?R.string.toast_weixin_not_install:R.string.toast_weixin_not_work);
                    return true;
                }

                if(!this.ensureWxApi()) {
                    DimensUtils.showToast(context, R.drawable.close_popup_textpage, R.string.toast_weixin_not_available);
                    return true;
                }
            }

            if(AppHelpers.isEmpty(shareInfo.image)) {
                this.shareByPlatform(shareInfo);
            } else {
                // Load the share image first; a timeout message shares without it after 3.5 seconds.
                ++this.shareSeq;
                shareInfo.seq = this.shareSeq;
                // The dialog is held weakly in ShareInfo so handleMsg can close it when message
                // code 12 arrives.
                ProgressDialog dialog = new ProgressDialog(context);
                dialog.setMessage(context.getString(R.string.tip_prepare_image_for_share));
                dialog.setCancelable(true);
                dialog.show();
                shareInfo.progressDialog = new WeakReference<>(dialog);
                Message message = this.handler.obtainMessage(12, shareInfo);
                this.handler.sendMessageDelayed(message, 3500L);
                // The task gets the application context, not the Activity.
                Context appContext = context.getApplicationContext();
                (new JsBridge.ShareImageTask(appContext, this.handler, shareInfo)).execute(new Void[0]);
            }

            return true;
        }
    }

    /**
     * Maps the platform to a sender: qzone_sns and qzone go to Qzone, qq to QQ, and any other
     * platform does nothing. Only an http image URL is passed to QQ, together with any downloaded
     * imagePath.
     */
    private void shareByPlatform(JsBridge.ShareInfo shareInfo) {
        String platform = shareInfo.platform;
        String title = shareInfo.title;
        String desc = shareInfo.desc;
        String url = shareInfo.url;
        String imageUrl = null;
        if(ErrorCodeResolver.isHttpUrl(shareInfo.image)) {
            imageUrl = shareInfo.image;
        }

        byte[] thumbData = shareInfo.thumbData;
        String imagePath = shareInfo.imagePath;
        if("weixin".equals(platform)) {
            this.shareWeixinWebpage(false, title, desc, url, thumbData);
        } else if("weixin_moments".equals(platform)) {
            this.shareWeixinWebpage(true, title, desc, url, thumbData);
        } else if(!"qzone_sns".equals(platform) && !"qzone".equals(platform)) {
            if("qq".equals(platform)) {
                this.shareQq(false, title, desc, imageUrl, imagePath, url);
            }
        } else {
            this.shareQq(true, title, desc, imageUrl, imagePath, url);
        }

    }

    private void openScheme(JSONObject params) {
        try {
            Context context = null;
            if(this.contextRef != null) {
                context = this.contextRef.get();
            }

            Activity activity = null;
            if(context instanceof Activity) {
                activity = (Activity)context;
            }

            if(activity != null && AppHelpers.isAlive(activity)) {
                // 58 in the check below is the code of ':'.
                String type = params.optString("type");
                // The type must not carry its own scheme.
                if(!AppHelpers.isEmpty(type) && type.indexOf(58) < 0) {
                    UrlBuilder urlBuilder = new UrlBuilder("sslocal://" + type);
                    JSONObject args = params.optJSONObject("args");
                    if(args != null && args.length() > 0) {
                        Iterator<String> keys = args.keys();

                        while(keys.hasNext()) {
                            String key = keys.next();
                            Object value = args.get(key);
                            if(value instanceof Integer) {
                                urlBuilder.addParam(key, ((Integer)value).intValue());
                            } else if(value instanceof Long) {
                                urlBuilder.addParam(key, ((Long)value).longValue());
                            } else if(value instanceof Double) {
                                // Doubles are added as their decimal string.
                                double doubleValue = (Double)value;
                                urlBuilder.addParam(key, String.valueOf(doubleValue));
                            } else if(value instanceof String) {
                                urlBuilder.addParam(key, (String)value);
                            }
                        }
                    }

                    AdUrlHandler.openUrl(activity, urlBuilder.build());
                }
            }
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Launches pkg_name through pkg_class when that component resolves, else through the package's
     * launch intent. Returns true when an activity started, and also when the package is this app
     * and no explicit component resolved, without launching anything; false for no Activity, empty
     * package, no launch intent or a failed start.
     */
    private boolean openThirdPartyApp(JSONObject params) throws Exception {
        String packageName = null;
        if(params != null) {
            packageName = params.optString("pkg_name");
        }

        String className = null;
        if(params != null) {
            className = params.optString("pkg_class");
        }

        Context context = this.getActivity();
        if(context != null && !AppHelpers.isEmpty(packageName)) {
            boolean isSelf = packageName.equals(context.getPackageName());
            Intent intent = null;

            if(!AppHelpers.isEmpty(className)) {
                intent = new Intent();
                intent.setComponent(new ComponentName(packageName, className));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if(!AppUtils.canResolveIntent(context, intent)) {
                    intent = null;
                }
            }

            if(intent == null && isSelf) {
                return true;
            } else {
                if(intent == null) {
                    intent = AppUtils.getLaunchIntent(context, packageName);
                }

                if(intent != null) {
                    try {
                        context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        ;
                    }
                }

                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Receives the gallery list and the already clamped start index.
     */
    public interface ImageListListener {
        void onImageList(List<ImageInfo> images, int index);
    }

    /**
     * Implemented by the context, the fragment or paramProvider to add values for a key to the
     * shared map in getJsValue.
     */
    public interface ParamProvider {
        void collectParams(String key, HashMap<String, Object> values);
    }

    /**
     * Reports game download progress to the page through onGameProgress and completion through
     * onGameComplete, taking the game id from the first ##-separated part of the download extra.
     */
    final class GameDownloadListener implements DownloadListener {
        private JsBridge bridge = JsBridge.this;
        private int lastProgress = 0;

        @Override
        public final void setDownloadId(long id) {
        }

        @Override
        public final void onStatusChanged(DownloadStatus2 status, int eventType, long totalBytes, long currentBytes, long extraValue) {
            if(status != null && bridge.getActivity() != null) {
                String downloadExtra = DownloadManager.getInstance().getDownloadExtra(bridge.getActivity(), status.id);
                if(!AppHelpers.isEmpty(downloadExtra)) {
                    String[] parts = downloadExtra.split("##");
                    if(parts != null && parts.length > 0) {
                        String gameId = parts[0];
                        // Event type 3 with status 8 is treated as completion; every other update
                        // is a progress report.
                        if(eventType == 3 && status.status == 8) {
                            WebView view = bridge.getWebView();
                            if(view != null) {
                                view.loadUrl("javascript:onGameComplete(\'" + gameId + "\')");
                            }
                        } else {
                            // Unknown or zero totals are skipped, which also prevents a division
                            // by zero.
                            if(totalBytes <= 0L) {
                                return;
                            }

                            // Example: with lastProgress 0, 50 of 1000 bytes gives 5 and is
                            // reported; 240 gives 24, only 19 more, and is skipped; 250 gives 25
                            // and is reported.
                            int progress = (int)(100L * currentBytes / totalBytes);
                            boolean report = false;
                            // Report at the start and then in steps of 20 percent.
                            if(progress - lastProgress >= 20 || lastProgress == 0 && progress >= 3) {
                                lastProgress = progress;
                                report = true;
                            }

                            if(report) {
                                WebView view = bridge.getWebView();
                                if(view != null && !AppHelpers.isEmpty(gameId)) {
                                    view.loadUrl("javascript:onGameProgress(\'" + gameId + "\',\'" + progress + "\')");
                                }
                            }
                        }
                    } else {
                        // An extra that splits into no parts unregisters this listener and removes
                        // it from the bridge's map.
                        DownloadManager.getInstance().unregisterDownloadListener(bridge.getActivity(), status.id, this);
                        bridge.downloadListeners.remove(Long.valueOf(status.id));
                    }
                }
            }
        }
    }

    /**
     * One queued call from the page: type, call for invocations, optional callbackId, function
     * name, params object and JSSDK version, 0 when absent.
     */
    public static final class JsMessage {
        public String type;
        public String callbackId;
        public String func;
        public JSONObject params;
        public int jsSdkVersion;

        protected JsMessage() {
        }
    }

    /**
     * Share request from the page, plus the sequence, dialog and image results added while
     * sharing.
     */
    public static final class ShareInfo {
        public int seq;
        public String platform;
        public String title;
        public String desc;
        public String image;
        public String url;
        public WeakReference<ProgressDialog> progressDialog;
        public byte[] thumbData;
        public String imagePath;

        public ShareInfo() {
        }

        /**
         * platform and title are required and throw JSONException when missing; desc, image and
         * url default to empty strings. A null object leaves every field null.
         */
        public final void parse(JSONObject json) throws JSONException {
            if(json != null) {
                this.platform = json.getString("platform");
                this.title = json.getString("title");
                this.desc = json.optString("desc");
                this.image = json.optString("image");
                this.url = json.optString("url");
            }
        }
    }

    /**
     * Downloads the share image off the main thread, then always posts message code 12 with the
     * same ShareInfo, even after a failure, so the share goes ahead without an image.
     */
    static final class ShareImageTask extends AsyncTask {
        private Context context;
        private Handler handler;
        private JsBridge.ShareInfo shareInfo;

        public ShareImageTask(Context context, Handler handler, JsBridge.ShareInfo shareInfo) {
            this.context = context;
            this.handler = handler;
            this.shareInfo = shareInfo;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            try {
                Bitmap bitmap = null;
                boolean downloaded = false;
                String imageUrl = this.shareInfo.image;
                boolean isWeixin = "weixin".equals(this.shareInfo.platform) || "weixin_moments".equals(this.shareInfo.platform);
                // A file already cached under the URL's digest is reused; otherwise it is
                // downloaded, and success counts only if the file then exists.
                if(ErrorCodeResolver.isHttpUrl(imageUrl)) {
                    ImageManager imageManager = new ImageManager(this.context);
                    String key = FileTextUtils.digest(imageUrl);
                    String imagePath = imageManager.getImagePath(key);
                    String imageName = ImageManager.getImageName(key);
                    String imageDir = imageManager.getImageDir(imageName);
                    if(ImageManager.isStorageAvailable()) {
                        File file = new File(imagePath);
                        downloaded = file.isFile();
                        if(!downloaded) {
                            downloaded = AdUrlHandler.downloadFile(this.context, 512000, imageUrl, null, imageDir, null, imageName, null, null, null);
                            if(downloaded) {
                                downloaded = file.isFile();
                            }
                        }
                    }

                    // WeChat gets a decoded thumbnail of 150 by 150; other platforms get the file
                    // path.
                    if(downloaded) {
                        if(isWeixin) {
                            bitmap = AppHelpers.decodeFileToSize(imagePath, 150, 150);
                        } else {
                            this.shareInfo.imagePath = imagePath;
                        }
                    }
                }

                // The thumbnail is JPEG at quality 85, and the bitmap is recycled after its bytes
                // are taken.
                if(isWeixin && bitmap != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
                    byte[] bytes = stream.toByteArray();
                    if(bytes != null) {
                        this.shareInfo.thumbData = bytes;
                    }

                    stream.close();
                    bitmap.recycle();
                }
            } catch (Throwable e) {
                ;
            }

            Message message = this.handler.obtainMessage(12, this.shareInfo);
            this.handler.sendMessage(message);
            return null;
        }
    }
}
