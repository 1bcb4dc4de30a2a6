package com.ss.android.article.base.feature.feed;

/**
 * A feed popup that is placed next to the icon it was opened from: its anchor offset and content
 * height, the side of its arrow, and showing it at a vertical position.
 */
public interface FeedDialogApi {
    int getAnchorOffset();

    void clearCallback();

    void setArrowOnTop(boolean arrowOnTop);

    int getContentHeight();

    void showAt(int y);

    boolean isMeasured();

    void adjustLayoutWidth();
}
