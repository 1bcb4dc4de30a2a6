/*
 * Builds and sends the screen-lock stream request on a background thread. It parses the reply into
 * StreamData and posts a StreamDeliverTask to the fetcher's main-thread handler. The URL carries
 * the user id when settings exist, the network type, the optional time bounds, the access token, a
 * package list and the common params. An empty, rejected or malformed reply ends the task without
 * any delivery.
 */
package com.ss.android.lockscreen.activity.lock;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.CancelableThread;
import com.ss.android.common.util.MiscHelpers;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlUtils;
import com.ss.android.lockscreen.LockscreenManager;
import com.ss.android.lockscreen.LockscreenPackages;
import com.ss.android.lockscreen.http.data.StreamData;

import org.json.JSONException;
import org.json.JSONObject;

final class StreamFetchTask implements Runnable {

    /**
     * StreamDeliverTask reads this for its database calls.
     */
    final Context context;
    final ScreenDataFetcher fetcher;
    private String accessToken;
    private long minBehotTime;
    private long maxBehotTime;

    StreamFetchTask(ScreenDataFetcher fetcher, String accessToken, Context context, long minBehotTime,
                    long maxBehotTime) {
        this.fetcher = fetcher;
        this.accessToken = accessToken;
        this.context = context;
        this.minBehotTime = minBehotTime;
        this.maxBehotTime = maxBehotTime;
    }

    @Override public final void run() {
        // Without a token nothing is requested and the callback is never called.
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }
        if (LockscreenManager.getInstance().observer == null) {
            return;
        }
        Context requestContext = context;
        String token = accessToken;
        long minTime = minBehotTime;
        long maxTime = maxBehotTime;
        StringBuilder urlBuilder = new StringBuilder(UrlUtils.buildApiUrl("/data/stream/v3/?"));
        String userId = "";
        // The user id is only added when the manager has settings.
        if (LockscreenManager.getInstance().settings != null) {
            userId = String.valueOf(AppLog.getUserId());
            if (userId == null) {
                userId = "";
            }
        }
        if (!MiscHelpers.isEmpty(userId)) {
            urlBuilder.append("&litelock_uid=").append(userId);
        }
        urlBuilder.append("&category=screen_lock");
        String networkType = NetworkUtils.getNetworkAccessType(requestContext);
        if (!MiscHelpers.isEmpty(networkType)) {
            urlBuilder.append("&ac=").append(networkType);
        }
        // A bound is only sent when it is positive; zero means unbounded.
        if (minTime > 0L) {
            urlBuilder.append("&min_behot_time=").append(String.valueOf(minTime));
        }
        if (maxTime > 0L) {
            urlBuilder.append("&maxBehotTime=").append(String.valueOf(maxTime));
        }
        urlBuilder.append("&access_token=").append(token);
        // With a provider, only this app's own package info is sent; otherwise the installed
        // package list is sent.
        if (LockscreenManager.getInstance().provider != null) {
            AppHelpers.appendParam(urlBuilder, "ss_apps", LockscreenPackages.getSelfPackageInfo().toString());
        } else {
            AppHelpers.appendParam(urlBuilder, "ss_apps", LockscreenPackages.getInstalledPackages().toString());
        }
        AppHelpers.appendCommonParams(urlBuilder, requestContext);
        String response = LockscreenManager.getInstance().observer.get(urlBuilder.toString());
        if (MiscHelpers.isEmpty(response)) {
            return;
        }
        try {
            JSONObject jSONObject = new JSONObject(response);
            // A reply that isApiSuccess rejects is dropped without delivery.
            if (!CancelableThread.isApiSuccess(jSONObject)) {
                new StringBuilder("get article info error: ").append(jSONObject);
                return;
            }
            StreamData streamData = StreamData.parse(jSONObject);
            Boolean loadMore;
            // Only a positive max time yields load-more. For example, bounds (0, 0) deliver
            // loadMore false.
            if (maxTime > 0L) {
                loadMore = true;
            } else {
                loadMore = false;
            }
            // persist is always true here, so a successful fetch that has cells replaces the
            // cached feed cells.
            fetcher.mainHandler.post(new StreamDeliverTask(this, true, streamData, loadMore));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
