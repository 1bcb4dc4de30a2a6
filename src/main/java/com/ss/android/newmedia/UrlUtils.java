/*
 * Helpers for ad tracking urls, request headers, user agents, MediaStore lookups, url comparison
 * and installed-version checks. Tracking urls are sent by a background TrackUrlTask when the
 * network is up; otherwise they are appended to a JSON array string in AppDataBase.adTrackUrlList,
 * and sendPendingTrackUrls later sends what AppDataBase.getAdTrackUrls returns. Each sent url is
 * validated, has its timestamp and device-id placeholders filled, and its outcome logged as an
 * ad_stat event through appContext, so setAppContext must run before tracking.
 */
package com.ss.android.newmedia;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.WebView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.webview.UserAgentUtils;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.AdEventMonitor;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.HttpHeader;
import com.ss.android.http.legacy.BasicHeader;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

public class UrlUtils {
    /**
     * Read by TrackUrlTask when logging each request; null until setAppContext is called.
     */
    public static Context appContext = null;
    /**
     * Holds the last non-empty user agent seen; userAgentFetched makes the temporary-WebView
     * fallback run at most once per process.
     */
    private static String userAgent = null;
    private static boolean userAgentFetched = false;

    public static void setAppContext(Context context) {
        UrlUtils.appContext = context;
    }

    public static boolean isAppDownloadCode(int code) {
        // True only for 13, 14 and 15; any other code, including 0 or a negative, gives false.
        return code == 15 || code == 14 || code == 13;
    }

    public static void trackUrl(String url, Context context) {
        if (!AppHelpers.isEmpty(url)) {
            // A null or empty url sends and stores nothing.
            List<String> list = new ArrayList();
            list.add(url);
            trackUrlsInternal(list, context, false, 0);
        }
    }

    public static void trackUrls(List<String> list, Context context) {
        trackUrlsInternal(list, context, false, 0);
    }

    /**
     * The true flag becomes TrackUrlTask's sync field, so each url is passed through
     * AppHelpers.markRetry before sending.
     */
    public static void trackUrlsDelayed(List<String> list, Context context) {
        trackUrlsInternal(list, context, true, 0);
    }

