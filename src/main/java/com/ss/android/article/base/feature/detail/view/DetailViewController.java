package com.ss.android.article.base.feature.detail.view;

/**
 * What controls an article page's views for its web client (DetailWebClient keeps one; the
 * page's own is DefaultDetailViewController).
 */
public interface DetailViewController {
}
