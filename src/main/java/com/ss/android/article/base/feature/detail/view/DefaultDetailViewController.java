/*
 * Keeps the web client it was built with in a final public field, so the controller's client never
 * changes after construction.
 */
package com.ss.android.article.base.feature.detail.view;

import com.ss.android.article.base.feature.detail2.article.webclient.DetailWebClient;

/**
 * The article page's own view controller, made for its web client.
 */
public class DefaultDetailViewController implements DetailViewController {
    public final DetailWebClient webClient;

    public DefaultDetailViewController(DetailWebClient webClient) {
        this.webClient = webClient;
    }
}
