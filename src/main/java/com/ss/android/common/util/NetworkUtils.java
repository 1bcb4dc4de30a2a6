package com.ss.android.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The app's network state queries and its plain HTTP calls (GET, and POST of a body, optionally
 * gzip-compressed). A maxLength of -1 reads the whole answer, otherwise at most that many bytes.
 */
public final class NetworkUtils {

    public enum NetworkType {
        NONE,
        MOBILE,
        MOBILE_2G,
        MOBILE_3G,
        MOBILE_4G,
        WIFI
    }

    public enum CompressType {
        NONE,
        GZIP
    }

    private static final int TIMEOUT_MS = 15000;

    private static volatile String sUserAgent;

    private NetworkUtils() {
    }

    public static void setUserAgent(String userAgent) {
        sUserAgent = userAgent;
    }

    private static NetworkInfo activeNetwork(Context context) {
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
        return info != null && info.isAvailable() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static NetworkType getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isAvailable()) {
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
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkType.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.MOBILE_4G;
            default:
                return NetworkType.MOBILE;
        }
    }

    public static String getNetworkTypeName(NetworkType type) {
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
        HttpURLConnection conn = open(url);
        try {
            conn.setRequestMethod("GET");
            return readResponse(conn, maxLength);
        } finally {
            conn.disconnect();
        }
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
            byte[] data = body != null ? body : new byte[0];
            if (compressType == CompressType.GZIP) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(bos);
                gzip.write(data);
                gzip.close();
                data = bos.toByteArray();
                conn.setRequestProperty("Content-Encoding", "gzip");
            }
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

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setRequestProperty("Accept-Encoding", "gzip");
        if (sUserAgent != null) {
            conn.setRequestProperty("User-Agent", sUserAgent);
        }
        return conn;
    }

    private static String readResponse(HttpURLConnection conn, int maxLength) throws IOException {
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("http status " + code + " for " + conn.getURL());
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
    }
}
