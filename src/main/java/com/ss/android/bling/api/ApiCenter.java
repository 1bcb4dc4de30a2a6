/*
 * Builds one Retrofit instance for a host and serves the application, Bling and push endpoints
 * through a single ApiService implementation. The constructor creates three Retrofit proxies that
 * share one base URL, one converter list and one client setup. Every other method passes its
 * arguments unchanged to the matching proxy and returns that proxy's Call, so the request is made
 * when the caller executes or enqueues it.
 */
package com.ss.android.bling.api;

import com.bytedance.retrofit2.mime.TypedOutput;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.Field;
import com.bytedance.retrofit2.http.Headers;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.PartMap;
import com.bytedance.retrofit2.http.Query;
import com.bytedance.retrofit2.Retrofit;
import com.ss.android.bling.api.request.DefaultMultipartRequestBody;
import com.ss.android.bling.api.response.BlankResponse;
import com.ss.android.bling.api.response.NMediaTemplateResponse;
import com.ss.android.bling.api.response.NPushInfoResponse;
import com.ss.android.bling.api.response.NTemplateResponse;
import com.ss.android.bling.api.response.NUploadedMediaResultResponse;

import lorriren.model.api.internal.ApplicationApi;
import lorriren.model.api.request.JsonRequestBody;
import lorriren.model.api.response.NActivationResponse;
import lorriren.model.api.response.NResponse;
import lorriren.model.api.response.NSettingsResponse;
import lorriren.model.api.response.NUpdateResponse;
import lorriren.model.util.Jsons;

import java.io.IOException;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

public class ApiCenter implements ApiService {

    /**
     * Retrofit proxies assigned once in the constructor; each forwarding method below uses exactly
     * one of them.
     */
    private ApplicationApi applicationApi;
    private BlingApi blingApi;
    private PushApi pushApi;

    public ApiCenter(String host, OkHttpClient okHttpClient) {
        // Retrofit asks converter factories in the order they were added, so the string converter
        // gets first pick and the Gson converter built from Jsons.provideGson() handles what it
        // declines.
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(host)
                .addConverterFactory(new com.bytedance.frameworks.baselib.network.http.c.StringConverterFactory())
                .addConverterFactory(com.bytedance.frameworks.baselib.network.http.c.a.a.GsonConverterFactory
                        .create(Jsons.provideGson()));
        // With a null client no provider is set and the builder keeps its default; otherwise every
        // request is wrapped in a new OkHttpCall built from that request.
        if (okHttpClient != null) {
            builder.client(new com.bytedance.retrofit2.client.Client.Provider() {
                @Override
                public com.bytedance.retrofit2.client.Client get() {
                    return new com.bytedance.retrofit2.client.Client() {
                        @Override
                        public com.bytedance.retrofit2.client.Call newCall(com.bytedance.retrofit2.client.Request request)
                                throws IOException {
                            return new com.bytedance.frameworks.baselib.network.http.b.a.c.OkHttpCall(request);
                        }
                    };
                }
            });
        }
        // build() has to come after the base URL, converters and client are configured, and
        // create() then returns one proxy per interface.
        Retrofit retrofit = builder.build();
        applicationApi = retrofit.create(ApplicationApi.class);
        blingApi = retrofit.create(BlingApi.class);
        pushApi = retrofit.create(PushApi.class);
    }

    /**
     * Empty lifecycle hook from the interface; all setup already happened in the constructor.
     */
    @Override
    public void onCreate() {

    }

    @Override
    public Call<NSettingsResponse> getSettings(@Query("cpu") int cpuCount, @Query("total_mem") long totalMemory,
            @Query("avail_mem") long memory, @Query("resolution") String screenInfo) {
        return applicationApi.getSettings(cpuCount, totalMemory, memory,
                screenInfo);
    }

    @Override
    public Call<NActivationResponse> activation(@Body JsonRequestBody request) {
        return applicationApi.activation(request);
    }

    /**
     * Retrofit reads annotations only from the interfaces passed to create(), so the gzip header
     * and path here do not shape the request; ApplicationApi's own declaration of uploadEvent
     * does.
     */
    @Headers("Content-Encoding: gzip")
    @POST("/application/event")
    @Override
    public Call<NResponse> uploadEvent(@Body JsonRequestBody request) {
        return applicationApi.uploadEvent(request);
    }

    @Headers("Content-Encoding: gzip")
    @POST("/application/events")
    @Override
    public Call<NResponse> uploadEvents(@Body JsonRequestBody request) {
        return applicationApi.uploadEvents(request);
    }

    @Override
    public Call<NUpdateResponse> update() {
        return applicationApi.update();
    }

    /**
     * Both uploads go through blingApi as multipart POSTs, with each map key becoming a part name.
     */
    @Override
    public Call<NUploadedMediaResultResponse> uploadMedia(@PartMap Map<String, TypedOutput> parts) {
        return blingApi.uploadMedia(parts);
    }

    @Override
    public Call<NUploadedMediaResultResponse> uploadMedia1080(@PartMap Map<String, TypedOutput> parts) {
        return blingApi.uploadMedia1080(parts);
    }

    /**
     * previewPath travels as the tid query parameter next to md5; downLoad1080 uses the same pair.
     */
    @Override
    public Call<NMediaTemplateResponse> getTemplate(@Query("md5") String md5,
                                                 @Query("tid") String previewPath) {
        return blingApi.getTemplate(md5, previewPath);
    }

    @Override
    public Call<NTemplateResponse> getTemplates() {
        return blingApi.getTemplates();
    }

    @Override
    public Call<ResponseBody> downLoad1080(@Query("md5") String md5,
                                         @Query("tid") String previewPath) {
        return blingApi.downLoad1080(md5, previewPath);
    }

    @Override
    public Call<BlankResponse> saveTemplate(@Body DefaultMultipartRequestBody request) {
        return blingApi.saveTemplate(request);
    }

    /**
     * channel and token go out as form fields through PushApi's form-encoded PUT.
     */
    @Override
    public Call<NResponse> updatePushToken(@Field("channel") String channel, @Field("token") String token) {
        return pushApi.updatePushToken(channel, token);
    }

    @Override
    public Call<NPushInfoResponse> getChannel() {
        return pushApi.getChannel();
    }
}
