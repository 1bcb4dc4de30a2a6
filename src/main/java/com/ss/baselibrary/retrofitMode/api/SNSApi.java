/*
 * Declares Retrofit GET calls for video: one asks for an upload URL with no parameters, the other
 * asks for a playback URL by video id.
 */
package com.ss.baselibrary.retrofitMode.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Query;

public interface SNSApi {
    /**
     * 获取视频上传的url
     */
    @GET("/im/video/get_upload_url/")
    Call<Object> getUploadVideoUrl();

    /**
     * 获取视频播放的url
     */
    @GET("/im/video/get_play_url/")
    Call<Object> getVideoPlayUrl(@Query("video_id") String video_id);

}
