/*
 * Shows an inflated error overlay inside a WebView when loading fails, and removes it once a page
 * finishes without error. errorCode and pageLoading carry state between the callbacks:
 * onPageStarted clears the code at the start of a load, onReceivedError records it and attaches
 * the overlay, and onPageFinished detaches the overlay only when the code is still 0. While the
 * overlay may be showing, a callback registered on the dialog event bus restyles it. For stateful
 * activities, a lifecycle monitor unregisters that callback on destroy.
 */
package com.ss.android.article.base.feature.app.browser;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleBaseApplication;
import com.ss.android.article.base.app.AppData;
import com.ss.android.common.bus.ActionCallback;
import com.ss.android.common.bus.EventBus;
import com.ss.android.common.app.ActivityStateful;
import com.ss.android.common.app.BaseApplication;
import com.ss.android.common.app.LifeCycleMonitor2;
import com.ss.android.dialog.DialogFactory;

/**
 * 页面错误处理client
 */
public class ErrorPageWebViewClient extends WebViewClient {

    /**
     * Last error code recorded by onReceivedError; 0 means the current load has none.
     */
    int errorCode;
    private View errorView;
    /**
     * Makes onPageStarted reset the code only at the first start after a finish, so repeated
     * starts before a finish keep a recorded error.
     */
    private boolean pageLoading;
    TextView tipsView;
    private LifeCycleMonitor2 lifeCycleMonitor;
    /**
     * Kept so the same instance can be unregistered on success, before re-registering, and on
     * destroy.
     */
    ActionCallback errorCallback;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // 这里重置一下errorCode
        if (!pageLoading) {
            errorCode = 0;
            pageLoading = true;
        }
    }

    @TargetApi(21)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              WebResourceRequest request) {

        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

        return super.shouldInterceptRequest(view, url);
    }


    @Override
    public void onPageFinished(WebView webView, String url) {
        // Cleared first so the next onPageStarted resets errorCode again.
        pageLoading = false;
        // A non-zero code means this load failed, so the overlay stays; on success it is detached
        // and the restyle callback unregistered.
        if (errorView != null && errorCode == 0) {
            removeFromParent(errorView);

            if (errorCallback != null) {
                EventBus.unregister(DialogFactory.EVENT_TYPE, errorCallback);
            }
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description,
                                String failingUrl) {
        if (webView == null || webView.getContext() == null) {
            return;
        }

        // 防止重复添加的操作
        if (errorCode == this.errorCode && errorView != null  && errorView.getParent() != null) {
            // Same code with the overlay still attached: nothing to add or re-register.
            return;
        }

        if (errorCallback == null) {
            errorCallback = new ActionCallback() {
                @Override
                public Object onCallback(Object... args) {
                    // Only events whose first argument is a Boolean trigger a restyle.
                    if (args != null && args.length > 0 && args[0] instanceof Boolean) {
                        updateErrorViewStyle();
                    }
                    return null;
                }
            };
        } else {
            // Unregistered before the register below so the bus never holds this callback twice.
            EventBus.unregister(DialogFactory.EVENT_TYPE, errorCallback);
        }

        EventBus.register(DialogFactory.EVENT_TYPE, errorCallback);

        Context context =  webView.getContext();
        if (errorView == null) {
            // Inflated once without a parent and reused for later errors.
            errorView = LayoutInflater.from(context).inflate(R.layout.webview_error_layout, null, false);
            tipsView = (TextView)errorView.findViewById(R.id.tips);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retries only while the overlay sits in a WebView; resetting the code to 0
                    // first lets the reload's onPageFinished remove the overlay if the reload
                    // succeeds.
                    if (v.getParent() instanceof WebView) {
                        ErrorPageWebViewClient.this.errorCode = 0;
                        DimensUtils.setViewVisibility(tipsView, View.GONE);
                        ((WebView) v.getParent()).reload();
                    }
                }
            });

            // The null check keeps one monitor per client even if the overlay is inflated again.
            if (context instanceof ActivityStateful && lifeCycleMonitor == null) {
                // 界面销毁后解除事件监听
                lifeCycleMonitor = new LifeCycleMonitor2.Adapter() {
                    @Override
                    public void onDestroy() {
                        EventBus.unregister(DialogFactory.EVENT_TYPE, errorCallback);
                    }
                };
                ((ActivityStateful) context).registerLifeCycleMonitor(lifeCycleMonitor);
            }
        } else {
            // 检测一下是否要从父view删除已添加的view
            removeFromParent(errorView);
        }
        // Recorded before attaching so the duplicate check above matches the next identical error.
        this.errorCode = errorCode;
        // The overlay takes the WebView's current width and height, which also become its layout
        // height for updateErrorViewStyle.
        webView.addView(errorView, webView.getWidth(), webView.getHeight());
        updateErrorViewStyle();

        DimensUtils.setViewVisibility(tipsView, View.VISIBLE);
    }

    final void updateErrorViewStyle() {
        // Restyles only an overlay that is attached, has its tips view, and whose context is still
        // alive.
        if (errorView != null && errorView.getParent() != null && tipsView != null
                && AppHelpers.isAlive(AppHelpers.contextOf(errorView))) {
            BaseApplication baseApp = ArticleBaseApplication.getInstance();
            AppData.getInstance3();
            AppData.isGuardPassed();
            errorView.setBackgroundColor(AppHelpers.getColor(baseApp, R.color.detail_activity_bg_color));
            tipsView.setTextColor(AppHelpers.getColor(baseApp, R.color.ssxinzi3));
            tipsView.setCompoundDrawablesWithIntrinsicBounds(0,
                    AppHelpers.themedRes(R.drawable.ic_not_network_loading), 0, 0);
            // The tips view's last margin is 0.57 of the overlay's layout height; for example, a
            // height of 1000 gives (int)(1000 × 0.57f) = 570.
            final float RATIO_54 = 0.57f;
            int height = errorView.getLayoutParams().height;
            DimensUtils.updateLayoutMargin(tipsView, -3, -3, -3, (int) (height * RATIO_54));

        }
    }

    private static void removeFromParent(View v) {
        // Views that are null or have no ViewGroup parent are left as they are.
        if (v != null) {
            ViewParent parent =  v.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(v);
            }
        }
    }
}
