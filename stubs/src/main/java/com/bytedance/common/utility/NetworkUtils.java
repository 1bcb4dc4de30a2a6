// Replaces the maker's com.bytedance.common.utility.NetworkUtils (not served by any registry):
// the kinds of network connection and of request compression, and the current connection's kind
// as ConnectivityManager reports it; a GET with extra request headers that hands the reply's headers
// back (conditional requests by ETag, the reply's Last-Modified time).
package com.bytedance.common.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.ttnet.http.RequestContext;
import com.ss.android.http.legacy.BasicHeader;
import com.ss.android.http.legacy.Header;
import com.ss.android.http.legacy.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class NetworkUtils {

    public enum NetworkType {
        NONE, MOBILE, MOBILE_2G, MOBILE_3G, MOBILE_4G, WIFI;

        /** The kind as a number for reports: its place in this list. */
        public int getValue() {
            return ordinal();
        }
    }

    public enum CompressType { NONE, GZIP }

    public static NetworkType getNetworkType(Context context) {
        if (context == null) {
            return NetworkType.NONE;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.MOBILE;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkType.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkType.MOBILE_4G;
            default:
                return NetworkType.MOBILE;
        }
    }

    /** Asks for the reply only if it changed since the copy of that ETag. */
    public static void addEtagHeader(List<Header> headers, String etag) {
        if (headers != null && etag != null && etag.length() > 0) {
            headers.add(new BasicHeader("If-None-Match", etag));
        }
    }

    /**
     * GETs the url with the extra headers; the reply's headers go into response. A reply other than
     * 200 (a 304 too) throws HttpResponseException with its status. maxLength -1 reads it all.
     */
    public static String executeGetWithHeaders(int maxLength, String url, boolean acceptGzip, List<Header> headers,
                                               HttpResponse response, RequestContext context) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(context != null && context.connectTimeout > 0 ? (int) context.connectTimeout : 15000);
            conn.setReadTimeout(context != null && context.readTimeout > 0 ? (int) context.readTimeout : 15000);
            if (acceptGzip) {
                conn.setRequestProperty("Accept-Encoding", "gzip");
            }
            if (headers != null) {
                for (Header header : headers) {
                    conn.setRequestProperty(header.getName(), header.getValue());
                }
            }
            int code = conn.getResponseCode();
            if (response != null) {
                for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
                    if (entry.getKey() != null) {
                        for (String value : entry.getValue()) {
                            response.headers.add(new BasicHeader(entry.getKey(), value));
                        }
                    }
                }
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new HttpResponseException(code, conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (maxLength > 0 && bos.size() + n > maxLength) {
                        throw new IOException("response longer than " + maxLength + " bytes");
                    }
                    bos.write(buf, 0, n);
                }
                return bos.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /** The reply's Last-Modified time in milliseconds, or -1 without one. */
    public static long getLastModified(HttpResponse response) {
        Header header = response != null ? response.getFirstHeader("Last-Modified") : null;
        if (header == null || header.getValue() == null) {
            return -1;
        }
        try {
            return new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", java.util.Locale.US)
                    .parse(header.getValue()).getTime();
        } catch (java.text.ParseException e) {
            return -1;
        }
    }
}
