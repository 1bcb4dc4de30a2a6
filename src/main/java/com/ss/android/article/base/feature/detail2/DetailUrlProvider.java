/*
 * Supplies a URL string on request through a single getter.
 */
package com.ss.android.article.base.feature.detail2;

public interface DetailUrlProvider {
    String getUrl();
}
