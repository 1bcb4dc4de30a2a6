/*
 * Declares two GET calls to the same homepage_suggest path, one without parameters and one adding
 * suggest_params and recom_cnt queries, each returning the raw body as a String.
 */
package com.ss.android.article.base.utils.searchtext;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Query;

/**
 * The api of the homepage search hint text
 * <br><br>
 *
 */
public interface SearchTextApi {

    @GET("/search/suggest/homepage_suggest/")
    Call<String> getSearchHint();

    @GET("/search/suggest/homepage_suggest/")
    Call<String> getSearchHint(@Query("suggest_params") String suggestParams,
                             @Query("recom_cnt") int searchCount);


}
