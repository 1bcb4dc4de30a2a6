/*
 * A plain holder whose public fields are filled directly; the four ListResponse methods only hand
 * those fields back, so a list screen can page through it like any other response.
 */
package com.ss.android.wenda.model.response;

import com.ss.android.topic.model.response.ListResponse;
import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.model.Question;

import java.util.List;

/**
 * The first page of a question's answer list: the question, its first answers and the entrance to
 * its category.
 */
public final class QuestionResponse implements ListResponse<Answer> {

    public boolean hasMore;
    public int errorCode;
    public String errorTips;

    public List<Answer> answers;

    public int total;

    public Question question;

    public CategoryInfo extra;

    @Override
    public final List<Answer> getItems() {
        // Returns the field itself, not a copy, and null when answers was never set.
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
