/*
 * Collects load statistics for one WebView page session and sends them as wap_stat events. The
 * caller passes WebView callbacks to onPageStarted, onUrlLoading, onPageFinished, onReceivedError
 * and countPageVisit. These update shared fields: timings, pending links, error state, the
 * redirect flag and the visit count. The reporting methods read those fields. reportDomReady and
 * reportLoadResult send nothing until a tracked onPageStarted sets pageStartTime. Each started URL
 * also goes into loadingUrls, and a RetryRunnable fires after retryDelaySeconds. If the page is
 * still loading then, UrlCheckTask sends a failure hit for search, follow, media_profile or
 * subject pages.
 */
package com.ss.android.newmedia.jsbridge;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.action.EventReporter;
import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils.NetworkType;
import com.bytedance.frameworks.base.service.ServiceProvider;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.common.ad.AdEventLogger;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.model.ItemKey;
import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.newmedia.AppDataBase;
import com.ss.android.newmedia.config.WebViewConfig;
import com.ss.android.newmedia.util.AdUrlHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebPageStats {
    /**
     * Compiled lazily by UrlCheckTask on background threads; volatile so later tasks see the
     * compiled Pattern.
     */
    volatile Pattern concernPattern;
    private int errorCode;
    /**
     * First URL started since the last reportJumpLinks; onUrlLoading may reload it once.
     */
    private String retryUrl;
    volatile Pattern searchPattern;
    volatile Pattern subjectPattern;
    volatile Pattern pgcPattern = null;
    /**
     * Never reset, so the reload in onUrlLoading happens at most once per instance.
     */
    private int retryCount = 0;
    private boolean fileUrlSeen = false;
    private int visitCount = 0;
    private long pageStartTime = 0;
    private long pageFinishTime = 0;
    /**
     * True when a navigation left the original URL before the page finished; such loads are
     * reported with the plain load label.
     */
    private boolean clickToRedirect = false;
    private boolean pageFinished = false;
    private boolean receiveError = false;
    public boolean domReadySent = false;
    public String trackKey = null;
    private List<String> pendingLinks = new ArrayList<>();
    private Handler handler = new Handler();
    /**
     * Synchronized because RetryRunnable and onPageFinished both remove entries; a URL here has
     * started but not finished.
     */
    Set<String> loadingUrls = Collections.synchronizedSet(new HashSet<String>());
    private final int retryDelaySeconds;

    public WebPageStats() {
        int configured = ServiceProvider.getService(WebViewConfig.class).getRetryDelaySeconds();
        // A non-positive configured delay falls back to 10 seconds: 0 gives 10, 15 gives 15.
        this.retryDelaySeconds = configured <= 0 ? 10 : configured;
    }

    // Reports a page that is still loading once the delay has passed.
    final class UrlCheckTask extends AsyncTask<Void, Void, Boolean> {
        private Context context;
        private String url;

        public UrlCheckTask(String url, Context context) {
            this.url = url;
            this.context = context;
        }

        @Override
        protected final Boolean doInBackground(Void... params) {
            return classifyUrl();
        }

        /**
         * Patterns are tried in order search, concern, pgc, subject, and the first match picks the
         * pathname. For example, a URL with both /search/ and /pgc/ reports search. The subject
         * pattern needs no slash after the word, so /subjects also matches. Matching nothing sends
         * no hit. Request errors are swallowed and the result is always null.
         */
        private Boolean classifyUrl() {
            String target = this.url;
            if (searchPattern == null) {
                searchPattern = Pattern.compile("^(http|https):\\/\\/.+\\/search\\/.+");
            }
            String pathName;
            if (searchPattern.matcher(target).matches()) {
                pathName = "search";
            } else {
                if (concernPattern == null) {
                    concernPattern = Pattern.compile("^(http|https):\\/\\/.+\\/concern\\/.+");
                }
                if (concernPattern.matcher(target).matches()) {
                    pathName = "follow";
                } else {
                    if (pgcPattern == null) {
                        pgcPattern = Pattern.compile("^(http|https):\\/\\/.+\\/pgc\\/.+");
                    }
                    if (pgcPattern.matcher(target).matches()) {
                        pathName = "media_profile";
                    } else {
                        if (subjectPattern == null) {
                            subjectPattern = Pattern.compile("^(http|https):\\/\\/.+\\/subject.+");
                        }
                        if (subjectPattern.matcher(target).matches()) {
                            pathName = "subject";
                        } else {
                            pathName = null;
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(pathName)) {
                UrlBuilder builder = new UrlBuilder("http://stats.example/__utm.gif");
                builder.addParam("net_type", NetworkUtils.getNetworkTypeName(NetworkUtils.getNetworkType(this.context)));
                builder.addParam("pathname", pathName);
                builder.addParam("page_status", "fail");
                builder.addParam("url", this.url);
                try {
                    NetworkUtils.executeGet(-1, builder.build());
                } catch (Exception e) {
                }
            }
            return null;
        }
    }

    /**
     * Sends nothing unless trackKey is set and some pending link is non-empty. Clearing trackKey
     * after a send reports links once per key. retryUrl and the link list are reset on every call
     * with pending links, even when nothing was sent or JSON failed.
     */
    public final void reportJumpLinks(Context context, long adId, String logExtra) {
        if (this.pendingLinks == null || this.pendingLinks.isEmpty()) {
            return;
        }
        try {
            if (!AppHelpers.isEmpty(this.trackKey)) {
                JSONObject json = new JSONObject();
                JSONArray links = new JSONArray();
                Iterator<String> it = this.pendingLinks.iterator();
                boolean hasLinks = false;
                while (it.hasNext()) {
                    String next = it.next();
                    if (!AppHelpers.isEmpty(next)) {
                        links.put(next);
                        hasLinks = true;
                    }
                }
                if (hasLinks) {
                    json.put("track_key", this.trackKey);
                    json.put("links", links.toString());
                    if (!AppHelpers.isEmpty(logExtra)) {
                        json.put("log_extra", logExtra);
                    }
                    json.put("is_ad_event", 1);
                    AdEventLogger.logEvent(context, "wap_stat", "jump_links", null, adId, 0L, json, 1);
                    this.trackKey = null;
                }
            }
        } catch (Exception e) {
        }
        this.retryUrl = null;
        this.pendingLinks.clear();
    }

    /**
     * Every started URL arms a RetryRunnable, 10000 ms apart by default. pageStartTime is set only
     * by the first tracked start that AdUrlHandler.matchesUrl accepts against originalUrl, so
     * later starts never move it.
     */
    public final void onPageStarted(WebView webView, String url, boolean shouldTrack, String originalUrl) {
        if (webView != null && !TextUtils.isEmpty(url)) {
            if (this.retryUrl == null) {
                this.retryUrl = url;
            }
            Context applicationContext = webView.getContext().getApplicationContext();
            this.loadingUrls.add(url);
            this.handler.postDelayed(new RetryRunnable(this, url, applicationContext), this.retryDelaySeconds * 1000L);
        }
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (shouldTrack && AdUrlHandler.matchesUrl(originalUrl, url) && this.pageStartTime == 0) {
            this.pageStartTime = System.currentTimeMillis();
        }
    }

    public final void onPageFinished(WebView webView, String url) {
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        // A start caused by leaving the original page does not count as the page finishing.
        if (!this.clickToRedirect) {
            this.pageFinishTime = System.currentTimeMillis();
            this.pageFinished = true;
        }
        // Removing the URL here makes the pending RetryRunnable skip its check.
        this.loadingUrls.remove(url);
    }

    public final void onUrlLoading(WebView webView, String url) {
        boolean retryEnabled = false;
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        this.pendingLinks.add(url);
        // pageFinished is never cleared, so after the first finish every later navigation leaves
        // this false.
        this.clickToRedirect = (TextUtils.isEmpty(webView.getOriginalUrl()) || webView.getOriginalUrl().equals(url) || this.pageFinished) ? false : true;
        // For the listed host prefixes with a retryable retryUrl, the first hit reloads retryUrl
        // if retryHtmlLoadSwitch is 1 and counts event 2. Every such hit counts event 1.
        if (url.startsWith("http://ts.817px.com") || url.startsWith("http://m.miaony.com") || url.startsWith("http://m.zicaloy.com") || url.startsWith("http://ldgif.cc") || url.startsWith("http://dd.qqk789.com") || url.startsWith("http://ckno.cftsh.com") || url.startsWith("http://bdqq.fytxb.com") || url.startsWith("http://d.huobaotv.cc")) {
            if (ErrorCodeResolver.isRetryable(this.retryUrl)) {
                if (this.retryCount == 0) {
                    if (AppDataBase.getInstance().retryHtmlLoadSwitch == 1) {
                        retryEnabled = true;
                    }
                    if (retryEnabled) {
                        this.retryCount++;
                        EventReporter.reportCountEvent("html_url_retry", 2, null);
                        webView.loadUrl(this.retryUrl);
                    }
                }
                EventReporter.reportCountEvent("html_url_retry", 1, null);
            }
        }
        new StringBuilder("click to redirect: ").append(this.clickToRedirect);
    }

    /**
     * Only the latest code is kept, and receiveError stays set for the rest of the session.
     */
    public final void onReceivedError(int errorCode) {
        this.receiveError = true;
        this.errorCode = errorCode;
    }

    /**
     * Sent at most once, except that domReadySent stays false while clickToRedirect is true.
     * load_time is milliseconds since pageStartTime, and the caller's extJson is modified in
     * place.
     */
    public final void reportDomReady(WebView webView, ItemKey itemKey, long adId, JSONObject extJson) {
        if (webView == null || this.pageStartTime == 0 || itemKey == null || this.domReadySent) {
            return;
        }
        if (!this.clickToRedirect) {
            this.domReadySent = true;
        }
        Context applicationContext = webView.getContext().getApplicationContext();
        try {
            if (extJson == null) {
                extJson = new JSONObject();
            }
            extJson.put("ac", NetworkUtils.getNetworkAccessType(applicationContext));
            extJson.put("item_id", itemKey.itemId);
            extJson.put("aggr_type", itemKey.aggrType);
            extJson.put("load_time", System.currentTimeMillis() - this.pageStartTime);
            AppLog.onEvent("wap_stat", "domReady", null, itemKey.groupId, adId, extJson);
            if (!Logger.debug()) {
                return;
            }
            new StringBuilder("tag: domReady obj : ").append(extJson);
        } catch (Exception e) {
            e.toString();
        }
    }

    public final void reportLoadResult(WebView webView, ItemKey itemKey, long adId, String source, JSONObject extJson) {
        String label;
        long loadTime;
        long reportedTime;
        if (webView == null || this.pageStartTime == 0 || itemKey == null) {
            return;
        }
        // load_finish needs a finished, unredirected, error-free page. Otherwise the label is
        // load, and it becomes load_fail below when an error was received.
        if (!this.clickToRedirect && this.pageFinished && !this.receiveError) {
            label = "load_finish";
        } else {
            label = "load";
            new StringBuilder("finish: ").append(this.pageFinished).append(" receiveError: ").append(this.receiveError).append(" clickToRedirect: ").append(this.clickToRedirect);
        }
        try {
            Context context = webView.getContext();
            NetworkType networkType = NetworkUtils.getNetworkType(context);
            // With no network the event is dropped.
            if (networkType == NetworkType.NONE) {
                return;
            }
            AppDataBase appData = AbstractAppData.getInstance2();
            if (extJson == null) {
                extJson = new JSONObject();
            }
            extJson.put("ac", NetworkUtils.getNetworkTypeName(networkType));
            if (this.receiveError) {
                label = "load_fail";
                int error;
                // Example: -8 becomes 2 and -2 becomes 11; any unlisted code becomes 1.
                switch (this.errorCode) {
                    case -9:
                        error = 21;
                        break;
                    case -8:
                        error = 2;
                        break;
                    case -7:
                        error = 4;
                        break;
                    case -6:
                        error = 8;
                        break;
                    case -2:
                        error = 11;
                        break;
                    default:
                        error = 1;
                        break;
                }
                extJson.put("error", error);
            } else {
                // Without a finish time the load is measured up to now and labelled load.
                if (this.pageFinishTime <= 0) {
                    label = "load";
                }
                if (this.pageFinishTime > 0) {
                    loadTime = this.pageFinishTime - this.pageStartTime;
                } else {
                    loadTime = System.currentTimeMillis() - this.pageStartTime;
                }
                // A non-negative configured limit wins. Otherwise the threshold is 3000 ms on
                // Wi-Fi and 5000 ms on mobile, or 1 ms for ads (adId > 0). A threshold of 0, or a
                // faster load, sends nothing. Example: Wi-Fi, negative config, non-ad, a 2500 ms
                // load is skipped and a 4200 ms load reports 4200.
                long wifiLimit = appData.wapLoadTimeLimitWifi;
                long mobileThreshold = appData.wapLoadTimeLimitMobile;
                long wifiThreshold = adId > 0 ? 1L : 3000L;
                long mobileDefault = adId > 0 ? 1L : 5000L;
                if (wifiLimit >= 0) {
                    wifiThreshold = wifiLimit;
                }
                if (mobileThreshold < 0) {
                    mobileThreshold = mobileDefault;
                }
                if (networkType == NetworkType.WIFI) {
                    if (wifiThreshold == 0 || loadTime < wifiThreshold) {
                        reportedTime = 0;
                    } else {
                        reportedTime = loadTime;
                    }
                } else if (mobileThreshold == 0 || loadTime < mobileThreshold) {
                    reportedTime = 0;
                } else {
                    reportedTime = loadTime;
                }
                if (reportedTime <= 0) {
                    if (Logger.debug()) {
                        StringBuilder sb = new StringBuilder("skip wap_stat ");
                        sb.append(label).append(" ").append(loadTime).append(" ").append(wifiThreshold).append(" ").append(mobileThreshold);
                    }
                    return;
                }
                // Capped at 90000 ms, so a 120000 ms load reports 90000.
                extJson.put("load_time", Math.min(reportedTime, 90000L));
            }
            extJson.put("item_id", itemKey.itemId);
            extJson.put("aggr_type", itemKey.aggrType);
            // Flags pages whose path PagePreloader already loaded.
            extJson.put("preload", PagePreloader.isCached(webView.getUrl()) ? 1 : 0);
            extJson.put("is_ad_event", 1);
            AdEventLogger.logEvent(context, "wap_stat", label, source, adId, itemKey.groupId, extJson, 1);
            if (!Logger.debug()) {
                return;
            }
            new StringBuilder("tag: ").append(label).append(" load_time: ").append(extJson.get("load_time"));
        } catch (Exception e) {
        }
    }

    public final void countPageVisit(WebView webView, String url) {
        if (!AppHelpers.isEmpty(url) && url.equals(webView.getUrl()) && !url.equals("about:blank")) {
            if (url.startsWith("file://") && !this.fileUrlSeen) {
                this.fileUrlSeen = true;
            } else if (url.startsWith("file://") && this.fileUrlSeen) {
                return;
            }
            this.visitCount++;
        }
    }

    public final void reportJumpCount(Context context, long adId, String logExtra) {
        // Reports visitCount - 1 jumps, so 3 visits send 2; visitCount is reset either way.
        if (adId > 0 && this.visitCount > 1) {
            JSONObject json = new JSONObject();
            try {
                json.put("log_extra", logExtra);
                json.put("is_ad_event", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AdEventLogger.logEvent(context, "wap_stat", "jump_count", null, adId, this.visitCount - 1, json, 1);
        }
        this.visitCount = 0;
    }

    /**
     * Uses no instance state. Marks the caller's extJson, or a new object when null, as an ad
     * event and logs stay_page with stayTime.
     */
    public static void reportStayPage(Context context, long stayTime, long adId, String source, JSONObject extJson) {
        if (extJson == null) {
            extJson = new JSONObject();
        }
        try {
            extJson.put("is_ad_event", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdEventLogger.logEvent(context, "wap_stat", "stay_page", source, adId, stayTime, extJson, 1);
    }
}
