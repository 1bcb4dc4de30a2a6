/*
 * Holds only the row's icon view; whoever binds the row assigns it.
 */
package com.ss.android.article.base.feature.feed.video;

import android.widget.ImageView;

/**
 * The views of the refresh-history entry row (a cell of type -11) that opens the refresh history.
 */
public final class RefreshHistoryEntryHolder {
    public ImageView iconView;
}
