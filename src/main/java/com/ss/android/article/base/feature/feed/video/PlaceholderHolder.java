/*
 * Plain reference holder; nothing here creates, binds or animates the two lines.
 */
package com.ss.android.article.base.feature.feed.video;

import com.ss.android.article.common.FeedFlashMaskView;

/**
 * The views of a placeholder row (a cell of type -10) shown while the feed refreshes: two
 * flashing lines.
 */
public final class PlaceholderHolder {
    public FeedFlashMaskView firstLine;
    public FeedFlashMaskView secondLine;
}
