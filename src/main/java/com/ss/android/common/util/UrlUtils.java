/*
 * Prefixes endpoint paths with the host from setApiHost, which is read from a volatile field on
 * each call. All the build variants share one routine and differ only in the scheme given to a
 * host that has none.
 */
package com.ss.android.common.util;

import android.text.TextUtils;

/**
 * Base of the classes that hold the app's API endpoints (ApiUrls, AccountUrls): each endpoint is a
 * path on the API host, a setting (setApiHost) that must be set before those classes load. A host
 * without a scheme is reached over http, or over https for a secure endpoint.
 */
public class UrlUtils {

    private static volatile String sApiHost;

    public static void setApiHost(String host) {
        sApiHost = host;
    }

    public static String buildApiUrl(String path) {
        return build("http://", path);
    }

    public static String buildSecondaryUrl(String path) {
        return build("http://", path);
    }

    public static String buildUrl(String path) {
        return build("http://", path);
    }

    public static String buildSecureUrl(String path) {
        return build("https://", path);
    }

    /** The API host's scheme: https when the host setting names it, else http. */
    public static String apiScheme() {
        // An empty path yields the bare base, so an unset host reports http.
        return buildApiUrl("").startsWith("https://") ? "https://" : "http://";
    }

    /** The URL trimmed, and reached over http when it names no scheme; null for an empty one. */
    public static String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url) || url.trim().length() == 0) {
            return null;
        }
        String trimmed = url.trim();
        return trimmed.contains("://") ? trimmed : "http://" + trimmed;
    }

    public static String buildSearchUrl(String path) {
        return build("http://", path);
    }

    public static String buildActionUrl(String path) {
        return build("http://", path);
    }

    private static String build(String scheme, String path) {
        String host = sApiHost;
        // Without a host the path is returned unchanged, with no scheme or host added.
        if (TextUtils.isEmpty(host)) {
            return path;
        }
        String base = host.contains("://") ? host : scheme + host;
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + path;
    }
}
