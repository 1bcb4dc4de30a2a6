/*
 * Runs after the delay scheduled by WebPageStats.onPageStarted for one URL.
 */
package com.ss.android.newmedia.jsbridge;

import android.content.Context;

import com.bytedance.common.utility.concurrent.TaskExecutor;

final class RetryRunnable implements Runnable {
    private WebPageStats webPageStats;
    private String url;
    private Context context;

    RetryRunnable(WebPageStats webPageStats, String url, Context context) {
        this.webPageStats = webPageStats;
        this.url = url;
        this.context = context;
    }

    @Override
    public final void run() {
        // Returns false once onPageFinished has removed the URL, so only pages that are still
        // loading are checked, and each start is reported at most once.
        if (this.webPageStats.loadingUrls.remove(this.url)) {
            TaskExecutor.execute(this.webPageStats.new UrlCheckTask(this.url, this.context), new Void[0]);
        }
    }
}
