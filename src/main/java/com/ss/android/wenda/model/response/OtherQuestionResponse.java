/*
 * Adds to what MutableAnswerFoldResponse carries the question the folded answers belong to, as a
 * public field filled directly.
 */
package com.ss.android.wenda.model.response;

import com.ss.android.wenda.model.Question;

/**
 * The first page of a question's other (folded) answers, with the question.
 */
public final class OtherQuestionResponse extends MutableAnswerFoldResponse {
    public Question question;
}
