/*
 * Tracks impressions of list rows by index: each row gets an ActionBaseFragment, built lazily in
 * an array sized by init, and begin and end remember the visible range so updates, pauses and
 * release know which impressions to end. init must run first, since it opens the session; before
 * that every start and end is dropped. A -1 range means nothing is visible, because every range
 * loop stops at once on a negative index.
 */
package com.ss.android.article.base.feature.app.monitor;

import com.ss.android.action.impression.ActionBaseFragment;
import com.ss.android.action.impression.ActionCache;
import com.ss.android.action.impression.ActionSession;
import com.ss.android.common.app.LifeCycleMonitor2;

/**
 * Records which rows of a list the reader sees (the related news under an article): each row in
 * the visible range makes an impression of the monitor's item type under the row's impression id
 * (getImpressionId); a row leaving the range, the screen pausing or the monitor's release ends
 * it. The impressions go to a session of the monitor's list type and key, which release packs for
 * the app's impressions.
 */
public abstract class ItemReadMonitor implements LifeCycleMonitor2 {
    private final String key;
    private final int listType;
    private ActionSession session;
    /**
     * Index i holds row i's impression, built on first sight and reused afterwards; positions at
     * or past the array's length are ignored.
     */
    private ActionBaseFragment[] items = new ActionBaseFragment[0];
    private int itemType;
    private int begin = -1;
    private int end = -1;

    public ItemReadMonitor(String key, int listType) {
        this.key = key;
        this.listType = listType;
    }

    /** The impression id of the row at the position. */
    protected abstract String getImpressionId(int position);

    /** Watches count rows, whose impressions are of the item type; nothing is visible yet. */
    public void init(int count, int itemType) {
        endVisible();
        this.itemType = itemType;
        // A negative count yields an empty array, so no row can start.
        this.items = new ActionBaseFragment[Math.max(count, 0)];
        this.begin = -1;
        this.end = -1;
        // The session survives a re-init and is replaced only after release has nulled it.
        if (this.session == null) {
            this.session = ActionCache.getInstance().newSession(this.listType, this.key, null);
        }
    }

    /** The rows from beginIndex to endIndex are visible now (-1: none). */
    public void updateVisibleRange(int beginIndex, int endIndex) {
        // Rows in the old range but outside the new one end first. Example: going from 2..5 to
        // 4..8 ends rows 2 and 3, then starts rows 4 through 8.
        for (int i = this.begin; i >= 0 && i <= this.end; i++) {
            if (i < beginIndex || i > endIndex) {
                endItem(i);
            }
        }
        for (int i = beginIndex; i >= 0 && i <= endIndex; i++) {
            startItem(i);
        }
        this.begin = beginIndex;
        this.end = endIndex;
    }

    private void startItem(int position) {
        if (this.session == null || position >= this.items.length) {
            return;
        }
        if (this.items[position] == null) {
            this.items[position] = new ActionBaseFragment();
            this.items[position].init(this.itemType, getImpressionId(position));
        }
        this.session.startImpression(this.items[position]);
    }

    private void endItem(int position) {
        if (this.session != null && position < this.items.length) {
            this.session.endImpression(this.items[position]);
        }
    }

    private void endVisible() {
        for (int i = this.begin; i >= 0 && i <= this.end; i++) {
            endItem(i);
        }
    }

    /** Ends the visible rows' impressions and packs the session's impressions. */
    public void release() {
        // The visible rows end before packing, so their impressions are closed in the packed
        // session; after this, starts and ends do nothing until init opens a new session.
        endVisible();
        this.begin = -1;
        this.end = -1;
        if (this.session != null) {
            ActionCache.getInstance().packAndClear(this.session, this.key);
            this.session = null;
        }
    }

    @Override
    public void onResume() {
        // begin and end are kept through onPause, so the rows that were visible at the pause
        // restart here.
        for (int i = this.begin; i >= 0 && i <= this.end; i++) {
            startItem(i);
        }
    }

    @Override
    public void onPause() {
        endVisible();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        release();
    }
}
