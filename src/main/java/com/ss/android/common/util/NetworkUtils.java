/*
 * Answers network-state questions through the system connectivity and telephony services, and runs
 * blocking HTTP requests over HttpURLConnection. Every request starts at open, which applies the
 * shared user agent and the default timeouts. The GET or POST method then sets its verb and body,
 * and readResponse checks the status, unwraps gzip and collects the body as UTF-8 text. Each
 * request disconnects in a finally block. The parameter helpers form-encode HttpParam lists for
 * queries and form bodies, and the header helpers read fields that executeGetWithHeaders copies
 * into an HttpResponse.
 */
package com.ss.android.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.ttnet.http.RequestContext;
import com.ss.android.common.app.BaseApplication;
import com.ss.android.http.legacy.BasicHeader;
import com.ss.android.http.legacy.Header;
import com.ss.android.http.legacy.HttpParam;
import com.ss.android.http.legacy.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The app's network state queries and its plain HTTP calls (GET, and POST of a body, optionally
 * gzip-compressed). A maxLength of -1 reads the whole answer, otherwise at most that many bytes.
 * The kinds of connection and compression, and getNetworkType, are those of the utility class.
 */
public final class NetworkUtils extends com.bytedance.common.utility.NetworkUtils {

    /**
     * Applied by open to both the connect and the read timeout; executeGetWithHeaders replaces
     * either with a positive value from its RequestContext.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Volatile because setUserAgent and open may run on different threads; while it is null, open
     * sends no User-Agent of its own.
     */
    private static volatile String sUserAgent;

    private NetworkUtils() {
    }

    public static void setUserAgent(String userAgent) {
        sUserAgent = userAgent;
    }

    /** A null context means the application's. */
    private static NetworkInfo activeNetwork(Context context) {
        // Returns null rather than throwing when no context is available, the service is absent or
        // the lookup fails, so the callers below answer false.
        if (context == null) {
            context = BaseApplication.getAppContext();
        }
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isAvailable();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only the Wi-Fi type counts; an available mobile or other network gives false.
        return info != null && info.isAvailable() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getNetworkTypeName(NetworkType type) {
        // NONE, null and any type without a name here all map to the empty string;
        // getNetworkAccessType is the variant that marks being offline.
        if (type == null) {
            return "";
        }
        switch (type) {
            case WIFI:
                return "wifi";
            case MOBILE_2G:
                return "2g";
            case MOBILE_3G:
                return "3g";
            case MOBILE_4G:
                return "4g";
            case MOBILE:
                return "mobile";
            default:
                return "";
        }
    }

    public static String getNetworkTypeName(Context context) {
        return getNetworkTypeName(getNetworkType(context));
    }

    /**
     * The access type sent as the "ac" parameter: like getNetworkTypeName, but "none" offline.
     */
    public static String getNetworkAccessType(Context context) {
        NetworkType type = getNetworkType(context);
        return type == NetworkType.NONE ? "none" : getNetworkTypeName(type);
    }

    public static String executeGet(int maxLength, String url) throws Exception {
        // Uses only open's defaults, so a gzipped answer is accepted; a non-200 status surfaces as
        // an IOException from readResponse.
        HttpURLConnection conn = open(url);
        try {
            conn.setRequestMethod("GET");
            return readResponse(conn, maxLength);
        } finally {
            conn.disconnect();
        }
    }

    /** Asks the server to answer 304 while the content still has this ETag. */
    public static void addEtagHeader(List<Header> headers, String etag) {
        // A null list or an empty or null ETag is ignored, so callers can pass a cached value that
        // may not exist.
        if (headers != null && etag != null && etag.length() > 0) {
            headers.add(new BasicHeader("If-None-Match", etag));
        }
    }

    /**
     * GETs the url with the extra headers (gzip: a gzipped answer is accepted) and the timeouts of
     * config when it sets them; the answer's headers go into response. Any status but 200 (a 304
     * too) throws HttpResponseException with the status.
     */
    public static String executeGetWithHeaders(int maxLength, String url, boolean gzip, List<Header> headers,
                                               HttpResponse response, RequestContext config) throws Exception {
        HttpURLConnection conn = open(url);
        try {
            conn.setRequestMethod("GET");
            // Replaces the gzip request that open set, asking for an uncompressed body.
            if (!gzip) {
                conn.setRequestProperty("Accept-Encoding", "identity");
            }
            if (config != null) {
                // Zero or negative values keep open's 15-second defaults; the long values are cast
                // to int.
                if (config.connectTimeout > 0) {
                    conn.setConnectTimeout((int) config.connectTimeout);
                }
                if (config.readTimeout > 0) {
                    conn.setReadTimeout((int) config.readTimeout);
                }
            }
            // Set after Accept-Encoding, so a caller header of the same name overwrites it.
            if (headers != null) {
                for (Header header : headers) {
                    conn.setRequestProperty(header.getName(), header.getValue());
                }
            }
            // getResponseCode sends the request; headers are copied before the status check, so a
            // caller that gets a 304 thrown can still read them.
            int code = conn.getResponseCode();
            if (response != null) {
                for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
                    // HttpURLConnection reports the status line under a null key, which is
                    // skipped; a header with several values becomes several BasicHeaders.
                    if (field.getKey() != null) {
                        for (String value : field.getValue()) {
                            response.headers.add(new BasicHeader(field.getKey(), value));
                        }
                    }
                }
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new HttpResponseException(code, "http status " + code + " for " + url);
            }
            return readResponse(conn, maxLength);
        } finally {
            conn.disconnect();
        }
    }

