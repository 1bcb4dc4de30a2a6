/*
 * Retrofit-style declarations for the article feed server: list requests take their full path per
 * call and cap the response at maxLength.
 */
package com.ss.android.article.base;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.ExtraInfo;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.MaxLength;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;

import java.util.Map;

/**
 * The feed server's article API: the article lists (a GET, or a form POST when the request carries
 * the recent apps) at the list's path on the API host, and the category tab tip.
 */
public interface IArticleApi {

    @GET
    Call<String> getArticleList(@MaxLength int maxLength, @Url String urlPath, @QueryMap Map<String, String> params,
                               @ExtraInfo Object extraInfo);

    /**
     * Same request as getArticleList but form-encoded, with params sent in the POST body.
     */
    @FormUrlEncoded
    @POST
    Call<String> postArticleList(@MaxLength int maxLength, @Url String urlPath, @FieldMap Map<String, String> params,
                                @ExtraInfo Object extraInfo);

    /**
     * Fixed path on the API host; only the query parameters vary.
     */
    @GET("/2/article/v46/tab_tip/")
    Call<String> articleTip(@MaxLength int maxLength, @QueryMap Map<String, String> params);
}
