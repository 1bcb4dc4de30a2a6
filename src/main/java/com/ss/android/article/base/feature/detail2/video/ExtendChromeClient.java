/*
 * Watches WebView load progress for VideoExtendLinkActivity and hides its loading view once
 * progress is nearly complete.
 */
package com.ss.android.article.base.feature.detail2.video;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ExtendChromeClient extends WebChromeClient {

    private VideoExtendLinkActivity activity;

    ExtendChromeClient(VideoExtendLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // 95 or above counts as loaded: a value of 94 does nothing, while 95 cancels the pending
        // show task and hides the view.
        if (newProgress >= 95) {
            //loading完成，移除loading任务
            activity.handler.removeCallbacks(activity.hideLoadingTask);
            if (activity.loadingView.getVisibility() != View.GONE) {
                activity.loadingView.setVisibility(View.GONE);
            }
        }
    }
}
