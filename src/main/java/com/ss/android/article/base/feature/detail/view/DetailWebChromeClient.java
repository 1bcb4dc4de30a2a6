/*
 * Chrome client that forwards WebView UI events to a DetailWebViewCallbacks host held by weak
 * reference, so it does not keep the host alive. Each forward is skipped once the host is gone.
 * Progress and custom views go straight to the host. Console messages and geolocation prompts go
 * to the host's ArticleJsBridge, and file chooser requests go to the WebInteractor when the host
 * is a DetailWebClient.
 */
package com.ss.android.article.base.feature.detail.view;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.feature.app.share.ArticleJsBridge;
import com.ss.android.article.base.feature.detail2.DetailWebViewCallbacks;
import com.ss.android.newmedia.webview.BaseWebChromeClient;

import java.lang.ref.WeakReference;

public final class DetailWebChromeClient extends BaseWebChromeClient {
    /**
     * The reference can hold null when the fragment passed in does not implement
     * DetailWebViewCallbacks.
     */
    private WeakReference<DetailWebViewCallbacks> listenerRef;

    public DetailWebChromeClient(Fragment fragment) {
        // A fragment that implements the callbacks becomes the host. Otherwise null is passed and
        // every forwarding method does nothing.
        this(fragment, (fragment instanceof DetailWebViewCallbacks) ?
                (DetailWebViewCallbacks) fragment : null);
    }

    public DetailWebChromeClient(Fragment fragment,
            DetailWebViewCallbacks callback) {
        super(fragment);
        listenerRef = new WeakReference<DetailWebViewCallbacks>(callback);
    }

    /**
     * Selection start is accepted and ignored.
     */
    public final void onSelectionStart(WebView view) {}

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        DetailWebViewCallbacks listener = listenerRef.get();
        if (listener != null) {
            listener.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public final void onConsoleMessage(String message, int lineNumber, String sourceID) {
        if (Logger.isDebugEnabled()) {
            StringBuilder infoMsg = new StringBuilder();
            infoMsg.append(message);
            infoMsg.append(" -- line ").append(lineNumber);
        }
        // Console text is also a bridge channel: each message goes to handleBridgeUrl. Any
        // exception is discarded so page output cannot break the client.
        try {
            DetailWebViewCallbacks listener = listenerRef.get();
            ArticleJsBridge host = listener != null ? listener.getWebAppHost() : null;
            if (host != null) {
                host.handleBridgeUrl(message);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        DetailWebViewCallbacks listener = listenerRef.get();
        // The result comes from the base client.
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        DetailWebViewCallbacks listener = listenerRef.get();
        if (listener != null) {
            listener.onShowCustomView(view, callback);
        }
    }

    @Override
    public final void onHideCustomView() {
        DetailWebViewCallbacks listener = listenerRef.get();
        if (listener != null) {
            listener.onHideCustomView();
        }
    }

    /** A file input of the page: its web client's interactor opens the chooser. */
    @Override
    public final boolean onShowFileChooser(WebView webView, android.webkit.ValueCallback<android.net.Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        DetailWebViewCallbacks listener = listenerRef.get();
        // Only a host that is a DetailWebClient exposes a webInteractor. Any other host, or no
        // host, leads to null.
        WebInteractor interactor = listener instanceof com.ss.android.article.base.feature.detail2.article.webclient.DetailWebClient
                ? ((com.ss.android.article.base.feature.detail2.article.webclient.DetailWebClient) listener).webInteractor : null;
        // Returns true only when an interactor exists and reports that it showed the chooser.
        // Otherwise the WebView is told the request was declined.
        return interactor != null && interactor.showFileChooser(filePathCallback, fileChooserParams);
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        DetailWebViewCallbacks listener = listenerRef.get();
        ArticleJsBridge host = listener != null ? listener.getWebAppHost() : null;
        if (host != null) {
            // The origin and permission callback go to the bridge, which is then responsible for
            // answering the prompt.
            host.showGeoPermissionDialog(origin, callback);
        }
    }

    @Override
    public final void onGeolocationPermissionsHidePrompt() {
        DetailWebViewCallbacks listener = listenerRef.get();
        ArticleJsBridge host = listener != null ? listener.getWebAppHost() : null;
        if (host != null) {
            host.dismissGeoDialog();
        }
    }

    /**
     * The activity-based variant takes the host explicitly instead of checking a fragment's type.
     */
    public DetailWebChromeClient(Activity activity, DetailWebViewCallbacks listener) {
        super(activity);
        listenerRef = new WeakReference<DetailWebViewCallbacks>(listener);
    }
}