    /** The time of the answer's Last-Modified header, in milliseconds; -1 without one. */
    public static long getLastModified(HttpResponse response) {
        Header header = response != null ? response.getFirstHeader("Last-Modified") : null;
        if (header == null || header.getValue() == null) {
            return -1;
        }
        try {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe; a
            // value in any other form gives -1.
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            return format.parse(header.getValue()).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /** The answer's Content-Length; -1 when it has none. */
    public static long getContentLength(HttpResponse response) {
        Header header = response != null ? response.getFirstHeader("Content-Length") : null;
        if (header == null || header.getValue() == null) {
            return -1;
        }
        try {
            // For a value such as "12a" parsing fails, and -1 is returned instead of an exception.
            return Long.parseLong(header.getValue().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The MIME type and the charset (null when it names none) of a Content-Type value; null for none. */
    public static Pair<String, String> parseContentType(String contentType) {
        if (contentType == null || contentType.trim().length() == 0) {
            return null;
        }
        String[] parts = contentType.split(";");
        String charset = null;
        // For "text/html; charset=\"UTF-8\"" the result is ("text/html", "UTF-8"), since the
        // prefix match ignores case and quotes are stripped; if charset appears twice the last one
        // wins.
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i].trim();
            if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                charset = part.substring(8).trim().replace("\"", "");
            }
        }
        return new Pair<String, String>(parts[0].trim(), charset);
    }

    /** The name of the mobile network's operator; "" when the device tells none. */
    public static String getNetworkOperatorName(Context context) {
        // Unlike the connectivity helpers, this one needs a non-null context.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = manager != null ? manager.getNetworkOperatorName() : null;
        return name != null ? name : "";
    }

    public static String executePost(int maxLength, String url, byte[] body, CompressType compressType,
                                     String contentType) throws Exception {
        HttpURLConnection conn = open(url);
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            if (contentType != null) {
                conn.setRequestProperty("Content-Type", contentType);
            }
            // A null body is sent as zero bytes.
            byte[] data = body != null ? body : new byte[0];
            if (compressType == CompressType.GZIP) {
                // The body is compressed whole in memory, since its final length must be known
                // before the fixed length is set.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(bos);
                gzip.write(data);
                gzip.close();
                data = bos.toByteArray();
                conn.setRequestProperty("Content-Encoding", "gzip");
            }
            // Must come before getOutputStream; it sends a Content-Length instead of chunking the
            // body.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return readResponse(conn, maxLength);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * POSTs the parameters as an url-encoded form.
     */
    public static String executePost(int maxLength, String url, List<HttpParam> params) throws Exception {
        byte[] body = encodeParams(params).getBytes("UTF-8");
        return executePost(maxLength, url, body, CompressType.NONE,
                "application/x-www-form-urlencoded; charset=utf-8");
    }

    public static String doPost(int maxLength, String url, List<HttpParam> params) throws Exception {
        return executePost(maxLength, url, params);
    }

    /**
     * GETs the url with the parameters added to its query.
     */
    public static String doGet(int maxLength, String url, List<HttpParam> params) throws Exception {
        String query = encodeParams(params);
        if (query.length() > 0) {
            url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
        }
        return executeGet(maxLength, url);
    }

    public static String encodeParams(List<HttpParam> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (HttpParam param : params) {
                // The separator precedes every pair but the first; a name "a b" with a null value
                // encodes as "a+b=".
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() != null ? param.getValue() : "", "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        // Requested on every call; readResponse inflates the body itself when the server answers
        // with gzip.
        conn.setRequestProperty("Accept-Encoding", "gzip");
        if (sUserAgent != null) {
            conn.setRequestProperty("User-Agent", sUserAgent);
        }
        return conn;
    }

    private static String readResponse(HttpURLConnection conn, int maxLength) throws IOException {
        int code = conn.getResponseCode();
        // Any status but 200, including other 2xx codes, is an error here.
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("http status " + code + " for " + conn.getURL());
        }
        InputStream in = conn.getInputStream();
        // The body is inflated before counting, so maxLength limits the decompressed size.
        if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
            in = new GZIPInputStream(in);
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                // A maxLength of zero or less means no limit. With 10000 and 8192 bytes already
                // read, a further 4096-byte chunk makes 12288, which is over the limit, so the
                // call throws rather than returning a truncated body.
                if (maxLength > 0 && bos.size() + n > maxLength) {
                    throw new IOException("response longer than " + maxLength + " bytes");
                }
                bos.write(buf, 0, n);
            }
            return bos.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** Adds the ids and app fields the servers expect (AppLog's common parameters) to the list. */
    public static void addCommonParams(List<HttpParam> params) {
        // Only the query of the string AppLog returns for an empty URL is used; a repeated name is
        // added once, with its first value.
        android.net.Uri common = android.net.Uri.parse(com.ss.android.common.applog.AppLog.addCommonParams("", true));
        for (String name : common.getQueryParameterNames()) {
            params.add(new HttpParam(name, common.getQueryParameter(name)));
        }
    }
}
