/*
 * Abstract fragment that owns one SSWebView and routes its navigation events. onCreateView
 * inflates the subclass layout and asks the subclass for the view. onActivityCreated then creates
 * the JsBridge, installs a WebViewClient and paints the background, so the view must exist before
 * that step. The client takes over bridge URIs and mirrors the load state into isLoading and the
 * optional PageLoadListener. onDestroy unregisters the bridge's downloads and then hands the view
 * to WebViewHelper.destroyWebView.
 */
package com.ss.android.newmedia.widget;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ss.android.common.app.WebViewHelper;
import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.newmedia.jsbridge.JsBridge;
import com.ss.android.newmedia.webview.SSWebView;

/**
 * A fragment holding one web page: the subclass gives the layout and finds the WebView in it; the
 * page's bridge links go to the JS bridge, and the load's start, end and failure go to the
 * page-load listener.
 */
public abstract class BrowserFragment extends Fragment {

    /**
     * Each callback is optional, because the fragment checks the listener for null before every
     * call.
     */
    public interface PageLoadListener {
        void onPageStarted();

        void onPageFinished();

        void onPageError();
    }

    protected SSWebView webView;
    protected JsBridge jsBridge;
    /**
     * True between a page start and its finish or error; the WebViewClient below is its only
     * writer.
     */
    protected boolean isLoading;
    /**
     * Only one listener is kept; setting another replaces the previous one, and null turns the
     * callbacks off.
     */
    private PageLoadListener pageLoadListener;

    protected abstract int getLayoutId();

    /**
     * Must return the SSWebView from the inflated layout, since onActivityCreated uses it without
     * a null check.
     */
    protected abstract SSWebView createWebView(View containerView);

    public void setPageLoadListener(PageLoadListener listener) {
        pageLoadListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        webView = createWebView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initJsBridge();
        // Replaces any client set on this view earlier, including one set inside createWebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Bridge URIs are consumed here and never navigate; while there is no bridge,
                // every URL loads normally.
                if (jsBridge != null && JsBridge.isBridgeUri(uri)) {
                    jsBridge.handleUri(uri);
                    return true;
                }
                // Returning false lets the WebView load the URL itself.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Marks the load as busy before the listener hears of it, so the listener sees
                // isLoading as true.
                isLoading = true;
                if (pageLoadListener != null) {
                    pageLoadListener.onPageStarted();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                isLoading = false;
                if (pageLoadListener != null) {
                    pageLoadListener.onPageFinished();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // An error also clears isLoading, so a failed page does not stay marked as
                // loading.
                isLoading = false;
                if (pageLoadListener != null) {
                    pageLoadListener.onPageError();
                }
            }
        });
        // Runs after the client is set, so the day background is in place before the first load.
        refreshTheme();
    }

    public void initJsBridge() {
        // The null guard makes repeated calls reuse one bridge; a call made before onCreateView
        // would bind a null webView.
        if (jsBridge == null) {
            jsBridge = new JsBridge(AbstractAppData.getInstance2(), getActivity());
            jsBridge.setWebView(webView);
            jsBridge.setFragment(this);
        }
    }

    /**
     * Pages are shown in day mode: a white page behind the content.
     */
    protected void refreshTheme() {
        if (webView != null) {
            webView.setBackgroundColor(0xFFFFFFFF);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (jsBridge != null) {
            // Downloads are unregistered before the view is destroyed.
            jsBridge.unregisterDownloads();
        }
        // Runs even when no bridge was ever created.
        WebViewHelper.destroyWebView(webView);
    }
}
