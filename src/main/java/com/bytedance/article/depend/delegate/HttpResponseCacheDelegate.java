/*
 * Makes one HttpResponseCacheDelegate shared by every caller of getInstance, so the delegate field
 * acts as a single process-wide slot for the HttpResponseCacheDepend.
 */
package com.bytedance.article.depend.delegate;

import com.bytedance.article.depend.HttpResponseCacheDepend;
import com.bytedance.article.lazy.LazyHolder;

/**
 * Holds a public HttpResponseCacheDepend delegate field that callers assign and read; getInstance returns one
 * shared lazily created instance.
 */
public final class HttpResponseCacheDelegate implements HttpResponseCacheDepend {
    /**
     * create makes a fresh instance on each call; sharing rests on getInstance going through the
     * holder.
     */
    private static LazyHolder<HttpResponseCacheDelegate> instanceHolder = new LazyHolder<HttpResponseCacheDelegate>() {
        @Override
        protected final HttpResponseCacheDelegate create() {
            return new HttpResponseCacheDelegate();
        }
    };
    /**
     * Starts null and is never assigned inside this class.
     */
    public HttpResponseCacheDepend delegate;

    public static HttpResponseCacheDelegate getInstance() {
        return instanceHolder.get();
    }
}
