/*
 * Builds one OkHttpClient on the first request and returns that same client afterwards. The method
 * is synchronized, so callers racing on first use still share a single client with the cookie
 * interceptor.
 */
package com.bytedance.frameworks.baselib.network.http.call;

import okhttp3.OkHttpClient;

/**
 * Holds the OkHttp client that all calls share (its connection pool and threads), with the
 * cookies of the process's CookieHandler; each call derives its own client from it.
 */
final class CacheHelper {
    private OkHttpClient client;

    final synchronized OkHttpClient getClient() {
        if (this.client == null) {
            this.client = new OkHttpClient.Builder()
                    .addInterceptor(new CookieInterceptor())
                    .build();
        }
        return this.client;
    }
}
