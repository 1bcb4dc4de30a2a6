/*
 * Serves the detail page's main document from a host-supplied cache instead of the network.
 * shouldInterceptRequest only considers URLs that pass ErrorCodeResolver.check and match the
 * currentUrl set in the parent, either exactly or with a "tt_font=" parameter in the fragment. For
 * a match, the host's interceptRequest supplies the bytes, which are wrapped in a
 * WebResourceResponse. Returning null lets the WebView load the URL itself.
 */
package com.ss.android.article.base.feature.detail.view;

import android.annotation.TargetApi;
import android.util.Pair;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.feature.detail2.DetailWebViewCallbacks;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.newmedia.net.ImageResult;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;

@TargetApi(11)
public final class CacheWebViewClient extends DetailWebViewClient {
    public CacheWebViewClient(DetailWebViewCallbacks callback) {
        super(callback);
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response = null;
        if (ErrorCodeResolver.check(url)) {
            final String currentUrl = this.currentUrl;
            // With a null currentUrl, equals is false here and in the fragment check below, so
            // nothing is intercepted.
            boolean resolve = url.equals(currentUrl);
            if (!resolve) {
                // the same page with a "tt_font=" fragment parameter appended
                int labelStart = url.indexOf('#');
                if (labelStart > 0) {
                    int idx = url.indexOf("tt_font=", labelStart);
                    if (idx > labelStart) {
                        resolve = url.substring(0, idx - 1).equals(currentUrl);
                    }
                }
            }
            if (resolve) {
                final long startTime = System.currentTimeMillis();
                final DetailWebViewCallbacks listener = hostRef.get();
                // If the weakly held host has been collected, cache stays null and the request
                // goes to the network.
                ImageResult cache = listener != null ? listener.interceptRequest(url) : null;
                // Only a 200 status with a non-empty body counts as a hit. Any other result
                // returns null.
                if (cache != null && cache.statusCode == HttpURLConnection.HTTP_OK &&
                        cache.data != null && cache.data.length > 0) {
                    Pair<String, String> result = NetworkUtils.parseContentType(cache.contentType);
                    String mimetType = null;
                    String encoding = null;
                    if (result != null) {
                        mimetType = result.first;
                        // A charset that Charset does not support becomes a null encoding, and the
                        // MIME type is still kept.
                        encoding = (result.second != null && Charset.isSupported(result.second)) ?
                                result.second : null;
                    }
                    response = new WebResourceResponse(mimetType, encoding,
                            new ByteArrayInputStream(cache.data));
                }
                // The elapsed time and hit/miss label are worked out only when debug logging is
                // on.
                if (Logger.isDebugEnabled()) {
                    final long time = System.currentTimeMillis() - startTime;
                    final String hit = (response != null) ? "hit memory cache" : "miss";
                    new StringBuilder("interceptRequest take ").append(time)
                            .append(" ms ").append(url).append(" ").append(hit);
                }
            }
        }
        return response;
    }
}
