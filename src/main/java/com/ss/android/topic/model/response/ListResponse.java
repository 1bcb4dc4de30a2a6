/*
 * A paged list reply: this page's items and a more-pages flag, beside ErrorResponse's error
 * fields.
 */
package com.ss.android.topic.model.response;

import com.ss.android.article.common.http.ErrorResponse;

import java.util.List;

/**
 * One page of a list API's answer: its items, whether more pages follow, and the server's error
 * code and tip.
 */
public interface ListResponse<T> extends ErrorResponse {
    List<T> getItems();

    boolean hasMore();
}
