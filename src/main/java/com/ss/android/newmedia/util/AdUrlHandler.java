/*
 * A static facade for links, tracking, downloads and images. Opening goes through
 * SchemeRouteActivity.openUrl, tracking, headers and URL checks go through UrlUtils, and files go
 * through the network and image services, while fetch uses HttpURLConnection directly. init stores
 * the application context, which startDownload falls back to, and hands the context to UrlUtils,
 * so it belongs before those calls. Several methods share one body under different names, and the
 * image methods check the ImageManager cache before they download.
 */
package com.ss.android.newmedia.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

import com.bytedance.ttnet.utils.RetrofitUtils;
import com.bytedance.frameworks.baselib.network.http.util.DownloadListener;
import com.bytedance.frameworks.baselib.network.http.util.LoadProgressCallback;
import com.ss.android.common.download.DownloadManager;
import com.ss.android.http.legacy.Header;
import com.ss.android.http.legacy.HttpHeader;
import com.ss.android.image.Image;
import com.ss.android.image.ImageManager;
import com.ss.android.image.ImageServiceDelegate;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.newmedia.net.ImageResult;
import com.ss.android.newmedia.widget.SchemeRouteActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The links the feed, the ads and the pages hand over open through SchemeRouteActivity.openUrl;
 * tracking URLs, headers and URL checks go to UrlUtils.
 */
public final class AdUrlHandler {
    /**
     * Holds the application context from init; it is null until init runs, and then startDownload
     * with a null context returns -1.
     */
    private static Context appContext;

    private AdUrlHandler() {
    }

    public static void init(Context context) {
        // The application context is kept, so the static field never holds an activity.
        appContext = context.getApplicationContext();
        UrlUtils.setAppContext(context);
    }

    public static void openUrl(Context context, String url) {
        // A null package means there is no app to fall back to; the boolean result is dropped.
        SchemeRouteActivity.openUrl(context, url, null);
    }

    public static void openAdUrl(Context context, String url) {
        // The same call as openUrl, so ad links take no separate route.
        SchemeRouteActivity.openUrl(context, url, null);
    }

    public static void handleUrl(Context context, String url) {
        SchemeRouteActivity.openUrl(context, url, null);
    }

    /**
     * Returns whether a screen was started for the URL.
     */
    public static boolean tryOpenUrl(Context context, String url) {
        return SchemeRouteActivity.openUrl(context, url, null);
    }

    /**
     * Opens the URL, or else starts the app of the given package; returns whether either worked.
     */
    public static boolean tryOpenUrl(Context context, String url, String packageName) {
        return SchemeRouteActivity.openUrl(context, url, packageName);
    }

    public static boolean tryOpenApp(Context context, String url, String packageName) {
        // The same call as the three-argument tryOpenUrl.
        return SchemeRouteActivity.openUrl(context, url, packageName);
    }

