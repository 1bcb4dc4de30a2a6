package com.ss.android.common.location;

import android.os.Handler;
import android.os.Looper;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlUtils;
import com.ss.android.http.legacy.HttpParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the server the city the user chose (the app's other requests send it as "user_city"),
 * posted to the API host's user city path (a choice: no file names the request); then, on the main
 * thread, the callback hears that the city dialog is done.
 */
public final class LocationUploadTask implements Runnable {
    private final LocationCallback callback;
    private final String cityName;

    public LocationUploadTask(LocationCallback callback, String cityName) {
        this.callback = callback;
        this.cityName = cityName;
    }

    @Override
    public void run() {
        try {
            List<HttpParam> params = new ArrayList<>();
            params.add(new HttpParam("user_city", cityName));
            NetworkUtils.executePost(8192, UrlUtils.buildApiUrl("/location/user_city/"), params);
        } catch (Exception e) {
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.dismiss();
            }
        });
    }
}
