package com.ss.android.eyeu.common.settings;

import android.os.Handler;
import android.os.Message;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.CancelableThread;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlUtils;
import com.ss.android.eyeu.common.utils.NetworkErrorUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A thread that fetches settings and reports to the given handler, sending one message per run. On
 * success it sends 10008 with a SettingsPayload built from the response's "data" app and user
 * sections. Otherwise it sends 10009 with an error code in arg1. A thrown failure is retried once
 * when AppLog's last response code is 200 or less. The first attempt forces https and the retry
 * uses the URL as built.
 */
public final class SettingsFetcher extends CancelableThread {
    /**
     * MediaAppData.handleMsg treats this code as a settings payload.
     */
    public static final int SETTINGS_FETCH_SUCCEED = 10008;
    public static final int SETTINGS_FETCH_FAILED = 10009;
    private Handler mHandler;

    public SettingsFetcher(Handler handler) {
        this.mHandler = handler;
    }

    @Override
    public final void run() {
        int errorCode = 17;
        int retryErrorCode = 18;
        int attempt = 0;
        while (true) {
            if (attempt < 2) {
                try {
                    // No network ends the run at once with code 12 and no retry.
                    if (!NetworkUtils.isNetworkAvailable(null)) {
                        errorCode = 12;
                        break;
                    }
                    // the settings API on the app's API host (its setting)
                    String urlString = UrlUtils.buildApiUrl("/service/settings/v2/") + "?app=1";
                    // the first attempt goes over https, a retry falls back to http
                    if (attempt == 0 && !AppHelpers.isEmpty(urlString) && !urlString.startsWith("https") && urlString.startsWith("http")) {
                        urlString = urlString.replaceFirst("http", "https");
                    }

                    String response = NetworkUtils.executeGet(-1, urlString);
                    if (!AppHelpers.isEmpty(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        if (isApiSuccess(jsonObject)) {
                            JSONObject dataJson = jsonObject.optJSONObject("data");
                            SettingsPayload payload = new SettingsPayload();
                            dataJson.optJSONObject("default");
                            payload.app = dataJson.optJSONObject("app");
                            payload.user = dataJson.optJSONObject("user");
                            Message msg = this.mHandler.obtainMessage(SETTINGS_FETCH_SUCCEED);
                            msg.obj = payload;
                            this.mHandler.sendMessage(msg);
                            return;
                        }
                    }
                    // An empty response, or one isApiSuccess rejects, ends without retry and keeps
                    // code 17.
                    break;
                } catch (JSONException e) {
                    // Malformed JSON is not retried.
                    errorCode = NetworkErrorUtils.toErrorCode(e);
                    break;
                } catch (Throwable e) {
                    retryErrorCode = NetworkErrorUtils.toErrorCode(e);
                    if (AppLog.getLastResponseCode() <= 200) {
                        attempt++;
                        continue;
                    }
                }
            }
            // Reached only after a thrown failure, either because the response code was above 200
            // or because both attempts were used.
            errorCode = retryErrorCode;
            break;
        }
        Message msg2 = this.mHandler.obtainMessage(SETTINGS_FETCH_FAILED);
        msg2.arg1 = errorCode;
        this.mHandler.sendMessage(msg2);
    }

    /**
     * Either field is null when "data" lacks that section, because optJSONObject returns null for
     * a missing key.
     */
    public static final class SettingsPayload {
        public JSONObject app;
        public JSONObject user;

    }


}