    /**
     * Whether the app of the given package is installed and takes the URL.
     */
    public static boolean canHandleUrl(Context context, String packageName, String url) {
        // Any null argument answers false before the package manager is asked.
        if (context == null || packageName == null || url == null) {
            return false;
        }
        try {
            // Throws NameNotFoundException when the package is absent; the returned info is not
            // used.
            context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Limiting the intent to the package makes the query count only that app's activities;
        // another app that takes the URL does not count.
        intent.setPackage(packageName);
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean canOpen(Context context, String packageName, String url) {
        // Shares its body with canHandleUrl, under another name.
        return canHandleUrl(context, packageName, url);
    }

    public static boolean canOpenInApp(Context context, String packageName, String url) {
        return canHandleUrl(context, packageName, url);
    }

    public static void sendTrackUrls(List<String> urls, Context context) {
        UrlUtils.trackUrls(urls, context);
    }

    public static void handleUrls(List<String> urls, Context context) {
        UrlUtils.trackUrls(urls, context);
    }

    public static void handleUrls(List<String> urls, Context context, boolean delayed, int tag) {
        // Only this overload passes delayed and tag on to the internal tracker; the two-argument
        // forms use UrlUtils.trackUrls.
        UrlUtils.trackUrlsInternal(urls, context, delayed, tag);
    }

    public static void trackUrls(List<String> urls, Context context) {
        UrlUtils.trackUrls(urls, context);
    }

    public static void sendClickTrackUrls(List<String> urls, Context context) {
        UrlUtils.trackUrls(urls, context);
    }

    public static void sendTrackUrl(String url, Context context) {
        UrlUtils.trackUrl(url, context);
    }

    public static boolean matchesUrl(String a, String b) {
        return UrlUtils.isSameUrl(a, b);
    }

    public static void appendCommonParams(StringBuilder url) {
        UrlUtils.appendLog(url);
    }

    public static void appendParams(StringBuilder url) {
        UrlUtils.appendLog(url);
    }

    public static void appendRequestHeaders(List<HttpHeader> headers, String userAgent, JSONObject extraHeaders) {
        UrlUtils.addHeaders(headers, userAgent, extraHeaders);
    }

    /**
     * Whether the offered version is newer than the installed one.
     */
    public static boolean isAppInstalled(Context context, String version, String packageName) {
        return UrlUtils.isVersionGreater(context, version, packageName);
    }

    /**
     * The network error codes (13, 14 and 15) are worth another try.
     */
    public static boolean isRetryable(int errorCode) {
        return UrlUtils.isAppDownloadCode(errorCode);
    }

    /**
     * Requests the page with the given headers, following redirects, and tells where it ended,
     * with which status and body; a failed request leaves the status at 0 and the final URL null.
     */
    public static ImageResult fetch(String url, List<? extends Header> headers) {
        // originUrl is set first, so even a failed request tells which URL was asked for.
        ImageResult result = new ImageResult();
        result.originUrl = url;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // HttpURLConnection follows redirects, but not across protocols such as http to https;
            // there it returns the 3xx status itself.
            connection.setInstanceFollowRedirects(true);
            if (headers != null) {
                for (Header header : headers) {
                    // setRequestProperty replaces an earlier value of the same name, so with
                    // duplicate names the last header wins.
                    connection.setRequestProperty(header.getName(), header.getValue());
                }
            }
            // getResponseCode sends the request, so the URL read right after it is where any
            // redirects ended.
            result.statusCode = connection.getResponseCode();
            result.url = connection.getURL().toString();
            result.contentType = connection.getContentType();
            // A status of 400 or more carries its body on the error stream, and getInputStream
            // would throw for it. getErrorStream may return null, which leaves data null.
            InputStream in = result.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end; the > 0 test stops there and also on 0.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                result.data = out.toByteArray();
            }
        } catch (Exception e) {
            // Only the status is reset: fields read before the exception keep their values, and
            // data stays null unless the body was read in full.
            result.statusCode = 0;
        } finally {
            // disconnect runs in finally, on success and failure alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    public static String getUserAgent(Context context, WebView webView) {
        return UrlUtils.getUserAgent(context, webView);
    }

    /**
     * Queues the app's package download with the app's own download engine (whose listeners the ad
     * buttons register with the id), titled with the app's name, kept in its notification once
     * complete; returns the download id, or -1 when it could not be queued. The extra is not kept:
     * the download's extra is the one its listener registers with.
     */
    public static long startDownload(String url, String appName, Context context, JSONObject extra) {
        Context ctx = context != null ? context : appContext;
        // Returns -1 for no context or an empty URL, before the download manager is reached.
        if (ctx == null || url == null || url.length() == 0) {
            return -1L;
        }
        return DownloadManager.getInstance().addDownloadTask(url, appName, true, ctx, null, null, true, false, false);
    }

    /**
     * Downloads the URL into saveDir/fileName (through tempDir when given), at most maxLength bytes
     * when positive; true when the file was written. The other options are not used.
     */
    public static boolean downloadFile(Context context, int maxLength, String url, String service, String saveDir,
                                       String tempDir, String fileName, Object extra, Object callback, Object requestInfo) {
        try {
            return RetrofitUtils.downloadFile(maxLength, url, saveDir, tempDir, fileName);
        } catch (Exception e) {
            // Exceptions become false after a printed stack trace; the caller sees only the
            // boolean.
            e.printStackTrace();
            return false;
        }
    }

    /** Clears the cache of the web pages the ads open (the WebView's cache). */
    public static void clearCache(Context context) {
        // The WebView cache is per application, so clearing it through a throwaway instance clears
        // it for every WebView; true also deletes the disk files. Creating a WebView is a
        // UI-thread call.
        new WebView(context).clearCache(true);
    }

    /**
     * Downloads an image into dir/fileName (else alternateDir) from its URLs, through the image
     * service; true when the file was written.
     */
    public static boolean downloadImage(Context context, int maxLength, String uri, List<Image.UrlItem> urls, String dir,
                                        String alternateDir, String fileName, LoadProgressCallback<String> callback,
                                        String key, DownloadListener listener) {
        // The UrlItem list becomes a JSON array string of their url values, with null items
        // skipped; a null list gives "[]".
        JSONArray urlList = new JSONArray();
        if (urls != null) {
            for (Image.UrlItem item : urls) {
                if (item != null) {
                    urlList.put(item.url);
                }
            }
        }
        try {
            // Any throwable from the image service is turned into false.
            return ImageServiceDelegate.getInstance().startDownloadWithName(context, maxLength, uri, urlList.toString(),
                    dir, alternateDir, fileName, callback, key, listener);
        } catch (Throwable e) {
            return false;
        }
    }

    /** Downloads the image into the image cache in the background, unless it is cached already. */
    public static void fetchImage(final Context context, final ImageInfo info, final ImageManager cache) {
        // Without a key there is no cache file name, so nothing is done.
        if (info == null || info.mKey == null || cache == null) {
            return;
        }
        final String key = info.mKey;
        // A file at either the main or the alternate path counts as cached.
        if (new java.io.File(cache.getImagePath(key)).isFile() || new java.io.File(cache.getAlternateImagePath(key)).isFile()) {
            return;
        }
        // The download runs on its own thread and nothing tells the caller when it ends; the
        // method returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // info.mUrl is preferred, with mUri as the fallback, and mUrlList goes along
                    // as the list of further URLs.
                    ImageServiceDelegate.getInstance().startDownloadWithName(context, -1,
                            info.mUrl != null ? info.mUrl : info.mUri, info.mUrlList, cache.getImageDir(key),
                            cache.getAlternateTempFilePath(key), ImageManager.getImageName(key), null, key, null);
                } catch (Throwable e) {
                    // not cached: the caller's later read finds no image
                }
            }
        }, "fetch_image").start();
    }

    /**
     * Loads the image of the info into the image cache on the caller's (background) thread, unless
     * it is cached already; with save, the cached image then goes to the gallery
     * (ImageManager.saveImage, on the activity's main thread).
     */
    public static void openImage(final android.app.Activity activity, final ImageInfo info, final ImageManager cache, boolean save) {
        if (activity == null || info == null || info.mKey == null || cache == null) {
            return;
        }
        final String key = info.mKey;
        // Unlike fetchImage, this checks isImageCached and downloads on the calling thread, so a
        // call from the main thread blocks it until the download ends.
        if (!cache.isImageCached(key)) {
            try {
                ImageServiceDelegate.getInstance().startDownloadWithName(activity, -1,
                        info.mUrl != null ? info.mUrl : info.mUri, info.mUrlList, cache.getImageDir(key),
                        cache.getAlternateTempFilePath(key), ImageManager.getImageName(key), null, key, null);
            } catch (Throwable e) {
                // not cached: the save below tells the image could not be saved
            }
        }
        if (save) {
            // The save is posted to the UI thread only after the download above has returned, so
            // it finds the file whenever that download succeeded.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cache.saveImage(activity, key, info.mUri);
                }
            });
        }
    }
}
