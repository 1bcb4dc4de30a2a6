/*
 * Declares a Retrofit GET endpoint that fetches the file list, filtered by the region query
 * parameter.
 */
package com.ss.baselibrary.retrofitMode.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Query;

public interface CommonApi {
    /**
     * 获取文件列表
     */
    @GET("/eyeu/file/list/")
    Call<Object> getFileList(@Query("region") String region);
}
