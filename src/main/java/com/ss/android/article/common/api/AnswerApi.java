/*
 * Lets an answer's author delete it, or change whether it takes comments, by form-encoded POSTs.
 * Each method builds a new service over the API host with the wenda interceptor and enqueues the
 * call, so results arrive only through the callback. The service interface maps each argument to a
 * form field: the question id to qid, the answer id to ansid and the comment setting to status.
 */
package com.ss.android.article.common.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.http.Field;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.ttnet.http.RequestInterceptor;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.article.common.model.ActionResponse;
import com.ss.android.common.util.UrlUtils;
import com.ss.android.topic.wenda.WendaApiInterceptor;

import java.util.Collections;
import java.util.List;

/**
 * What the author of an answer may do with it from its detail page, on the wenda server (API host):
 * delete it, and allow (0) or ban (1) comments on it. An answer with an error code fails the call
 * with the server's tip.
 */
public final class AnswerApi {
    private static AnswerApi instance;

    interface AnswerService {
        @FormUrlEncoded
        @POST("/wenda/v1/answer/delete/")
        Call<ActionResponse> deleteAnswer(@Field("qid") String qid, @Field("ansid") String ansId);

        @FormUrlEncoded
        @POST("/wenda/v1/answer/comment_status/")
        Call<ActionResponse> setCommentStatus(@Field("status") int status, @Field("qid") String qid,
                                             @Field("ansid") String ansId);
    }

    /**
     * Created on first use under the class lock, then reused.
     */
    public static synchronized AnswerApi getInstance() {
        if (instance == null) {
            instance = new AnswerApi();
        }
        return instance;
    }

    public final void deleteAnswer(String questionId, String answerId, Callback<ActionResponse> callback) {
        service().deleteAnswer(questionId, answerId).enqueue(callback);
    }

    /**
     * The caller passes status before the ids, matching the order of the interface's parameters.
     */
    public final void setCommentStatus(int status, String questionId, String answerId, Callback<ActionResponse> callback) {
        service().setCommentStatus(status, questionId, answerId).enqueue(callback);
    }

    private static AnswerService service() {
        List<RequestInterceptor> interceptors = Collections.singletonList(new WendaApiInterceptor());
        return RetrofitUtils.createService(RetrofitUtils.createRetrofit(UrlUtils.buildApiUrl(""), interceptors, null), AnswerService.class);
    }
}
