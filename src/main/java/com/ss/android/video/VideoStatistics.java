/*
 * Builds one JSON record per video playback from timestamps, strings and nested error fields. It
 * then hands that record to a background StatisticsSendTask, which adds IP, DNS, redirect and
 * reachability data and logs the record as the "video_playq" event. The expected order is
 * construction, which runs init, followed by startPlay, the mark and report calls, and then
 * endPlay or finish. startPlay and finish flush the current record, and startPlay also starts a
 * new one. Between a flush and the next init, stats is null and every write is ignored. The static
 * clientIp and localDnsIp are shared by all instances and threads. DnsFetchTask refreshes them
 * when connectivity changes.
 */
package com.ss.android.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.article.common.helper.EventReporter;
import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.app.AppData;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.app.BaseApplication;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.SettingsHelper;
import com.ss.android.newmedia.AbstractAppData;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * make sure all method invokers run on main thread, or may case JSONObject concurrent access problems.
 */
public final class VideoStatistics {

    /**
     * This is the record currently being filled. The same object is passed to the send thread on
     * flush, after which this field is set to null.
     */
    JSONObject stats;
    /**
     * This count is sent with each flushed record and is written as "bc" only when it is positive
     * and both "vt" and "et" exist. The send task runs its DNS and redirect probes only when the
     * count is positive or "lt" is present.
     */
    int bufferCount = 0;
    private NetworkReceiver networkReceiver;
    boolean sdkAtLeast17 = false;

    /**
     * These values are cached across instances. Once localDnsIp is non-empty, send tasks skip the
     * DNS lookup and copy the cached values into each record as "ip" and "dns".
     */
    static String clientIp, localDnsIp;

    private String videoUrl;
    private AbstractAppData mediaConfig = AbstractAppData.getInstance();
    private Context appContext;
    /**
     * The id survives init, so each new record gets it again as "wid".
     */
    String playId = "";
    /**
     * Set by reportNetworkTimeout and cleared by setVideoUrl and flush. When it reaches the send
     * task as true, and diagnosis is enabled, it triggers the "errt" reachability check.
     */
    private boolean timedOut = false;
    /**
     * The receiver treats the first broadcast after this flag is cleared as a baseline and only
     * sets the flag. Later broadcasts start a DnsFetchTask. startPlay clears the flag for each new
     * record.
     */
    boolean hasConnected = false;

