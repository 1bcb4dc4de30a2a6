/*
 * Shows a video's extend link in a full-page WebView with a title and a close button. onCreate
 * reads the VideoExtendLink parcel from the intent and finishes early when the intent or the link
 * is missing. It then configures the WebView and attaches two clients, which share handler,
 * hideLoadingTask and loadingView to show the loading view during slow loads. Lifecycle methods
 * pass pause and resume on to the WebView, and onDestroy stops it, blanks it and destroys it.
 */
package com.ss.android.article.base.feature.detail2.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.ui.LoadingFlashView;
import com.ss.android.common.app.WebViewHelper;
import com.ss.android.common.util.WebViewLoader;
import com.ss.android.newmedia.activity.BaseTitleActivity;
import com.ss.android.newmedia.webview.WebViewConfigurator;

public class VideoExtendLinkActivity extends BaseTitleActivity {

    private WebView webView;
    /**
     * Package-private so the client and listener classes in this package can reach it.
     */
    LoadingFlashView loadingView;
    /**
     * Bound to the main looper, so posted tasks run on the UI thread where views may be touched.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Makes the loading view visible if it isn't already; ExtendWebViewClient posts it with a
     * delay, and both clients remove it once loading ends.
     */
    Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() {
            if (loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    };

    private final static String ARG_VIDEO_EXTEND_LINK = "arg_video_extend_link";
    private final static String ARG_LOG_EXTRA = "arg_log_extra";


    private ArticleInfo.VideoExtendLink extendLink;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With no intent there is no link to show, so the activity closes before any view is
        // touched.
        if (intent == null) {
            finish();
            return;
        }
        intent.getStringExtra(ARG_LOG_EXTRA);
        extendLink = intent.getParcelableExtra(ARG_VIDEO_EXTEND_LINK);
        if (extendLink == null) {
            finish();
            return;
        }

        ArticleInfo.VideoExtendLink link = extendLink;
        TextView titleText = (TextView) findViewById(R.id.video_detail_web_extend_title);
        ImageView closeText = (ImageView) findViewById(R.id.video_detail_web_extend_close);
        webView = (WebView) findViewById(R.id.video_detail_web_extend_webview);
        loadingView = (LoadingFlashView) findViewById(R.id.video_detail_web_extend_loadingView);

        titleText.setText(link.wapTitle);
        closeText.setOnClickListener(new ExtendCloseListener(this));
        // The shared configuration is applied before the clients are attached and before the URL
        // loads.
        WebViewConfigurator.with(this).apply(webView);
        webView.setWebChromeClient(new ExtendChromeClient(this));
        webView.setWebViewClient(new ExtendWebViewClient(this));
        WebViewLoader.loadUrl(webView, link.url);
    }

    @Override
    public int getLayout() {
        return R.layout.video_detail_web_extend_page;
    }


    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            // Any Throwable from the WebView is caught so the activity's pause still completes.
            try {
                webView.onPause();
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            try {
                webView.onResume();
            } catch (Throwable e) {

            }
        }
    }

    @Override
    public void onDestroy() {
        // webview清理
        if (webView != null) {
            // The steps run in order: stop the current load, blank the page, then destroy the
            // WebView. A Throwable is caught so super.onDestroy still runs.
            try {
                webView.stopLoading();
                WebViewLoader.loadUrl(webView, "about:blank");
                WebViewHelper.destroyWebView(webView);
            } catch (Throwable e) {

            }
        }
        super.onDestroy();
    }

}
