/*
 * Push endpoints for registering a channel and token and for fetching push channel information.
 */
package com.ss.android.bling.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.Field;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.PUT;
import com.ss.android.bling.api.response.NPushInfoResponse;

import lorriren.model.api.response.NResponse;

public interface PushApi {

    @FormUrlEncoded
    @PUT("/push/token")
    Call<NResponse> updatePushToken(@Field("channel") String channel, @Field("token") String token);

    @GET("/push/channel")
    Call<NPushInfoResponse> getChannel();
}
