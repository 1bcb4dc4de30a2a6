/*
 * An OkHttp interceptor, installed by AppInit as one shared instance. It passes each call through
 * unchanged and forwards two response headers, each paired with the request URL, to HttpClients.
 */
package com.ss.android.bling;

import android.text.TextUtils;

import lorriren.presentation.c.HttpClients;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

final class LocationInterceptor implements Interceptor {
    private static final LocationInterceptor INSTANCE = new LocationInterceptor();

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        // The headers are read only after the response returns. header() gives null when a header
        // is absent, and isEmpty treats null as empty, so nothing is sent in that case.
        Response response = chain.proceed(chain.request());
        String location = response.header("X-Real-Location");
        String stickerId = response.header("X-Sticker-Ids");

        if (!TextUtils.isEmpty(location)) {
            HttpClients.publishEvent(chain.request().url().toString(), location);
        }
        if (!TextUtils.isEmpty(stickerId)) {
            HttpClients.reportEvent(chain.request().url().toString(), stickerId);
        }

        return response;
    }

    private LocationInterceptor() {
    }

    public static Interceptor getInstance() {
        return INSTANCE;
    }
}
