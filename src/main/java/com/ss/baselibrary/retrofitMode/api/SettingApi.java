/*
 * Declares Retrofit calls for account settings: syncing the expression list by cursor, reading the
 * profile, updating it as multipart, toggling push notice status, sending feedback and releasing a
 * story. Form-encoded calls send each argument as a named field. setProfile instead sends each map
 * entry as its own multipart part, keyed by the map key.
 */
package com.ss.baselibrary.retrofitMode.api;

import com.bytedance.retrofit2.mime.TypedOutput;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.Field;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Multipart;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.PartMap;
import com.bytedance.retrofit2.http.Query;

import java.util.List;
import java.util.Map;

/**
 * Parameter names do not always match the names sent to the server. The type argument of
 * updateIExpressList is sent as cursor, and the type argument of feedBack is sent as description.
 * The annotation string is what the server receives.
 */
public interface SettingApi {
    /**
     * eyeu同步表情列表
     */
    @GET("/eyeu/expression/list/")
    Call<Object> updateIExpressList(
            @Query("cursor") int type
    );

    /**
     * 获取个人信息
     */
    @GET("/eyeu/account/get_profile/")
    Call<Object> getProfile();

    /**
     * 修改个人信息
     */
    @Multipart
    @POST("/eyeu/account/set_profile/")
    Call<Object> setProfile(@PartMap Map<String, TypedOutput> data);

    /**
     * 修改推送状态
     */
    @GET("/service/2/app_notice_status/")
    Call<Object> changePushStatus(@Query("notice") int on);

    /**
     * 意见反馈
     *
     * @param type       反馈描述
     * @param email      联系方式
     * @param screenShot 截图链接
     */
    @FormUrlEncoded
    @POST("/eyeu/feedback/")
    Call<Object> feedBack(
            @Field("description") String type,
            @Field("email") String email,
            @Field("image_list") List<String> screenShot
    );

    /**
     * 发布故事
     */
    @FormUrlEncoded
    @POST("/eyeu/story/release/")
    Call<Object> releaseStory(
            @Field("type") int type,
            @Field("image_url") String url,
            @Field("video_id") String video_id,
            @Field("cover_url") String cover_url
    );
}
