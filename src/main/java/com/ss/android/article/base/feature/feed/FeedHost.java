package com.ss.android.article.base.feature.feed;

/**
 * An activity that hosts the feed; the article bridge treats its pages as browser pages.
 */
public interface FeedHost {
}