    public VideoStatistics(Context context, String version) {
        // init and flush register and unregister the receiver on this application context.
        appContext = context.getApplicationContext();
        init(version);
        sdkAtLeast17 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public final void init(String version) {
        // Replaces the record without sending the old one, so callers flush before calling init
        // again.
        stats = new JSONObject();
        // "sv" is "1.0" when mediaPlayerType is 0, and "2.0" otherwise.
        putString("sv", SSMediaPlayerWrapper.mediaPlayerType == 0 ? "1.0" : "2.0");
        putString("v", version);
        putString("n", NetworkUtils.getNetworkTypeName(appContext));
        putString("m", NetworkUtils.getNetworkOperatorName(appContext));
        putString("wid", playId);
        // Bit 1 of videoStatisticsFlag turns on connectivity tracking. flush unregisters the
        // receiver and sets it to null, so each record registers a receiver again here.
        if ((mediaConfig.videoStatisticsFlag & 1) > 0) {
            if (networkReceiver == null) networkReceiver = new NetworkReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            appContext.registerReceiver(networkReceiver, filter);
        }
    }

    /**
     * reset PlayId
     */
    public final void setPlayId(String id) {
        // "pt" is stamped even when the id is empty; only a non-empty id replaces "wid" and
        // playId.
        putCurrentTime("pt");
        if (!TextUtils.isEmpty(id)) {
            putString("wid", id);
            playId = id;
        }
    }

    public final void startPlay(String version, String videoUrl) {
        // Closes the previous record before sending it. If playback had started ("vt"), it stamps
        // "et"; otherwise it stamps "lt". For example, a record with "vt" and a bufferCount of 3
        // gets "et" and "bc":3.
        putCurrentTime(hasKey("vt") ? "et" : "lt");
        if (hasKey("vt") && hasKey("et") && bufferCount > 0) putTime("bc", bufferCount);
        flush();
        // flush has just reset the count to 0, and this sets it to -1. Clearing hasConnected makes
        // the receiver registered by init ignore its first broadcast.
        bufferCount = -1;
        stats = null;
        hasConnected = false;
        init(version);
        // Stamped after init so that "st" lands in the new record and not the one just sent.
        putCurrentTime("st");
        setVideoUrl(videoUrl);
    }

    public final void endPlay(boolean isDirectPlay) {
        // With direct play the record is sent without new timestamps. Otherwise "et" is stamped if
        // playback began, and "lt" is stamped only if no load time exists yet.
        if (!isDirectPlay) {
            // check if user played the video at all
            if (hasKey("vt")) putCurrentTime("et");
            else if (!hasKey("lt")) putCurrentTime("lt");
        }
        flush();
    }

    public final void markLoadFinish() {
        // Before "vt" each call overwrites "lt"; after "vt" each call overwrites "et".
        if (!hasKey("vt")) {
            putCurrentTime("lt");
        } else {
            putCurrentTime("et");
        }
    }

    public final void reportApiError(String apiUrl, String httpStatus,
                               String serverMsg, String errorDesc, String exception) {
        // Each non-empty argument goes under "ex"."api_error" with a fixed key. Empty arguments
        // leave any earlier value under that key untouched.
        if (!AppHelpers.isEmpty(apiUrl)) putNestedExtra(stats, "api_error", "url", apiUrl);
        if (!AppHelpers.isEmpty(httpStatus)) putNestedExtra(stats, "api_error", "error1", httpStatus);
        if (!AppHelpers.isEmpty(serverMsg)) putNestedExtra(stats, "api_error", "error2", serverMsg);
        if (!AppHelpers.isEmpty(errorDesc)) putNestedExtra(stats, "api_error", "data_error1", errorDesc);
        if (!AppHelpers.isEmpty(exception)) putNestedExtra(stats, "api_error", "data_error2", exception);
    }

    public final void reportNetworkTimeout() {
        // The flag is kept past this call so the send task can probe the URL; setVideoUrl clears
        // it again.
        timedOut = true;
        putExtra(stats, "network_error", "timeout");
    }

    /**
     * The returned object is the same one given to the send thread, which later adds "ip", "dns",
     * "si" and other fields to it.
     */
    public final JSONObject finish() {
        if (hasKey("vt")) {
            putCurrentTime("et");
        } else {
            markLoadFinish();
        }
        if (hasKey("vt") && hasKey("et") && bufferCount > 0) putTime("bc", bufferCount);

        JSONObject ret = stats;
        flush();
        return ret;
    }

    public final void putError(String type, Object desc) {
        try {
            putNestedExtra(stats, "error", type, desc);
        } catch (Exception e) {
            // do nothing
        }
    }

    public final void markBuffering() {
        if (stats == null) return;
        try {
            // Buffering is flagged as "br":1 only after "vt" exists, so buffering during the
            // initial load is not recorded here.
            if (hasKey("vt")) stats.put("br", 1);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Writes stats.ex.level1.key = value and creates either level when it is missing. For example,
     * ("error","DNS_ERR","ERR:5") gives {"ex":{"error":{"DNS_ERR":"ERR:5"}}}. If an existing level
     * is not a JSONObject, getJSONObject throws and the value is dropped.
     */
    public static void putNestedExtra(JSONObject stats, String level1, String key, Object value) {
        if (stats == null || AppHelpers.isEmpty(level1) || AppHelpers.isEmpty(key)) return;
        try {
            JSONObject extra = null;
            if (stats.has("ex")) extra = stats.getJSONObject("ex");
            if (extra == null) {
                extra = new JSONObject();
                stats.put("ex", extra);
            }
            JSONObject target = null;
            if (extra.has(level1)) target = extra.getJSONObject(level1);
            if (target == null) {
                target = new JSONObject();
                extra.put(level1, target);
            }
            target.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as putNestedExtra with one level: stats.ex.type = value.
     */
    public static void putExtra(JSONObject stats, String type, Object value) {
        if (stats == null || AppHelpers.isEmpty(type)) return;
        try {
            JSONObject extra = null;
            if (stats.has("ex")) extra = stats.getJSONObject("ex");
            if (extra == null) {
                extra = new JSONObject();
                stats.put("ex", extra);
            }
            extra.put(type, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always replaces "ad_info" with a new object and adds "ad_leave" only for positive times, so
     * 0 produces an empty {}.
     */
    public final void setAdLeaveTime(long adLeaveTime) {
        try {
            JSONObject adInfo = new JSONObject();
            if (adLeaveTime > 0) {
                adInfo.put("ad_leave", adLeaveTime);
            }
            if (stats != null) stats.put("ad_info", adInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void setType(int type) {
        putTime("type", type);
    }

    public final void markVideoStart() {
        // Removing "lt" keeps a started record from holding a load time. After that, "et" records
        // the end, and "vt" is stamped only on the first call.
        if (hasKey("lt") && !AppHelpers.isEmpty("lt") && stats != null) {
            try {
                stats.remove("lt");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!hasKey("vt")) {
            putCurrentTime("vt");
        }
    }

    public final void putCurrentTime(String place) {
        putTime(place, System.currentTimeMillis());
    }

    public final void putString(String key, String value) {
        if (AppHelpers.isEmpty(key) || value == null || stats == null) return;
        try {
            stats.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void putTime(String place, long time) {
        // Negative values are rejected, so a bufferCount of -1 could never be stored even without
        // the callers' positive checks.
        if (AppHelpers.isEmpty(place) || time < 0 || stats == null) return;
        try {
            stats.put(place, time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final boolean hasKey(String key) {
        // Returns false for every key while stats is null, so after a flush the mark methods
        // choose as if the record were empty.
        return stats != null && !AppHelpers.isEmpty(key) && stats.has(key);
    }

    public final void setVideoUrl(String videoUrl) {
        // An invalid URL is ignored and leaves the previous videoUrl, "vu" and timedOut unchanged.
        if (ErrorCodeResolver.isValidUrl(videoUrl) && stats != null) {
            timedOut = false;
            this.videoUrl = videoUrl;
            putString("vu", videoUrl);
        }
    }

    /**
     * Formats one "key:value" line per key. Any exception during iteration discards all of the
     * text.
     */
    static void logStatistics(JSONObject stats) {
        if (stats != null) {
            Iterator<String> iter = stats.keys();
            StringBuffer sb = new StringBuffer();
            try {
                while (iter.hasNext()) {
                    String key = iter.next();
                    if (key != null) {
                        sb.append(key).append(':').append(String.valueOf(stats.get(key))).append("\n");
                    }
                }
            } catch (Exception e) {
                sb = null;
            }
            if (sb != null) {
                new StringBuilder("video statistics: \n").append((Object) sb);
            }
        }
    }

    /**
     * The receiver is unregistered first, even when there is no record. A second flush with stats
     * null therefore sends nothing.
     */
    public final void flush() {
        if (networkReceiver != null) {
            appContext.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        if (stats != null) {
            // Guarantees that every sent record has an "ad_info" object, empty if none was set.
            if (!hasKey("ad_info")) {
                setAdLeaveTime(0);
            }
            // The thread receives this exact object along with the current url, count and timeout
            // flag. The fields below are reset so the next record starts clean.
            new StatisticsSendTask(stats, videoUrl, bufferCount, timedOut).start();
            timedOut = false;
            stats = null;
            bufferCount = 0;
            videoUrl = null;
        }
    }

    /**
     * info must have at least 3 slots: index 0 is the client IP, 1 is the local DNS IP and 2 is an
     * error text. The JSON endpoint is tried first, and the HTML page is used only when either IP
     * is still empty.
     */
    public static void fetchDnsIps(String[] info) {
        // The diagnosis hosts are the build's settings (ss.properties); unset, that lookup is skipped
        SettingsHelper settings = SettingsHelper.getInstance(BaseApplication.getInstance());
        String dnsUrl = settings.getString("video_dns_diagnosis_url", "");
        String diagnosisUrl = settings.getString("video_cdn_diagnosis_url", "");
        if (!TextUtils.isEmpty(dnsUrl)) try {
            String taobaoResult;
            if (!TextUtils.isEmpty((taobaoResult = NetworkUtils.executeGet(200 * 1024, dnsUrl)))) {
                JSONObject taobao = new JSONObject(taobaoResult);
                info[0] = taobao.optString("ClientIP");
                info[1] = taobao.optString("LocalDnsIP");
            }
        } catch (Exception e) {
            // do nothing;
        }

        if ((TextUtils.isEmpty(info[0]) || TextUtils.isEmpty(info[1])) && !TextUtils.isEmpty(diagnosisUrl)) {
            try {
                String logUrl = diagnosisUrl;
                String html = NetworkUtils.executeGet(200 * 1024, logUrl);
                if (!AppHelpers.isEmpty(html)) {
                    // Takes the text between the first quote after the first "<iframe" and the
                    // next quote. If "<iframe" is absent, indexOf returns -1 and the quote search
                    // starts at the beginning of the page. A missing quote makes substring throw,
                    // which is caught below.
                    int start = html.indexOf("\"", html.indexOf("<iframe")) + 1;
                    int end = html.indexOf("\"", start);
                    String url = html.substring(start, end);
                    if (ErrorCodeResolver.isValidUrl(url)) {
                        html = NetworkUtils.executeGet(200 * 1024, url);
                        if (!AppHelpers.isEmpty(html)) {
                            start = html.indexOf("\"", html.indexOf("<iframe")) + 1;
                            end = html.indexOf("\"", start);
                            url = html.substring(start, end);
                            if (ErrorCodeResolver.isValidUrl(url)) {
                                html = NetworkUtils.executeGet(200 * 1024, url);
                                if (!AppHelpers.isEmpty(html)) {
                                    // After following two nested iframe links, the first two IPv4
                                    // addresses in the final page are taken, in order, as the
                                    // client IP and the local DNS IP.
                                    Matcher matcher = ipMatcher(html);
                                    if (matcher != null) {
                                        if (matcher.find()) info[0] = matcher.group();
                                        if (matcher.find()) info[1] = matcher.group();
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log("VideoStatistics", "error fetch DNSIP : " + e.toString());
                int errorCode = AppLog.getLastErrorCode();
                // The code is recorded only when it is positive, as "ERR:" followed by the code.
                if (errorCode > 0) info[2] = "ERR:" + errorCode;
            }
        }
    }

    static Matcher ipMatcher(String html) {
        Matcher matcher = null;
        if (!AppHelpers.isEmpty(html)) {
            Pattern pattern = Pattern.compile("(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)");
            if (pattern != null) {
                matcher = pattern.matcher(html);
            }
        }
        return matcher;
    }

    /**
     * Runs on its own thread with the record and values captured at flush. It writes into the
     * record, probes the network and then logs the record.
     */
    public static final class StatisticsSendTask extends CancelableThread {

        private JSONObject stats;
        private String url;
        private int bufferCount;
        private boolean timedOut = false;

        public StatisticsSendTask(JSONObject obj, String url, int bufferCount, boolean timedOut) {
            stats = obj;
            this.url = url;
            this.bufferCount = bufferCount;
            this.timedOut = timedOut;
        }

        @Override
        public final void run() {
            // The DNS lookup runs only when bit 1 is set, the record shows buffering or load time,
            // and no DNS IP is cached yet.
            boolean trackHint = (AbstractAppData.getInstance().videoStatisticsFlag & 1) > 0 &&
                    (bufferCount > 0 || hasEvent("lt"));
            String[] resultIpSet = new String[3];
            String url = this.url;
            if (trackHint && TextUtils.isEmpty(localDnsIp)) {
                fetchDnsIps(resultIpSet);
                // The cache is overwritten even with nulls, so a failed lookup is retried by the
                // next qualifying task.
                clientIp = resultIpSet[0];
                localDnsIp = resultIpSet[1];
                try {
                    if (stats != null && !AppHelpers.isEmpty(resultIpSet[2])) {
                        putNestedExtra(stats, "error", "DNS_ERR", resultIpSet[2]);
                    }
                } catch (Exception e) {
                    Logger.log("VideoStatistics", "error when fetch DNSIP : " + e.toString());
                }
            }
            try {
                // Copied from the cache whether this task fetched the values or an earlier task
                // did.
                if (stats != null && !AppHelpers.isEmpty(clientIp)) stats.put("ip", clientIp);
                if (stats != null && !AppHelpers.isEmpty(localDnsIp)) stats.put("dns", localDnsIp);
            } catch (Exception e) {
                /* do nothing */
            }

            try {
                // Bit 2 turns on the probe of the CDN server behind the video URL, under the same
                // buffering or load-time condition.
                trackHint = (AbstractAppData.getInstance().videoStatisticsFlag & 2) > 0 &&
                        (bufferCount > 0 || hasEvent("lt"));

                if (trackHint) {
                    resultIpSet = new String[3];
                    if (ErrorCodeResolver.isValidUrl(url)) {
                        HttpURLConnection connection = null;
                        String location = "";
                        String locationval = "";
                        int errorCode = -1;
                        // 访问到重定向的ip地址
                        try {
                            connection = (HttpURLConnection) new URL(url).openConnection();
                            // Redirects are not followed so that the "location" header of the
                            // first response can be read.
                            connection.setInstanceFollowRedirects(false);
                            connection.setConnectTimeout(5000);
                            // When bit 4 is set and the URL contains that host text, a HEAD
                            // request reads the first IPv4 address from the "Fw-Via" header and
                            // the URL stays unchanged. Otherwise a GET request reads the first
                            // IPv4 address from the redirect "location", and the URL becomes that
                            // target.
                            if ((AbstractAppData.getInstance().videoStatisticsFlag & 4) > 0 && url.contains("v2.video-cdn" +
                                    ".example")) {
                                connection.setRequestMethod("HEAD");
                                connection.connect();
                                location = connection.getHeaderField("Fw-Via");
                                if (!AppHelpers.isEmpty(location)) {
                                    Matcher matcher = ipMatcher(location);
                                    if (matcher != null) {
                                        while (matcher.find()) {
                                            locationval = matcher.group();
                                            break;
                                        }
                                    }
                                }
                            } else {
                                connection.setRequestMethod("GET");
                                connection.connect();
                                location = connection.getHeaderField("location");
                                // With no redirect, location is null, ipMatcher returns null, and
                                // url becomes null, so "vu" is not overwritten below.
                                Matcher matcher = ipMatcher(location);
                                if (matcher != null) {
                                    while (matcher.find()) {
                                        locationval = matcher.group();
                                        break;
                                    }
                                }
                                url = location;
                            }
                            if (connection != null) connection.disconnect();
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            errorCode = AppLog.getLastErrorCode();
                        } catch (ProtocolException e) {
                            e.printStackTrace();
                            errorCode = AppLog.getLastErrorCode();
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorCode = AppLog.getLastErrorCode();
                        }
                        // "si" receives the server IP. "vu" is replaced by the redirect target or
                        // the original URL, and a positive error code is stored under
                        // "error"."SIP_ERR".
                        resultIpSet[0] = locationval;
                        resultIpSet[1] = url;
                        if (errorCode > 0) {
                            resultIpSet[2] = "ERR:" + errorCode;
                        }
                    }
                    if (stats != null && !AppHelpers.isEmpty(resultIpSet[0]))
                        stats.put("si", resultIpSet[0]);
                    if (stats != null && !AppHelpers.isEmpty(resultIpSet[1]))
                        stats.put("vu", resultIpSet[1]);
                    if (stats != null && !AppHelpers.isEmpty(resultIpSet[2]))
                        putNestedExtra(stats, "error", "SIP_ERR", resultIpSet[2]);

                }
            } catch (Exception e) {
                /* do nothing */
            }
            // check for network capacity
            if (timedOut && AbstractAppData.getInstance().isVideoDiagnosisEnabled()) {
                // 1000 means the check passed. It becomes 1 if parsing the original URL throws,
                // and 2 if the HEAD request throws or does not return 200; a 404, for example,
                // gives "errt":2.
                int errorTypeCode = 1000;
                try {
                    Uri uri = Uri.parse(this.url);
                    if (uri != null) {
                        uri.getHost();
                    }
                } catch (Exception e) {
                    errorTypeCode = 1;
                }
                if (errorTypeCode != 1) {
                    HttpURLConnection connection = null;
                    try {
                        // Uses the URL captured at flush, not the redirect target from the probe
                        // above.
                        connection = (HttpURLConnection) new URL(this.url).openConnection();
                        connection.setRequestMethod("HEAD");
                        connection.connect();
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            errorTypeCode = 2;
                        }
                    } catch (Exception e) {
                        errorTypeCode = 2;
                    } finally {
                        if (connection != null) connection.disconnect();
                    }
                }

                try {
                    stats.put("errt", errorTypeCode);
                } catch (JSONException e) {
                    // do nothing
                }
            }

            logStatistics(stats);
            if (stats != null) {
                // Logged whenever a record exists. With the A/B setting on, the record is also
                // reported together with the player's log list under "ijklog".
                AppLog.logEvent("video_playq", stats);
                if (AppData.getInstance().getAbSettings().isEnableFeedBackWithVideoLog()) {
                    JSONObject reportObject = new JSONObject();
                    try {
                        reportObject.put("statistics", stats);
                        JSONArray ijkLogArray = SSMediaPlayerWrapper.getLogList();
                        if (ijkLogArray != null) {
                            reportObject.put("ijklog", ijkLogArray);
                        }
                        EventReporter.getInstance().report(reportObject);
                    } catch (JSONException e) {
                      // do nothing.
                    }
                }
            }
        }

        /**
         * Same check as hasKey, applied to the task's own record.
         */
        private boolean hasEvent(String place) {
            return stats != null && !AppHelpers.isEmpty(place) && stats.has(place);
        }
    }

    public static final class DnsFetchTask extends CancelableThread {

        @Override
        public final void run() {
            // Replaces both cached IPs unconditionally, with null if the lookup found nothing.
            String localDns[] = new String[3];
            fetchDnsIps(localDns);
            clientIp = localDns[0];
            localDnsIp = localDns[1];
        }
    }

    final class NetworkReceiver extends BroadcastReceiver {

        private VideoStatistics owner;

        private NetworkReceiver() {
            owner = VideoStatistics.this;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // The first broadcast after hasConnected is cleared only sets the flag. Each later
            // connectivity change starts a new DnsFetchTask.
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction()) &&
                    owner.hasConnected) {
                new DnsFetchTask().start();
            }
            owner.hasConnected = true;
        }
    }
}
