/*
 * Carries one page of a question's answers as Gson fills it, and returns err_no and err_tips
 * through the ErrorResponse getters. The three subclasses reuse all of these fields.
 */
package com.ss.android.wenda.entity.response;

import com.google.gson.annotations.SerializedName;
import com.ss.android.article.common.http.ErrorResponse;
import com.ss.android.wenda.entity.AnswerEntity;

import java.util.List;

/**
 * The wenda server's answer to the next page of a question's answers: the answers, whether more
 * follow, the offset of the next page and the error code and tip.
 */
public class WDQuestionLoadMoreResponseEntity implements ErrorResponse {
    @SerializedName("err_no")
    public int errNo;
    @SerializedName("err_tips")
    public String errTips;
    @SerializedName("has_more")
    public boolean hasMore;
    /**
     * The offset the server reports for the next page; it stays zero if the key is absent.
     */
    @SerializedName("offset")
    public int offset;
    @SerializedName("ans_list")
    public List<AnswerEntity> ansList;

    @Override
    public int getErrorCode() {
        return errNo;
    }

    @Override
    public String getErrorTips() {
        return errTips;
    }
}
