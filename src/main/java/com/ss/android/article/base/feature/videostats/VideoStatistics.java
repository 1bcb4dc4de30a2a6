/*
 * Collects statistics for one video playback in a JSON object and hands it to a background thread,
 * which adds network diagnostics and logs it as an AppLog event. A VideoStatistics instance fills
 * `stats` through init, setPlayUrl, markPlayStart, reportError and the put helpers. sendStats,
 * reached from flush or finishAndSend, passes the object to a new ReportTask and then nulls
 * `stats`, so later writes on this instance are dropped until init runs again. ReportTask fetches
 * DNS details, redirect details and a HEAD status check according to bit flags in the app config,
 * then logs the object under "video_playq". The static clientIp and localDnsIp cache DNS results
 * across instances, and a connectivity receiver (registered in init, unregistered in sendStats)
 * refreshes them on a DnsFetchTask.
 */
package com.ss.android.article.base.feature.videostats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.UrlUtils;
import com.bytedance.common.utility.Logger;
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

import org.json.JSONException;
import org.json.JSONObject;

public final class VideoStatistics {
    /**
     * Separates the key:value entries that dumpStats writes.
     */
    private final static String TERMINATOR = "\n";
    // keys
    public final static String KEY_PLAY_URL = "url";

    /**
     * Keys of the api error info.
     */
    public final static String KEY_ERROR = "api_error";
    /**
     * Field names inside the KEY_ERROR group that reportError fills through putNestedValue, next
     * to KEY_PLAY_URL.
     */
    public final static String KEY_ERROR_MESSAGE1 = "error1";
    public final static String KEY_ERROR_MESSAGE2 = "error2";
    public final static String KEY_ERROR_DATA_MESSAGE1 = "data_error1";
    public final static String KEY_ERROR_DATA_MESSAGE2 = "data_error2";

    /**
     * Updated only by setPlayUrl, and only with a non-empty URL; otherwise it keeps its previous
     * value, initially "".
     */
    public String playUrl = "";
    /**
     * Null after sendStats; every helper checks for null, so writes made after sending are ignored
     * rather than throwing.
     */
    public JSONObject stats;
    /**
     * finishAndSend records it only when it is positive. sendStats hands it to ReportTask and
     * resets it to 0, and retries > 0 there forces the DNS and redirect diagnosis.
     */
    public int retryCount = 0;

    /**
     * Set only by setSourceUrl with an http URL; it becomes ReportTask's url for the redirect and
     * status probes and is cleared by sendStats.
     */
    private String sourceUrl;
    /**
     * Set by onTimeout and cleared by setSourceUrl and sendStats; it is passed as ReportTask's
     * shouldCheckStatus, so the HEAD probe runs only for a stat that timed out.
     */
    private boolean timedOut = false; // record whether the stat is timed out last time.

    private Context context;
    /**
     * True on API 17 (JELLY_BEAN_MR1) and above; this class never reads it.
     */
    public boolean isSupported;

    /**
     * Non-null exactly while registered by this instance; sendStats unregisters it and nulls it.
     */
    private ConnectivityReceiver receiver;
    /**
     * The first broadcast only sets this flag; each later broadcast starts a DnsFetchTask.
     */
    public boolean connectivityReceived = false;

    /**
     * Its videoStatisticsFlag bits gate the receiver registration in init.
     */
    private AbstractAppData config = AbstractAppData.getInstance2();

