/*
 * Adds the question and its category entrance to the inherited answer page, error code and tip, so
 * one JSON reply fills all of them.
 */
package com.ss.android.wenda.entity.response;

import com.google.gson.annotations.SerializedName;
import com.ss.android.wenda.entity.QuestionEntity;
import com.ss.android.wenda.model.response.CategoryInfo;

/**
 * The first page of a question's answers, with the question and the entrance to its category.
 */
public class WDQuestionBrowResponseEntity extends WDQuestionLoadMoreResponseEntity {
    @SerializedName("question")
    public QuestionEntity question;
    @SerializedName("module_info")
    public CategoryInfo moduleInfo;
}
