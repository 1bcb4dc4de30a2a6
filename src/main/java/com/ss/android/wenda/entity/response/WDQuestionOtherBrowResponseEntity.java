/*
 * Adds the question to the inherited answer page and error fields. Unlike the main first page, it
 * has no category entrance.
 */
package com.ss.android.wenda.entity.response;

import com.google.gson.annotations.SerializedName;
import com.ss.android.wenda.entity.QuestionEntity;

/**
 * The first page of a question's other (folded) answers, with the question.
 */
public class WDQuestionOtherBrowResponseEntity extends WDQuestionLoadMoreResponseEntity {
    @SerializedName("question")
    public QuestionEntity question;
}
