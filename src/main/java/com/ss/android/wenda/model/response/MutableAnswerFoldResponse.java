/*
 * Holds a page of folded answers as Answer models and serves them through ListResponse's getters,
 * each of which is final and returns its field unchanged.
 */
package com.ss.android.wenda.model.response;

import com.ss.android.topic.model.response.ListResponse;
import com.ss.android.wenda.model.Answer;

import java.util.List;

/**
 * A page of a question's other (folded) answers.
 */
public class MutableAnswerFoldResponse implements ListResponse<Answer> {

    public boolean hasMore;
    public int errorCode;
    public String errorTips;

    public List<Answer> answers;

    /**
     * No ListResponse getter here exposes this field, so it must be read directly.
     */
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
