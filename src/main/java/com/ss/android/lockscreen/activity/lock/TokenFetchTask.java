/*
 * Requests a device access token on a background thread and builds an AccessToken2 with an
 * absolute expiry. The token is posted to the main thread through TokenDeliverTask. Nothing is
 * delivered when there is no observer, the reply is empty, the API check fails or the JSON is
 * malformed.
 */
package com.ss.android.lockscreen.activity.lock;

import android.content.Context;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.CancelableThread;
import com.ss.android.common.util.MiscHelpers;
import com.ss.android.common.util.UrlUtils;
import com.ss.android.lockscreen.LockscreenManager;
import com.ss.android.lockscreen.http.data.AccessToken2;

import org.json.JSONException;
import org.json.JSONObject;

final class TokenFetchTask implements Runnable {

    final ScreenDataFetcher fetcher;
    private Context context;

    TokenFetchTask(ScreenDataFetcher fetcher, Context context) {
        this.fetcher = fetcher;
        this.context = context;
    }

    @Override public final void run() {
        if (LockscreenManager.getInstance().observer == null) {
            return;
        }
        Context requestContext = context;
        StringBuilder urlBuilder = new StringBuilder(UrlUtils.buildApiUrl("/auth/access/device/?"));
        AppHelpers.appendCommonParams(urlBuilder, requestContext);
        String response = LockscreenManager.getInstance().observer.get(urlBuilder.toString());
        if (MiscHelpers.isEmpty(response)) {
            return;
        }
        try {
            JSONObject jSONObject = new JSONObject(response);
            if (!CancelableThread.isApiSuccess(jSONObject)) {
                new StringBuilder("get article info error: ").append(jSONObject);
            } else {
                // getJSONObject throws when "data" is missing, which lands in the catch below
                // without delivery.
                JSONObject data = jSONObject.getJSONObject("data");
                AccessToken2 token2 = new AccessToken2();
                // optString gives an empty token when the field is missing, and that token is
                // still delivered.
                token2.token = data.optString("access_token");
                // expires_in is treated as seconds and turned into absolute milliseconds. For
                // example, 7200 gives now plus 7,200,000 ms; a missing field gives 0, so the
                // expiry is now.
                token2.expireTime = data.optLong("expires_in") * 1000L + System.currentTimeMillis();
                fetcher.mainHandler.post(new TokenDeliverTask(this, token2));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
