package com.ss.android.wenda.entity.response;

/**
 * The next page of a question's other (folded) answers; the same fields as the main answers' page.
 */
public class WDQuestionOtherLoadMoreResponseEntity extends WDQuestionLoadMoreResponseEntity {
}