    /**
     * The application context is kept because the receiver registration and this long-lived
     * reference would otherwise pin an Activity. The url argument goes to init as its method
     * parameter.
     */
    public VideoStatistics(Context context, String url, String network, String operator) {
        this.context = context.getApplicationContext();
        init(url, network, operator);
        isSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * This initializes all fields of stats and registers the connectivity receiver when enabled.
     */
    public void init(String method, String connectivity, String operator) {
        // A fresh object on every call, so calling init after sendStats starts a new report
        // instead of reusing the sent one.
        stats = new JSONObject();
        putString("", connectivity);
        putString("", operator);
        putString("", method);
        putString("", NetworkUtils.getNetworkTypeName(context));
        putString("", NetworkUtils.getNetworkOperatorName(context));

        // Bit 1 of the flag: for example flag 5 (1|4) registers the receiver, while flag 2 does
        // not.
        if ((config.videoStatisticsFlag & ReportTask.FLAG_CONNECTIVITY_STATISTICS) > 0) {
            // The same receiver object is reused, but it is registered again on every init call.
            if (receiver == null) {
                receiver = new ConnectivityReceiver();
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(receiver, filter);
        }
    }

    public void setPlayUrl(String url) {
        // The timestamp is written even for an empty URL; the URL entry and playUrl change only
        // when it is non-empty.
        putTimestamp("");
        if (!TextUtils.isEmpty(url)) {
            putString("", url);
            playUrl = url;
        }
    }

    /**
     * With reportNow false, a closing timestamp is written before sending; with true, the stats
     * are sent exactly as they are.
     */
    public void flush(boolean reportNow) {
        if (!reportNow) {
            if (hasKey("")) {
                putTimestamp("");
            } else if (!hasKey("")) {
                putTimestamp("");
            }
        }
        sendStats();
    }

    /**
     * Writes a timestamp in either branch; which key gets it depends on whether the checked key
     * already exists.
     */
    public void markPlayStart() {
        if (!hasKey("")) {
            putTimestamp("");
        } else {
            putTimestamp("");
        }
    }

    /**
     * First records a timestamp through markPlayStart, then stores each non-empty argument in the
     * KEY_ERROR group. Skipped arguments leave any earlier value under that field untouched.
     */
    public void reportError(String errorUrl, String error1, String error2,
            String error1Data, String error2Data) {
        markPlayStart();
        if (!AppHelpers.isEmpty(errorUrl)) {
            putNestedValue(stats, KEY_ERROR, KEY_PLAY_URL, errorUrl);
        }
        if (!AppHelpers.isEmpty(error1)) {
            putNestedValue(stats, KEY_ERROR, KEY_ERROR_MESSAGE1, error1);
        }
        if (!AppHelpers.isEmpty(error2)) {
            putNestedValue(stats, KEY_ERROR, KEY_ERROR_MESSAGE2, error2);
        }
        if (!AppHelpers.isEmpty(error1Data)) {
            putNestedValue(stats, KEY_ERROR, KEY_ERROR_DATA_MESSAGE1, error1Data);
        }
        if (!AppHelpers.isEmpty(error2Data)) {
            putNestedValue(stats, KEY_ERROR, KEY_ERROR_DATA_MESSAGE2, error2Data);
        }
    }

    /**
     * Completes the timestamps, sends the statistics and returns the sent data.
     */
    public JSONObject finishAndSend() {
        // Ensures a closing timestamp, falling back to markPlayStart when the checked key is
        // absent.
        if (hasKey("")) {
            putTimestamp("");
        } else {
            markPlayStart();
        }
        // The retry count is stored only when it is positive and both checked keys exist.
        if (hasKey("") && hasKey("") && retryCount > 0) {
            putLong("", retryCount);
        }
        // Captured before sendStats nulls the field. The caller receives the same instance that
        // the ReportTask thread keeps writing into.
        JSONObject result = stats;
        sendStats();
        return result;
    }

    public void clearErrors() {
        if (hasKey("") && !AppHelpers.isEmpty("")
                && stats != null) {
            try {
                stats.remove("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Guarantees a timestamp under the checked key if none was recorded yet.
        if (!hasKey("")) {
            putTimestamp("");
        }
    }

    /**
     * put timestamp value in milliseconds for the specified key.
     */
    public void putTimestamp(String key) {
        // Goes through putLong, whose non-negative check System.currentTimeMillis always
        // satisfies.
        putLong(key, System.currentTimeMillis());
    }

    /**
     * add or modify data in stats
     */
    private void putString (String key, String value) {
        // Null values and a null stats object are skipped; a JSONException is printed, not thrown,
        // so callers never see a failure.
        if (!AppHelpers.isEmpty(key) && value != null && stats != null) {
            try {
                stats.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * add or modify data in stats
     */
    public void putLong (String key, long value) {
        // Negative values are dropped silently, for example -1; zero is stored.
        if (!AppHelpers.isEmpty(key) && value >= 0 && stats != null) {
            try {
                stats.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false whenever stats is null, so after sendStats every hasKey-based branch takes its
     * absent path.
     */
    public boolean hasKey(String key) {
        return stats != null && !AppHelpers.isEmpty(key) && stats.has(key);
    }

    public void setSourceUrl(String url) {
        // A non-http URL is ignored and leaves the previous sourceUrl and timedOut in place.
        if (UrlUtils.isHttpUrl(url)) {
            // After sendStats nothing is updated, not even sourceUrl or timedOut.
            if (stats == null) {
                return;
            }
            // A new source clears the timeout mark so that a timeout on the previous source does
            // not trigger the status probe.
            this.timedOut = false;
            this.sourceUrl = url;
            putString("", url);
        }
    }

    /**
     * Formats each entry as key, colon, value and newline; for example {"errt":2} becomes
     * "errt:2\n". Any exception while reading discards the whole buffer.
     */
    static void dumpStats(JSONObject s) {
        if (s != null) {
            Iterator<String> keys = s.keys();
            StringBuffer buffer = new StringBuffer();
            try {
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (key == null) continue;
                    buffer.append(key).append(':')
                          .append(String.valueOf(s.get(key))).append(TERMINATOR);
                }
            } catch (Exception e) {
                buffer = null;
            }
            if (buffer != null) {
                StringBuilder sb = new StringBuilder("video statistics: \n");
                sb.append(buffer);
            }
        }
    }

    /**
     * Send all statistics data and clear data.
     */
    public void sendStats() {
        // Unregistering first stops this instance from starting DNS refreshes after its report.
        // Nulling the field makes a second call skip unregisterReceiver, which throws
        // IllegalArgumentException for a receiver that is not registered.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        if (stats != null) {
            // The fields are passed to the constructor before they are reset below, so the thread
            // sees this report's values.
            Thread task = new ReportTask(stats, sourceUrl, retryCount, timedOut);
            task.start();
            timedOut = false; // Already start a task to report, no longer needed and thus set to false.
            // From here on the put helpers do nothing until init creates a new object.
            stats = null; // the statistics data is discarded here
            retryCount = 0;
            sourceUrl = null;
        }
    }

    /**
     * Add an error value into stats
     */
    public void putError(String key, Object value) {
        // Nests the value under the "error" group; any exception is swallowed.
        try {
            putNestedValue(stats, "error", key, value);
        } catch (Exception e) {
        }
    }

    /**
     * Add a value into a nested group of stats
     */
    public static void putNestedValue(JSONObject stats, String key, String key2, Object value) {
        // Layout: a root object stored under a fixed key of stats, a group object under key inside
        // it, and value under key2 in that group. Existing objects are reused and missing ones are
        // created.
        if (stats == null || AppHelpers.isEmpty(key) || AppHelpers.isEmpty(key2)) {
            return;
        }
        try {
            JSONObject root = null, group = null;
            if (stats.has("")) {
                // getJSONObject throws when the existing value is not an object; the catch below
                // then prints it and the value is dropped.
                root = stats.getJSONObject("");
            }
            if (root == null) {
                root = new JSONObject();
                stats.put("", root);
            }

            if (root.has(key)) {
                group = root.getJSONObject(key);
            }
            if (group == null) {
                group = new JSONObject();
                root.put(key, group);
            }
            // An existing key2 in the group is overwritten.
            group.put(key2, value);
       } catch (JSONException e) {
           e.printStackTrace();
       }
    }

    /**
     * Add a value into stats
     */
    public static void putValue(JSONObject stats, String key, Object value) {
        // Same root object as putNestedValue, but value is stored directly under key, with no
        // group level.
        if (stats == null || AppHelpers.isEmpty(key)) {
            return;
        }
        try {
            JSONObject root = null;
            if (stats.has("")) {
                root = stats.getJSONObject("");
            }
            if (root == null) {
                root = new JSONObject();
                stats.put("", root);
            }
            root.put(key, value);
       } catch (JSONException e) {
           e.printStackTrace();
       }
    }

    public void onTimeout() {
        // Marks this stat for the status probe in ReportTask and writes "network_error": "timeout"
        // into the root object.
        timedOut = true;
        putValue(stats, "network_error", "timeout");
    }

    /**
     * ReportTask is responsible for sending network and http statistics log for
     * network performance. As a thread it cannot be reused,
     * so create a new instance when needed.
     *
     * @see VideoStatistics for more information.
     */
    public final static class ReportTask extends CancelableThread {

        /**
         * Bit flags for AbstractAppData.videoStatisticsFlag: 1 enables the receiver and DNS
         * reporting, 2 the redirect probe, and 4 the HEAD-with-Fw-Via path in fetchRedirectInfo.
         */
        public static final int FLAG_CONNECTIVITY_STATISTICS = 1;
        public static final int FLAG_REDIRECT_STATISTICS = 2;
        public static final int FLAG_MGT_EXTENSION = 4;

        private String url;
        private int retries;
        private boolean shouldCheckStatus = false;
        private JSONObject stats;

        /**
         * The stats object is shared, not copied, and run writes its results into it.
         */
        public ReportTask(JSONObject stats, String requestUrl, int retries, boolean shouldCheck) {
            this.stats = stats;
            this.url = requestUrl;
            this.retries = retries;
            this.shouldCheckStatus = shouldCheck;
        }

        /**
         * The three parts run in order on this thread, and the combined object is logged once at
         * the end.
         */
        @Override
        public void run() {
            /**
             * PART 1, Fetch DNS information.
             */
            boolean shouldReportDNS =
                    (AbstractAppData.getInstance2().videoStatisticsFlag
                                    & FLAG_CONNECTIVITY_STATISTICS) > 0
                    && (retries > 0 || hasKey(""));

            final String[] DNSINFO = new String[3];
            // Fetches only while the cached localDnsIp is empty, so after a successful fetch later
            // reports reuse the cache.
            if (shouldReportDNS && TextUtils.isEmpty(localDnsIp)) {
                fetchDnsIp(DNSINFO);
                // The cache is overwritten even with null results, so a failed fetch leaves it
                // empty and the next report tries again.
                clientIp = DNSINFO[0];
                localDnsIp = DNSINFO[1];
                try {
                    if (stats != null && !AppHelpers.isEmpty(DNSINFO[2])) {
                        putNestedValue(stats, "error", "DNS_ERR", DNSINFO[2]);
                    }
                } catch (Exception e) {
                    Logger.error("VideoStatistics", "error when fetch DNSIP : " + e.toString());
                }
            }

            try {
                // The cached addresses are added even when shouldReportDNS is false, as long as an
                // earlier fetch filled them.
                if (stats != null && !AppHelpers.isEmpty(clientIp)) {
                    stats.put("", clientIp);
                }

                if (stats != null && !AppHelpers.isEmpty(localDnsIp)) {
                    stats.put("dns"/* LocalDnsIP */, localDnsIp);
                }
            } catch (Exception e) {
            }

            /**
             * PART 2, Fetch the Redirect information.
             */
            boolean shouldReportRedirect =
                    (AbstractAppData.getInstance2().videoStatisticsFlag & FLAG_REDIRECT_STATISTICS)
                                    > 0
                    && (retries > 0 || hasKey(""));

            try {
                if (shouldReportRedirect) {
                    final String[] REDIRECTINFO = new String[3];
                    // Slot 0 receives a matched address, slot 1 the redirect target and slot 2 an
                    // "ERR:<code>" text.
                    fetchRedirectInfo(url, REDIRECTINFO);

                    if (stats != null && !AppHelpers.isEmpty(REDIRECTINFO[0])) {
                        stats.put("", REDIRECTINFO[0]);
                    }

                    if (stats != null && !AppHelpers.isEmpty(REDIRECTINFO[1])) {
                        stats.put(""/* Redirect url */, REDIRECTINFO[1]);
                    }

                    if (stats != null && !AppHelpers.isEmpty(REDIRECTINFO[2])) {
                        // Goes into the nested "error" group rather than the top level.
                        putNestedValue(stats, "error", "", REDIRECTINFO[2]);
                    }

                }
            } catch (Exception e) {
            }

            /**
             * PART 3, Fetch the video status.
             */
            if (shouldCheckStatus && AbstractAppData.getInstance2().isVideoDiagnosisEnabled()) {
                // Runs only for a timed-out stat with diagnosis enabled; the result code is stored
                // as "errt".
                final int errorType = getErrorTypeBySpeedReport(url);
                try {
                    stats.put("errt", errorType);
                } catch (JSONException e) {
                }
            }

            dumpStats(stats);

            if (stats != null) {
                // The report is logged as the "video_playq" event.
                AppLog.onEvent("video_playq", stats);
            }
        }

        /**
         * @return 1000 if no error was found, 1 if the url could not be parsed,
         *         2 if the HEAD request failed or did not return 200.
         */
        private int getErrorTypeBySpeedReport(String sourceUrl) {
            // Try to get the host from the url
            int errorType = 1000;
            // The default 1000 becomes 1 only when Uri.parse throws.
            try {
                Uri uri = Uri.parse(sourceUrl);
                if (uri != null) {
                    uri.getHost();
                }
            } catch (Exception e) {
                errorType = 1;
            }

            // Any non-200 status or any exception gives 2; for example a 404 response yields 2.
            if (errorType != 1) {
                // Try to fetch the url.
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(sourceUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("HEAD");
                    conn.connect();
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        errorType = 2;
                    }
                } catch (Exception e) {
                    errorType = 2;
                } finally {
                    // Disconnects in finally so the connection is released on both the success and
                    // failure paths.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
            return errorType;
        }

        /**
         * Fetch redirect url and video server address information.
         */
        private void fetchRedirectInfo(String requestUrl, String[] INFO) {
            // A non-http URL leaves all INFO slots untouched.
            String redirect = requestUrl;
            String ip = "";

            int error = -1;
            if (UrlUtils.isHttpUrl(redirect)) {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(redirect).openConnection();
                    // Redirects are not followed, so the first response's Location header can be
                    // read.
                    conn.setInstanceFollowRedirects(false);
                    // 5-second connect timeout; no read timeout is set here.
                    conn.setConnectTimeout(5000);
                    // With flag bit 4 and a URL containing the given host, a HEAD request is sent
                    // and the Fw-Via header is matched; redirect keeps the request URL.
                    if ((AbstractAppData.getInstance2().videoStatisticsFlag & FLAG_MGT_EXTENSION) > 0
                            && redirect.contains("v2.pstatp.com")) {
                        conn.setRequestMethod("HEAD");
                        conn.connect();
                        String via = conn.getHeaderField("Fw-Via");
                        if (!AppHelpers.isEmpty(via)) {
                            Matcher matcher = matchIpPattern(via);
                            if (matcher != null && matcher.find()) {
                                ip = matcher.group();
                            }
                        }
                    } else {
                        // Otherwise a GET is sent, Location is matched, and redirect becomes
                        // Location, which is null when the response carries no such header.
                        conn.setRequestMethod("GET");
                        conn.connect();
                        String location = conn.getHeaderField("location");
                        Matcher matcher = matchIpPattern(location);
                        if (matcher != null && matcher.find()) {
                            ip = matcher.group();
                        }
                        redirect = location;
                    }
                    conn.disconnect();
                    error = -1;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    // Any exception takes the code from AppLog.getErrorCode(); only a positive
                    // code produces INFO[2], for example 7 gives "ERR:7".
                    error = AppLog.getErrorCode();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    error = AppLog.getErrorCode();
                } catch (Exception e) {
                    e.printStackTrace();
                    error = AppLog.getErrorCode();
                }
                INFO[0] = ip;
                INFO[1] = redirect;
                if (error > 0) {
                    INFO[2] = "ERR:" + error;
                }
            }
        }

        private boolean hasKey(String key) {
            // Reads the task's own stats reference, not the owning instance's, since that one may
            // already be null.
            return stats != null && !AppHelpers.isEmpty(key) && stats.has(key);
        }
    }

    // the address found last time, if exists.
    static String clientIp;
    /**
     * Written by ReportTask and DnsFetchTask threads and shared by all instances.
     */
    static String localDnsIp;

    /**
     * Fills DNSINFO[0] with the client address, DNSINFO[1] with the local DNS address and
     * DNSINFO[2] with an error text. It tries a JSON endpoint first, then an iframe-scraping
     * fallback when either address is still empty.
     */
    public static void fetchDnsIp(String[] DNSINFO) {
        // The diagnosis hosts are the build's settings (ss.properties); unset, that lookup is skipped
        SettingsHelper settings = SettingsHelper.getInstance(BaseApplication.getInstance());
        String dnsUrl = settings.getString("video_dns_diagnosis_url", "");
        String diagnosisUrl = settings.getString("video_cdn_diagnosis_url", "");
        if (!TextUtils.isEmpty(dnsUrl)) try {
            // First of all, try fetching the dns ip from the local dns API.
            String url = dnsUrl;
            // Responses are capped at 1024 * 200 = 204800 bytes.
            String result = NetworkUtils.executeGet(1024 * 200/* 200K */, url);
            if (!TextUtils.isEmpty(result)) {
                // A parse error is swallowed, leaving the slots empty so the fallback can run.
                JSONObject DNS = new JSONObject(result);
                DNSINFO[0] = DNS.optString("ClientIP");
                DNSINFO[1] = DNS.optString("LocalDnsIP");
            }
        } catch (Exception e) {
        }

        if ((TextUtils.isEmpty(DNSINFO[0]) || TextUtils.isEmpty(DNSINFO[1])) && !TextUtils.isEmpty(diagnosisUrl)) {
            // Try to fetch the dns ip from the diagnosis page.
            try {
                String url = diagnosisUrl;
                String result = NetworkUtils.executeGet(1024 * 200/* 200k */, url);
                // get the ip fetch url
                if (!AppHelpers.isEmpty(result)) {
                    // Takes the first quoted text after "<iframe". For `<iframe src="u">`,
                    // "<iframe" is at 0, the first quote at 12, so start is 13, end is 14 and url
                    // is "u". Without "<iframe", indexOf returns -1 and the search starts at 0.
                    int iframe = result.indexOf("<iframe");
                    int start = result.indexOf("\"", iframe) + 1;
                    int end = result.indexOf("\"", start);
                    url = result.substring(start, end);
                    if (UrlUtils.isHttpUrl(url)) {
                        result = NetworkUtils.executeGet(1024 * 200/* 200k */, url);
                        if (!AppHelpers.isEmpty(result)) {
                            // Get the second iframe
                            iframe = result.indexOf("<iframe");
                            start = result.indexOf("\"", iframe) + 1;
                            end = result.indexOf("\"", start);
                            url = result.substring(start, end);
                            if (UrlUtils.isHttpUrl(url)) {
                                // Finally, we get the ip from html information.
                                result = NetworkUtils.executeGet(1024 * 200/* 200k */, url);
                                if (!AppHelpers.isEmpty(result)) {
                                    // The same matcher is advanced twice: the first match becomes
                                    // the client address and the second the local DNS address.
                                    Matcher matcher = matchIpPattern(result);
                                    if (matcher != null) {
                                        if (matcher.find()) { // Client ip
                                            DNSINFO[0] = matcher.group();
                                        }
                                        if (matcher.find()) { // Local dns ip
                                            DNSINFO[1] = matcher.group();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("VideoStatistics", "error fetch DNSIP : " + e.toString());
                // An error code is recorded only when this fallback throws and AppLog reports a
                // positive code.
                int error = AppLog.getErrorCode();
                if (error > 0) {
                    DNSINFO[2] = "ERR" + ':' + error;
                }
            }
        }
    }

    /**
     * Refreshes the static cache off the main thread; null results overwrite the cache too.
     */
    public final static class DnsFetchTask extends CancelableThread {
        @Override
        public void run() {
            String[] dnsInfo = new String[3];
            VideoStatistics.fetchDnsIp(dnsInfo);
            clientIp = dnsInfo[0];
            localDnsIp = dnsInfo[1];
        }
    }

    /**
     * Returns null for empty text. The pattern is compiled on every call, and callers must check
     * for null before find.
     */
    final static Matcher matchIpPattern(String text) {
        if (!AppHelpers.isEmpty(text)) {
            Pattern pattern = Pattern
                    .compile("");
            if (pattern != null) {
                return pattern.matcher(text);
            }
        }
        return null;
    }

    /**
     * An inner class, so it can flip the owning instance's connectivityReceived flag.
     */
    final class ConnectivityReceiver extends BroadcastReceiver {
        private VideoStatistics owner = VideoStatistics.this;

        private ConnectivityReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            // The first broadcast only sets the flag below; only later connectivity changes start
            // a DNS refresh.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                    && owner.connectivityReceived) {
                new DnsFetchTask().start();
            }
            owner.connectivityReceived = true;
        }
    }
}
