/*
 * Adapts a network call for a raw ENTITY into a call for a converted MODEL. Subclasses create the
 * underlying call in createLoader and map results in convert, and execute, load and enqueue all
 * run the raw body through convert while keeping the response headers. createLoader is called from
 * this constructor, before subclass fields are initialised.
 */
package com.ss.android.topic.wenda.paging;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.article.base.utils.EnterParamsBuilder;

import java.io.IOException;
import java.util.Map;

public abstract class PageLoader<ENTITY, MODEL> implements Call<MODEL> {

    private Call<ENTITY> loader;
    private String url;
    private Callback<ENTITY> callback;

    /**
     * 构建Loader
     *
     * @param url      请求地址
     * @param cb  请求回调
     */
    public PageLoader(String url, Map<String, String> params, Callback<MODEL> cb) {
        this.url = url;
        loader = createLoader(url, params);
        callback = wrapCallback(cb);
    }

    /**
     * Adapts the caller's MODEL callback to the loader's ENTITY callback; with a null origin the
     * request still runs but its result is dropped.
     */
    private Callback<ENTITY> wrapCallback(final Callback<MODEL> origin) {
        return new Callback<ENTITY>() {
            @Override
            public void onResponse(SsResponse<ENTITY> response) {
                ENTITY entity = response.body();
                // Keeps the raw response's headers while replacing the body with the converted
                // model.
                SsResponse<MODEL> toDeliver = SsResponse.success(convert(entity), response.headers());
                if (origin != null) {
                    origin.onResponse(toDeliver);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                EnterParamsBuilder pb = new EnterParamsBuilder();
                pb.put("error_detail", error.getMessage());

                if (origin != null) {
                    origin.onFailure(error);
                }
            }
        };
    }

    @Override
    public final SsResponse<MODEL> execute() throws IOException {
        SsResponse<MODEL> response = null;
        if (loader != null) {
            // Runs synchronously, and an IOException from the loader propagates; a null loader
            // yields a null response.
            SsResponse<ENTITY> r = loader.execute();
            response = SsResponse.success(convert(r.body()), r.headers());
        }
        return response;
    }

    public final void load() {
        if (loader != null) {
            // Uses the callback wrapped at construction, while enqueue(callback) wraps a new callback on each
            // call.
            loader.enqueue(callback);
        }
    }

    @Override
    public final void enqueue(Callback<MODEL> cb) {
        if (loader != null) {
            Callback<ENTITY> newCb = wrapCallback(cb);
            loader.enqueue(newCb);
        }
    }

    @Override
    public final void cancel() {
        if (loader != null) {
            loader.cancel();
        }
    }

    @Override
    public final boolean isCanceled() {
        // With no loader there is nothing to run, so the call reports itself as cancelled.
        return loader != null ? loader.isCanceled() : true;
    }

    // A copy with no loader: the copy's execute() returns null and load() does nothing.
    @Override
    public final Call<MODEL> clone() {
        return new PageLoader<ENTITY, MODEL>(url, null, null) {
            @Override
            public Call<ENTITY> createLoader(String url, Map<String, String> params) {
                return null;
            }

            @Override
            public MODEL convert(ENTITY data) {
                return null;
            }
        };
    }

    /**
     * Copies every entry into a form-encoded body in map iteration order; a null map gives an
     * empty body.
     */
    public static com.bytedance.retrofit2.mime.FormUrlEncodedTypedOutput buildParams(Map<String, String> raw) {
        com.bytedance.retrofit2.mime.FormUrlEncodedTypedOutput params = new com.bytedance.retrofit2.mime.FormUrlEncodedTypedOutput();
        if (raw != null) {
            for (Map.Entry<String, String> entry : raw.entrySet()) {
                params.addField(entry.getKey(), entry.getValue());
            }
        }
        return params;
    }

    /**
     * May return null; then execute returns null, load, enqueue and cancel do nothing, and
     * isCanceled is true.
     */
    public abstract Call<ENTITY> createLoader(String url, Map<String, String> params);

    /**
     * Applied to every successful body before delivery, on both the synchronous path and the
     * callback paths.
     */
    public abstract MODEL convert(ENTITY raw);
}
