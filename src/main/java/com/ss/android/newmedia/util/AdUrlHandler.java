package com.ss.android.newmedia.util;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import com.ss.android.account.model.SpipeCore;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.newmedia.activity.browser.BrowserActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Opening the links the feed, the ads and the pages hand over, and sending their tracking URLs:
 * web pages open in the in-app browser, the app's own scheme (sslocal or snssdk + app id) goes to
 * the app's router, and any other scheme to the app that handles it.
 */
public final class AdUrlHandler {
    private static Context appContext;

    private AdUrlHandler() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void openUrl(Context context, String url) {
        tryOpenUrl(context, url);
    }

    public static void openAdUrl(Context context, String url) {
        tryOpenUrl(context, url);
    }

    public static void handleUrl(Context context, String url) {
        tryOpenUrl(context, url);
    }

    /**
     * Returns whether a screen was started for the URL.
     */
    public static boolean tryOpenUrl(Context context, String url) {
        if (context == null || url == null || url.length() == 0) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        Intent intent;
        if ("http".equals(scheme) || "https".equals(scheme)) {
            intent = new Intent(context, BrowserActivity.class);
            intent.setData(uri);
        } else {
            if ("sslocal".equals(scheme) || "localsdk".equals(scheme)) {
                uri = Uri.parse(url.replaceFirst(scheme, "snssdk" + SpipeCore.getAppId()));
            }
            intent = new Intent(Intent.ACTION_VIEW, uri);
            if (("snssdk" + SpipeCore.getAppId()).equals(uri.getScheme())) {
                intent.setPackage(context.getPackageName());
            }
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the URL, or else starts the app of the given package; returns whether either worked.
     */
    public static boolean tryOpenUrl(Context context, String url, String packageName) {
        if (url != null && url.length() > 0 && canHandleUrl(context, packageName, url)) {
            return tryOpenUrl(context, url);
        }
        return launchPackage(context, packageName);
    }

    public static boolean tryOpenApp(Context context, String url, String packageName) {
        return tryOpenUrl(context, url, packageName);
    }

    private static boolean launchPackage(Context context, String packageName) {
        if (context == null || packageName == null || packageName.length() == 0) {
            return false;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch == null) {
            return false;
        }
        try {
            context.startActivity(launch);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether the app of the given package is installed and takes the URL.
     */
    public static boolean canHandleUrl(Context context, String packageName, String url) {
        if (context == null || packageName == null || url == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(packageName);
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean canOpen(Context context, String packageName, String url) {
        return canHandleUrl(context, packageName, url);
    }

    public static boolean canOpenInApp(Context context, String packageName, String url) {
        return canHandleUrl(context, packageName, url);
    }

    /**
     * Requests each tracking URL once, off the calling thread; failures are dropped.
     */
    public static void sendTrackUrls(List<String> urls, Context context) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        final List<String> copy = new ArrayList<String>(urls);
        new Thread("TrackUrlThread") {
            @Override
            public void run() {
                for (String url : copy) {
                    if (url == null || url.length() == 0) {
                        continue;
                    }
                    try {
                        NetworkUtils.executeGet(-1, url);
                    } catch (Throwable t) {
                        // a lost tracking request is not retried
                    }
                }
            }
        }.start();
    }

    public static void handleUrls(List<String> urls, Context context) {
        sendTrackUrls(urls, context);
    }

    public static void trackUrls(List<String> urls, Context context) {
        sendTrackUrls(urls, context);
    }

    public static void sendClickTrackUrls(List<String> urls, Context context) {
        sendTrackUrls(urls, context);
    }

    public static void sendTrackUrl(String url, Context context) {
        List<String> urls = new ArrayList<String>();
        urls.add(url);
        sendTrackUrls(urls, context);
    }

    /**
     * Whether two URLs name the same page: equal once their fragments and a trailing slash are
     * left off.
     */
    public static boolean matchesUrl(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        return pageOf(a).equals(pageOf(b));
    }

    private static String pageOf(String url) {
        int hash = url.indexOf('#');
        String page = hash >= 0 ? url.substring(0, hash) : url;
        return page.endsWith("/") ? page.substring(0, page.length() - 1) : page;
    }

    public static String getUserAgent(Context context, WebView webView) {
        return WebViewUtils.getUserAgent(context, webView);
    }

    /**
     * Queues the app's package download with the system download manager, titled with the app's
     * name and described by its extra data; returns the download id, or -1 when it could not be
     * queued.
     */
    public static long startDownload(String url, String appName, Context context, JSONObject extra) {
        Context ctx = context != null ? context : appContext;
        if (ctx == null || url == null || url.length() == 0) {
            return -1L;
        }
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(appName);
            if (extra != null) {
                request.setDescription(extra.toString());
            }
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalFilesDir(ctx, Environment.DIRECTORY_DOWNLOADS, Uri.parse(url).getLastPathSegment());
            DownloadManager manager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
            return manager.enqueue(request);
        } catch (Throwable t) {
            return -1L;
        }
    }
}
