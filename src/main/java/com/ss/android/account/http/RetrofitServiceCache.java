/*
 * Keeps one Retrofit instance per URL prefix and builds service proxies from it, so repeated
 * requests for the same prefix reuse one instance. Both methods lock on the class, which guards
 * the shared static map.
 */
package com.ss.android.account.http;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.retrofit2.Retrofit;
import com.bytedance.ttnet.utils.RetrofitUtils;

import java.util.HashMap;
import java.util.Map;

public final class RetrofitServiceCache {

    private static Map<String, Retrofit> serviceCache = new HashMap<String, Retrofit>();

    /**
     * An empty prefix returns null without touching the cache, and createService still passes that
     * null on to RetrofitUtils.
     */
    private static synchronized Retrofit getOrCreateService(String urlPrefix) {
        if (AppHelpers.isEmpty(urlPrefix)) {
            return null;
        }
        Retrofit service = serviceCache.get(urlPrefix);
        if (service == null) {
            service = RetrofitUtils.createRetrofit(urlPrefix, null, null );
            serviceCache.put(urlPrefix, service);
        }
        return service;
    }

    public static synchronized <S> S createService(String urlPrefix, Class<S> serviceClass) {
        Retrofit service = getOrCreateService(urlPrefix);
        return RetrofitUtils.createService(service, serviceClass);
    }
}
