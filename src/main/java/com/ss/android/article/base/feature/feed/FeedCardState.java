package com.ss.android.article.base.feature.feed;

/**
 * A feed card whose images load lazily: whether it holds images still to load, loading them, and
 * clearing that state when its view is recycled.
 */
public interface FeedCardState {
    boolean isLoaded();

    void loadImages();

    void resetLoaded();
}
