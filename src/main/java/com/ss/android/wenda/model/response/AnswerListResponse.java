/*
 * Carries one page of an answer list response in public fields and exposes them through the
 * ListResponse getters, so shared list code can read the items, the paging flag and the error
 * details.
 */
package com.ss.android.wenda.model.response;

import com.ss.android.topic.model.response.ListResponse;
import com.ss.android.wenda.model.Answer;

import java.util.List;

/**
 * 回答列表接口的返回数据
 */
public final class AnswerListResponse implements ListResponse<Answer> {

    public boolean hasMore;
    public int errorCode;
    public String errorTips;

    public List<Answer> answers;

    public int total;


    @Override
    public final List<Answer> getItems() {
        return answers;
    }

    @Override
    public final boolean hasMore() {
        return hasMore;
    }

    @Override
    public final int getErrorCode() {
        return errorCode;
    }

    @Override
    public final String getErrorTips() {
        return errorTips;
    }
}
