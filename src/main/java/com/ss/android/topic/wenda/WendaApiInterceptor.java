/*
 * Hooks network calls in both directions. Responses whose body carries a positive error code
 * become a thrown ApiError, and requests to /wenda/v1/ endpoints get a wd_version parameter.
 */
package com.ss.android.topic.wenda;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.RequestBuilder;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.ttnet.http.RequestInterceptor;
import com.ss.android.article.common.http.ApiError;
import com.ss.android.common.util.UrlBuilder;

public final class WendaApiInterceptor extends RequestInterceptor {
    @Override
    public final void interceptResponse(Request request, SsResponse response) throws Throwable {
        super.interceptResponse(request, response);
        if (response != null) {
            Object entity = response.body();
            if (entity instanceof com.ss.android.article.common.http.ErrorResponse) {
                int code = ((com.ss.android.article.common.http.ErrorResponse) entity).getErrorCode();
                // Zero or negative codes pass through; a positive code aborts the response, so a
                // body with code 3 throws ApiError(3, tips) instead of returning.
                if (code > 0) {
                    String tips = ((com.ss.android.article.common.http.ErrorResponse) entity).getErrorTips();
                    throw new ApiError(code, tips);
                }
            }
        }
    }

    @Override
    public final void interceptRequest(RequestBuilder request) {
        super.interceptRequest(request);
        if (request != null) {
            String url = request.getUrl();
            // The path can match anywhere in the URL, query included; the rebuilt URL then
            // replaces the original on the builder.
            if (!AppHelpers.isEmpty(url) && url.contains("/wenda/v1/")) {
                UrlBuilder urlBuilder = new UrlBuilder(url);
                urlBuilder.addParam("wd_version", "1");
                request.setUrl(urlBuilder.build());
            }
        }
    }
}
