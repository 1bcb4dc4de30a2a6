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

    /**
     * Same endpoint as below; this form sends no query parameters.
     */
    @GET(a = "/search/suggest/homepage_suggest/")
    Call<String> getSearchHint();

    /**
     * recom_cnt carries the searchCount argument.
     */
    @GET(a = "/search/suggest/homepage_suggest/")
    Call<String> getSearchHint(@Query(a = "suggest_params") String suggestParams,
                             @Query(a = "recom_cnt") int searchCount);


}
