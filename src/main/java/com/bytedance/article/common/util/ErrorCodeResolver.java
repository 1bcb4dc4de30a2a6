/*
 * Stateless static helpers in which several aliases each delegate to one core method:
 * resolve(Context, Throwable) for error codes, resolve(int) for message resources and isHttpUrl
 * for URL checks. The utility subclasses add nothing, so every name reaches the same statics. The
 * only cached value is the night filter, built on first use under the class lock.
 */
package com.bytedance.article.common.util;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.article.base.R;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.eyeu.common.utils.NetworkErrorUtils;

/**
 * The app's shared helper for failed requests (a throwable to the app's error code, an error code
 * to its message), for links (which strings are web URLs) and for screens (size, tablet, the
 * night-mode image filter).
 * Error codes: 12 no network, 13 connect timeout, 14 read timeout, 15 network error, 16 server
 * error, 17 bad response, 18 unknown, 19 service unavailable, 21 SSL error.
 */
public class ErrorCodeResolver {
    public static final int ERROR_NO_CONNECTION = 12;
    /**
     * getInstance and init both return this one object, which has no fields of its own.
     */
    private static final ErrorCodeResolver instance = new ErrorCodeResolver();
    private static ColorFilter nightColorFilter;

    protected ErrorCodeResolver() {
    }

    public static ErrorCodeResolver getInstance() {
        return instance;
    }

    public static ErrorCodeResolver init() {
        return instance;
    }

    /**
     * The error code of a failed request: 12 when the device has no network, else the code of the
     * throwable's kind.
     */
    public static int resolve(Context context, Throwable throwable) {
        // A null context skips the network check, so the code then comes from the throwable alone.
        // Example: a timeout while offline yields 12, not 13.
        if (context != null && !NetworkUtils.isNetworkAvailable(context)) {
            return ERROR_NO_CONNECTION;
        }
        return NetworkErrorUtils.toErrorCode(throwable);
    }

    public static int resolveError(Context context, Throwable throwable) {
        return resolve(context, throwable);
    }

    public static int resolveErrorCode(Context context, Throwable throwable) {
        return resolve(context, throwable);
    }

    public static int getErrorCode(Context context, Throwable throwable) {
        return resolve(context, throwable);
    }

    public static int handleException(Context context, Throwable throwable) {
        return resolve(context, throwable);
    }

    /**
     * The string resource of the message shown for an error code.
     */
    public static int resolve(int errorCode) {
        // Codes share messages: 13 and 14 show the timeout text, 15 and 21 the network-error text,
        // and 16 and 17 the server-error text; 18 and every unlisted code fall to default.
        switch (errorCode) {
            case 12:
                return R.string.ss_error_no_connections;
            case 13:
            case 14:
                return R.string.ss_error_network_timeout;
            case 15:
            case 21:
                return R.string.ss_error_network_error;
            case 16:
            case 17:
                return R.string.ss_error_server_error;
            case 19:
                return R.string.ss_error_service_unavailable;
            default:
                return R.string.ss_error_unknown;
        }
    }

    public static int getErrorStringRes(int errorCode) {
        return resolve(errorCode);
    }

    public static int getErrorMessageRes(int errorCode) {
        return resolve(errorCode);
    }

    /**
     * Whether the string is an http or https URL (the scheme in any case).
     */
    public static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static boolean isValidUrl(String url) {
        return isHttpUrl(url);
    }

    public static boolean isValid(String url) {
        return isHttpUrl(url);
    }

    public static boolean isWebUrl(String url) {
        return isHttpUrl(url);
    }

    public static boolean isRemoteUrl(String url) {
        return isHttpUrl(url);
    }

    public static boolean isRetryable(String url) {
        return isHttpUrl(url);
    }

    public static boolean isBrowsable(String url) {
        return isHttpUrl(url);
    }

    public static boolean check(String url) {
        return isHttpUrl(url);
    }

    /**
     * True for a string that is no web URL (null, empty, another scheme).
     */
    public static boolean isUrlError(String url) {
        return !isHttpUrl(url);
    }

    /**
     * Whether the string names its scheme ("http://...", "sslocal://..."), not a path relative to
     * another URL.
     */
    public static boolean isAbsoluteUrl(String url) {
        // Uri.parse does not validate, so text with a colon before any slash has a scheme, for
        // example "mailto:x", while "/a/b" has none and fails.
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(Uri.parse(url).getScheme());
    }

    /**
     * The filter that dims images in night mode: each colour channel at half strength.
     */
    public static synchronized ColorFilter getNightColorFilter() {
        if (nightColorFilter == null) {
            // A 4x5 matrix: the three 0.5 diagonal entries halve red, green and blue, the 1 keeps
            // alpha, and the last column adds no offset. Example: a pixel with red 200 becomes red
            // 100.
            nightColorFilter = new ColorMatrixColorFilter(new float[]{
                    0.5f, 0, 0, 0, 0,
                    0, 0.5f, 0, 0, 0,
                    0, 0, 0.5f, 0, 0,
                    0, 0, 0, 1, 0});
        }
        return nightColorFilter;
    }

    public static ColorFilter nightColorFilter() {
        return getNightColorFilter();
    }

    public static int getScreenWidth(Context context) {
        return UIUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return UIUtils.getScreenHeight(context);
    }

    /**
     * A screen of width by height pixels is a tablet's when its shorter side is 600 dp or more.
     */
    public static boolean isTablet(Context context, int width, int height) {
        // Using the shorter side makes orientation irrelevant: 1200x1920 px at density 2 gives 600
        // dp, so it counts as a tablet. A null context always gives false.
        return context != null && DimensUtils.pxToDp(context, Math.min(width, height)) >= 600;
    }

    public static boolean isCompactScreen(Context context, int width, int height) {
        return isTablet(context, width, height);
    }
}
