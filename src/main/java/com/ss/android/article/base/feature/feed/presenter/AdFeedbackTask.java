/*
 * Background task that posts a dislike or undislike for one ad id at low priority. run posts to
 * AdUndislikeUrl when action is "undislike" and to AdDislikeUrl for any other non-empty action,
 * making at most two attempts.
 */
package com.ss.android.article.base.feature.feed.presenter;

import android.content.Context;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.frameworks.baselib.network.dispatcher.IRequest;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.HttpParam;

import java.util.ArrayList;

public final class AdFeedbackTask extends CancelableThread {
    private final long adId;
    private final String action;
    private Context context;

    public AdFeedbackTask(Context context, long adId, String action) {
        super(IRequest.Priority.LOW);
        // Keeps the application context rather than the caller's, so the task holds no reference
        // to a shorter-lived context; a null context stays null.
        this.context = context != null ? context.getApplicationContext() : null;
        this.adId = adId;
        this.action = action;
    }

    @Override
    public final void run() {
        sendFeedback(context, adId, action);
    }

    private static boolean sendFeedback(Context context, long adId, String action) {
        if (AppHelpers.isEmpty(action)) {
            return false;
        }
        boolean status = false;
        // A non-empty response returns true at once. An empty response, or a thrown error with
        // code 13 or 14, moves on to the second attempt. Any other error ends the loop, and false
        // is returned when both attempts fail.
        for (int i = 0; i < 2; i++) {
            try {
                ArrayList<HttpParam> params = new ArrayList();
                params.add(new HttpParam("ad_id", String.valueOf(adId)));
                String url = ApiUrls.AdDislikeUrl;
                if ("undislike".equals(action)) {
                    url = ApiUrls.AdUndislikeUrl;
                }
                String result = NetworkUtils.executePost(20480, url, params);
                if (!AppHelpers.isEmpty(result)) {
                    return true;
                }
            } catch (Throwable throwable) {
                // only these error codes are retried
                int errorCode = ErrorCodeResolver.getErrorCode(context, throwable);
                boolean isSupportedError = errorCode == 13 || errorCode == 14;
                if (!isSupportedError) {
                    return status;
                }
            }
        }
        return status;
    }
}
