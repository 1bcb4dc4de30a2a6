/*
 * Declares the Retrofit endpoints for media upload, template lookup, 1080p template download and
 * template saving; ApiCenter creates the proxy from this interface and forwards its calls to it.
 */
package com.ss.android.bling.api;

import com.bytedance.retrofit2.mime.TypedOutput;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Multipart;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.PartMap;
import com.bytedance.retrofit2.http.Query;
import com.bytedance.retrofit2.http.Streaming;
import com.ss.android.bling.api.request.DefaultMultipartRequestBody;
import com.ss.android.bling.api.response.BlankResponse;
import com.ss.android.bling.api.response.NMediaTemplateResponse;
import com.ss.android.bling.api.response.NTemplateResponse;
import com.ss.android.bling.api.response.NUploadedMediaResultResponse;

import java.util.Map;

import okhttp3.ResponseBody;

public interface BlingApi {

    @Multipart
    @POST("/media")
    Call<NUploadedMediaResultResponse> uploadMedia(@PartMap Map<String, TypedOutput> parts);

    @Multipart
    @POST("/media/1080p")
    Call<NUploadedMediaResultResponse> uploadMedia1080(@PartMap Map<String, TypedOutput> parts);

    @GET("/media/template")
    Call<NMediaTemplateResponse> getTemplate(@Query("md5") String md5,
            @Query("tid") String previewPath);

    @GET("/template")
    Call<NTemplateResponse> getTemplates();

    @Streaming
    @GET("/media/template/1080p")
    Call<ResponseBody> downLoad1080(@Query("md5") String md5,
                                  @Query("tid") String previewPath);

    @POST("/media/save_template")
    Call<BlankResponse> saveTemplate(@Body DefaultMultipartRequestBody defaultMultipartRequestBody);
}