    /**
     * tag becomes the task's trackType; only type 0 fills placeholders and records to
     * AdEventMonitor. A null context or a null or empty list does nothing.
     */
    public static void trackUrlsInternal(List<String> urlList, Context context, boolean delayed, int tag) {
        if (context != null && urlList != null && !urlList.isEmpty()) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                TrackUrlTask task = new TrackUrlTask(urlList, delayed);
                task.trackType = tag;
                // doInBackground ignores its parameters, so an empty array is enough.
                task.execute(new String[0]);
            } else {
                // No network: keep the urls so they can be sent later
                AppDataBase appDataBase = AppDataBase.getInstance();
                if (urlList != null && !urlList.isEmpty()) {
                    JSONArray url_array;
                    try {
                        // The stored array is parsed and the new urls appended, so offline urls
                        // pile up across calls without removing duplicates: stored ["a"] plus a
                        // call with ["b"] gives ["a","b"].
                        if (AppHelpers.isEmpty(appDataBase.adTrackUrlList)) {
                            url_array = new JSONArray();
                        } else {
                            url_array = new JSONArray(appDataBase.adTrackUrlList);
                        }

                        for (String url : urlList) {
                            // Empty or invalid urls are dropped here, before they are stored.
                            if (!AppHelpers.isEmpty(url) && ErrorCodeResolver.isValidUrl(url)) {
                                url_array.put(url);
                            }
                        }

                        appDataBase.adTrackUrlList = url_array.toString();
                    } catch (Exception e) {
                        // If the stored string is not a valid JSON array, the whole stored list is
                        // cleared, earlier urls included.
                        appDataBase.adTrackUrlList = null;
                    }
                }
            }

        }
    }

    /**
     * Stored urls are sent with sync set to true, so each one also goes through
     * AppHelpers.markRetry before the request.
     */
    public static void sendPendingTrackUrls() {
        AppDataBase appDataBase = AppDataBase.getInstance();
        List<String> trackUrlList = appDataBase.getAdTrackUrls();
        if (trackUrlList != null && !trackUrlList.isEmpty()) {
            // No network check is made here, and this method leaves adTrackUrlList as it is; a
            // failed request is only logged.
            TrackUrlTask task = new TrackUrlTask(trackUrlList, true);
            task.trackType = 0;
            task.execute(new String[0]);
        }
    }

    /**
     * Adds one header per JSON key whose key and value are both non-empty, then the custom user
     * agent last, so {"User-Agent":"a"} with custom "b" yields two User-Agent headers, "a" then
     * "b".
     */
    public static void addHeaders(List<HttpHeader> headerlist, String custom_user_agent, JSONObject headers) {
        if (headers != null) {
            Iterator iterator = headers.keys();

            while(iterator != null && iterator.hasNext()) {
                try {
                    // Any exception while reading one entry is swallowed and the loop moves on to
                    // the next key.
                    String key = (String)iterator.next();
                    String value = headers.optString(key);
                    if (!AppHelpers.isEmpty(key) && !AppHelpers.isEmpty(value)) {
                        headerlist.add(new BasicHeader(key, value));
                    }
                } catch (Exception e) {

                }
            }
        }

        if (!AppHelpers.isEmpty(custom_user_agent)) {
            headerlist.add(new BasicHeader("User-Agent", custom_user_agent));
        }
    }

    /**
     * Same filtering as addHeaders, but into a map, so a non-empty custom user agent replaces a
     * "User-Agent" value taken from the JSON.
     */
    public static void addParams(HashMap<String,String> headerlist, String custom_user_agent, JSONObject headers) {
        if (headers != null) {
            Iterator iterator = headers.keys();

            while(iterator != null && iterator.hasNext()) {
                try {
                    String key = (String)iterator.next();
                    String value = headers.optString(key);
                    if (!AppHelpers.isEmpty(key) && !AppHelpers.isEmpty(value)) {
                        headerlist.put(key, value);
                    }
                } catch (Exception e) {

                }
            }
        }

        if (!AppHelpers.isEmpty(custom_user_agent)) {
            headerlist.put("User-Agent", custom_user_agent);
        }
    }

    /**
     * Tries, in order, the given WebView's agent, the cached value, UserAgentUtils, and a
     * temporary WebView; each non-empty result is cached, and the result can still be null or
     * empty.
     */
    public static String getUserAgent(Context ctx, WebView webView) {
        if (webView != null) {
            String ua = webView.getSettings().getUserAgentString();
            if (!AppHelpers.isEmpty(ua)) {
                userAgent = ua;
                return ua;
            }
        }

        if (!AppHelpers.isEmpty(userAgent)) {
            return userAgent;
        } else {
            userAgent = UserAgentUtils.getUserAgent(ctx);
            if (!AppHelpers.isEmpty(userAgent)) {
                return userAgent;
            } else {
                // Last resort: read the user agent from a temporary WebView, only tried once
                if (!userAgentFetched && webView == null) {
                    // Only an Activity context is used to build the WebView, and the flag is set
                    // before trying, so a failure is not retried.
                    if (ctx != null && ctx instanceof Activity) {
                        userAgentFetched = true;

                        try {
                            // The temporary view is destroyed right after reading; any Throwable
                            // is swallowed, leaving userAgent as UserAgentUtils returned it.
                            WebView tempWebView = new WebView(ctx);
                            userAgent = tempWebView.getSettings().getUserAgentString();
                            tempWebView.destroy();
                        } catch (Throwable e) {

                        }
                    }
                }
                return userAgent;
            }
        }
    }

    public static Uri getMediaStoreUri(Context mContext, String filePath) {
        if (AppHelpers.isEmpty(filePath)) {
            return null;
        } else {
            Uri uri = null;
            Cursor cursor = null;

            try {
                ContentResolver resolver = mContext.getContentResolver();
                String[] selectionArgs = new String[]{filePath};
                String[] columns = new String[]{"_id"};
                cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, "_data= ?", selectionArgs, null);
                // A null cursor throws here and is caught below, so the result stays null.
                if (cursor.moveToFirst()) {
                    // Index 0 is the only requested column, _id.
                    int columnIndex = 0;
                    String id = cursor.getString(columnIndex);
                    Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    long longId = Long.parseLong(id);
                    uri = ContentUris.withAppendedId(baseUri, longId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed on every path, including after an exception.
                if (cursor != null) {
                    cursor.close();
                }

            }

            return uri;
        }
    }

    /**
     * Returns true for identical strings or strings equal after normalization; either argument
     * null gives false.
     */
    public static boolean isSameUrl(String url1, String url2) {
        if (url1 != null && url2 != null) {
            if (url1.equals(url2)) {
                return true;
            } else {
                Uri uri1 = Uri.parse(url1);
                Uri uri2 = Uri.parse(url2);
                if (TextUtils.isEmpty(uri1.getPath()) && TextUtils.isEmpty(uri1.getQuery())) {
                    url1 = url1 + "/";
                }

                if (TextUtils.isEmpty(uri2.getPath()) && TextUtils.isEmpty(uri2.getQuery())) {
                    url2 = url2 + "/";
                }

                // Compare without the '#' fragment
                int nIndex = url1.indexOf(35);
                String url1_hashless = nIndex > 0 ? url1.substring(0, nIndex) : url1;
                nIndex = url2.indexOf(35);
                String url2_hashless = nIndex > 0 ? url2.substring(0, nIndex) : url2;
                return url1_hashless.equals(url2_hashless);
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the installed versionCode, or -1 for a null context, an empty name, an uninstalled
     * package or any other error.
     */
    private static int getVersionCode(Context ctx, String packageName) {
        if (ctx != null && !TextUtils.isEmpty(packageName)) {
            try {
                return ctx.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                return -1;
            } catch (Throwable e) {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * True only when newVersion parses as an int strictly above the installed code: installed 120
     * with "121" gives true, "120" gives false, and "1.2" fails to parse and gives false. An
     * uninstalled package always gives false.
     */
    public static boolean isVersionGreater(Context ctx, String newVersion, String packageName) {
        int local_version_code = getVersionCode(ctx, packageName);
        if (local_version_code == -1) {
            return false;
        } else if (!TextUtils.isEmpty(newVersion)) {
            try {
                Integer remoteVersion = Integer.valueOf(newVersion);
                if (remoteVersion.intValue() > local_version_code) {
                    return true;
                }
            } catch (NumberFormatException e) {

            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Logs app_download_banned under wap_stat with the label and ext_json only when the label is
     * non-empty; null extras throws and is silently ignored.
     */
    public static void reportDownloadBanned(Context context, JSONObject extras) {
        if (context != null) {
            try {
                String label = extras.optString("label");
                JSONObject ext_json = extras.optJSONObject("ext_json");
                if (!AppHelpers.isEmpty(label)) {
                    EventLogger.onEvent(context, "wap_stat", "app_download_banned", label, 0L, 0L, ext_json);
                }

            } catch (Exception e) {

            }
        }
    }

    public static void appendLog(StringBuilder log) {
        // Appends AppLog's common parameters to the given builder in place.
        AppLog.appendCommonParams(log);
    }

    /**
     * Sends its urls one by one on a background thread; the result is always 0 and is not used by
     * the shown callers.
     */
    static final class TrackUrlTask extends AsyncTask {
        /**
         * A private copy of the caller's list; it stays null for a null or empty list, and then
         * sendAll does nothing.
         */
        private List<String> urls = null;
        /**
         * Must be set after construction and before execute to affect fillMacros and monitoring.
         */
        public int trackType = 0;
        private boolean sync;

        @Override
        protected final Object doInBackground(Object[] params) {
            return this.sendAll();
        }

        public TrackUrlTask(List<String> urls, boolean sync) {
            if (urls != null && !urls.isEmpty()) {
                this.urls = new ArrayList();
                this.urls.addAll(urls);
                if (Logger.debug()) {
                    StringBuilder str_builder = new StringBuilder();
                    str_builder.append("urls = ").append(urls.toString());
                }
            }

            this.sync = sync;
        }

        // Replaces the timestamp and id placeholders in the url
        private String fillMacros(String res) {
            // Only trackType 0 is handled. Both timestamp forms get the same millisecond value, so
            // "x?t={TS}" at time 1234 becomes "x?t=1234"; {UID} and __UID__ are replaced only when
            // the device id is non-empty and otherwise left in place.
            if (AppHelpers.isEmpty(res)) {
                return res;
            } else {
                try {
                    long timestamp;
                    switch(this.trackType) {
                        case 0:
                            if (res.contains("{TS}") || res.contains("__TS__")) {
                                timestamp = System.currentTimeMillis();
                                res = res.replace("{TS}", String.valueOf(timestamp));
                                res = res.replace("__TS__", String.valueOf(timestamp));
                            }

                            String deviceId = AppLog.getDeviceId();
                            if ((res.contains("{UID}") || res.contains("__UID__")) && !AppHelpers.isEmpty(deviceId)) {
                                res = res.replace("{UID}", deviceId);
                                res = res.replace("__UID__", deviceId);
                            }
                    }
                } catch (Exception e) {
                    // On any exception the url is returned as far as it was filled.
                    ;
                }

                return res;
            }
        }

        private Integer sendAll() {
            if (this.urls != null && !this.urls.isEmpty()) {
                Iterator iterator = this.urls.iterator();

                // The inner do-while skips urls failing isValidUrl, and the labeled break ends the
                // whole loop once the iterator is exhausted.
                urlLoop:
                while(true) {
                    String url;
                    do {
                        if (!iterator.hasNext()) {
                            break urlLoop;
                        }

                        url = (String)iterator.next();
                    } while(!ErrorCodeResolver.isValidUrl(url));

                    url = this.fillMacros(url);
                    if (this.sync) {
                        url = AppHelpers.markRetry(url);
                    }

                    if (this.trackType == 0) {
                        try {
                            // When the monitor is enabled, each filled url is recorded under
                            // TrackUrl before the request is made.
                            if (AdEventMonitor.getInstance().isEnabled()) {
                                JSONObject debugJson = new JSONObject();
                                debugJson.put("TrackUrl", url);
                                AdEventMonitor.getInstance().record(debugJson);
                            }
                        } catch (Exception e) {
                            ;
                        }
                    }

                    // Retried only on connect or socket timeouts
                    for(int i = 0; i <= 0; ++i) {
                        try {
                            NetworkUtils.executeGet(40960, url);
                            JSONObject trackJson = new JSONObject();
                            trackJson.put("url", url);
                            // A successful request is logged as track_url with value 200 and the
                            // url.
                            EventLogger.onEvent(UrlUtils.appContext, "ad_stat", "track_url", 200L, 0L, trackJson);
                            break;
                        } catch (Exception e) {
                            StringBuilder errorLog = new StringBuilder();
                            errorLog.append("error=").append(e.toString());
                            // An HTTP error logs track_url with its status code as the value, for
                            // example 404; other failures produce no event.
                            if (e instanceof HttpResponseException) {
                                try {
                                    int statusCode = ((HttpResponseException)e).getStatusCode();
                                    JSONObject ext_json = new JSONObject();
                                    ext_json.put("url", url);
                                    EventLogger.onEvent(UrlUtils.appContext, "ad_stat", "track_url", (long)statusCode, 0L, ext_json);
                                } catch (Exception ignored) {
                                }
                            }

                            // Any failure other than a connect or socket timeout leaves the
                            // attempt loop at once.
                            if (!(e instanceof ConnectTimeoutException) && !(e instanceof SocketTimeoutException)) {
                                break;
                            }
                        }
                    }
                }
            }

            // Always 0, whatever the individual requests did.
            return 0;
        }
    }
}
