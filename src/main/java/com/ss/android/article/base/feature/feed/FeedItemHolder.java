/*
 * Wraps one FeedVideoCell in a final holder whose public item field stays reassignable.
 */
package com.ss.android.article.base.feature.feed;

import com.ss.android.article.base.feature.feed.video.FeedVideoCell;

public final  class FeedItemHolder {
    public FeedVideoCell item;
    public FeedItemHolder(FeedVideoCell item) {
        this.item = item;
    }
}
