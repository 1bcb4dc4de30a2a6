/*
 * Each method only builds a Call; the request goes out when the caller runs it. The four
 * answer-page methods have no fixed path, so the caller supplies the method, path, extra info and
 * form body on every call. The action methods post form-encoded fields to fixed paths and all
 * answer with an ActionResponse.
 */
package com.ss.android.wenda;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.ExtraInfo;
import com.bytedance.retrofit2.http.Field;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.Method;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Url;
import com.ss.android.article.common.model.ActionResponse;
import com.ss.android.wenda.entity.response.WDQuestionBrowResponseEntity;
import com.ss.android.wenda.entity.response.WDQuestionLoadMoreResponseEntity;
import com.ss.android.wenda.entity.response.WDQuestionOtherBrowResponseEntity;
import com.ss.android.wenda.entity.response.WDQuestionOtherLoadMoreResponseEntity;

/**
 * The wenda (Q&A) server's API on the API host: the pages of a question's answers (the first page
 * with the question, then the next pages; the main and the other answers), sent with the HTTP
 * method and path the caller gives and the parameters as a form; and the digg, bury and follow
 * actions.
 */
public interface IWendaApi {

    /**
     * Returns the first page's entity; the load-more variant below returns a different entity, so
     * a caller must pick the method matching the page it asks for.
     */
    Call<WDQuestionBrowResponseEntity> niceAnswerPage(@Method String method, @Url String path,
                                                     @ExtraInfo Object extraInfo, @Body com.bytedance.retrofit2.mime.FormUrlEncodedTypedOutput params);

    Call<WDQuestionLoadMoreResponseEntity> niceAnswer(@Method String method, @Url String path,
                                                     @ExtraInfo Object extraInfo, @Body com.bytedance.retrofit2.mime.FormUrlEncodedTypedOutput params);

    /**
     * Same calling convention as niceAnswerPage, for the other answers; normalAnswer below serves
     * their later pages.
     */
    Call<WDQuestionOtherBrowResponseEntity> normalAnswerPage(@Method String method, @Url String path,
                                                            @ExtraInfo Object extraInfo, @Body com.bytedance.retrofit2.mime.FormUrlEncodedTypedOutput params);

    Call<WDQuestionOtherLoadMoreResponseEntity> normalAnswer(@Method String method, @Url String path,
                                                            @ExtraInfo Object extraInfo, @Body com.bytedance.retrofit2.mime.FormUrlEncodedTypedOutput params);

    /**
     * Digg and bury take the same three fields: the answer id as ansid, the entry source as
     * enter_from, and the gd_ext_json log string.
     */
    @FormUrlEncoded
    @POST("/wenda/v1/answer/digg/")
    Call<ActionResponse> diggAnswer(@Field("ansid") String ansId, @Field("enter_from") String enterFrom,
                                   @Field("gd_ext_json") String gdExtJson);

    @FormUrlEncoded
    @POST("/wenda/v1/answer/bury/")
    Call<ActionResponse> buryAnswer(@Field("ansid") String ansId, @Field("enter_from") String enterFrom,
                                   @Field("gd_ext_json") String gdExtJson);

    /**
     * followType is sent as a number in follow_type; api_param is passed through as a string.
     */
    @FormUrlEncoded
    @POST("/wenda/v1/question/follow/")
    Call<ActionResponse> followQuestion(@Field("qid") String qid, @Field("follow_type") int followType,
                                       @Field("api_param") String apiParam);
}
