/*
 * Declares two Retrofit GET calls that report a third-party sign-in to the same SSO callback path,
 * each tagged by platform.
 */
package com.ss.baselibrary.retrofitMode.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Query;

public interface SsoLoginApi {
    /**
     * 回调登陆地址
     */
    @GET("/2/auth/sso_callback/v2/")
    Call<Object> callbackBind(
            @Query("platform") String platform,
            @Query("access_token") String accessToken,
            @Query("expires_in") long expiresTime
    );

    /**
     * Sends code in place of access_token and expires_in on that same path.
     */
    @GET("/2/auth/sso_callback/v2/")
    Call<Object> callbackBindWeixin(
            @Query("platform") String platform,
            @Query("code") String authToken
    );

}
