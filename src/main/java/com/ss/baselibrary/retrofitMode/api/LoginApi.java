/*
 * Declares two Retrofit GET calls that tell the server about a login, with user info as a query
 * string, and about a logout.
 */
package com.ss.baselibrary.retrofitMode.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Query;

public interface LoginApi {
    /**
     * eyeu登录通知
     */
    @GET("/eyeu/account/login_notify/")
    Call<Object> loginNotify(
            @Query("user_info") String userInfo
    );


    /**
     * 退出登录通知
     */
    @GET("/eyeu/account/logout_notify/")
    Call<Object> logoutNotify();


}
