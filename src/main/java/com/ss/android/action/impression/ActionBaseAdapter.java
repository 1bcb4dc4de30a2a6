/*
 * Ties a list adapter to an ActionSession. Rows are found through the tags of the list's attached
 * child views. A recycled view ends its tag's impression through the RecyclerListener callback.
 * startRecord and stopRecord hand the whole adapter to the session, which asks it back through
 * ImpressionTarget for the shown rows and for whether each may record. All tracking calls fetch
 * the session anew through getSession() each time.
 */
package com.ss.android.action.impression;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ss.android.common.app.LifeCycleMonitor2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows (held as the views' tags, ActionBaseFragment items) record their
 * impressions in the session the subclass gives: a row starts when it is bound while the list may
 * record, ends when it is recycled, and all shown rows start and end as the screen resumes and
 * pauses.
 */
public abstract class ActionBaseAdapter<T extends AbsListView> extends BaseAdapter
        implements AbsListView.RecyclerListener, ImpressionTarget, LifeCycleMonitor2 {
    /**
     * Weak, so the adapter does not keep a destroyed list alive; getListView then returns null and
     * getImpressions yields an empty list.
     */
    protected WeakReference<T> listRef;
    /**
     * The only switch canRecord reads, so while it is false isVisible is false and onTargetResume
     * starts nothing.
     */
    protected boolean resumed;
    protected ActionSession session;

    /** The list the adapter's rows are shown in (its visible rows are the impressions). */
    public void bindGridView(T listView) {
        // Passing null drops the list, after which no rows are reported.
        this.listRef = listView != null ? new WeakReference<>(listView) : null;
    }

    public final T getListView() {
        return listRef != null ? listRef.get() : null;
    }

    /** The session the impressions go to; null records nothing. */
    public abstract ActionSession getSession();

    public boolean canRecord() {
        return resumed;
    }

    /**
     * Per-row hook that isImpressionable routes to; the base ignores position and item and falls
     * back to the adapter-wide canRecord().
     */
    public boolean canRecord(int position, ActionBaseFragment item) {
        return canRecord();
    }

    /**
     * Either a null session or a null item makes this a no-op; the session itself keeps an already
     * started item's first start time.
     */
    public final void startTracking(ActionBaseFragment item) {
        ActionSession session = getSession();
        if (session != null && item != null) {
            session.startImpression(item);
        }
    }

    public final void stopTracking(ActionBaseFragment item) {
        ActionSession session = getSession();
        if (session != null && item != null) {
            session.endImpression(item);
        }
    }

    /** The shown rows start their impressions. */
    public final void startRecord() {
        ActionSession session = getSession();
        if (session != null) {
            session.onTargetResume(this);
        }
    }

    /** The shown rows end their impressions. */
    public final void stopRecord() {
        ActionSession session = getSession();
        if (session != null) {
            session.onTargetPause(this);
        }
    }

    /**
     * resume and pause only forward to the LifeCycleMonitor2 callbacks, which subclasses
     * implement.
     */
    public final void resume() {
        onResume();
    }

    public final void pause() {
        onPause();
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        Object tag = view != null ? view.getTag() : null;
        if (tag instanceof ActionBaseFragment) {
            stopTracking((ActionBaseFragment) tag);
        }
    }

    @Override
    public final boolean isImpressionable(int position, ActionBaseFragment item) {
        return canRecord(position, item);
    }

    @Override
    public final boolean isVisible() {
        return canRecord();
    }

    @Override
    public final List<ActionBaseFragment> getImpressions() {
        // Collects the tags of the attached child views in on-screen order; children whose tag is
        // not an ActionBaseFragment are skipped, so the returned indexes can differ from child
        // indexes.
        List<ActionBaseFragment> items = new ArrayList<>();
        T listView = getListView();
        if (listView != null) {
            for (int i = 0; i < listView.getChildCount(); i++) {
                Object tag = listView.getChildAt(i).getTag();
                if (tag instanceof ActionBaseFragment) {
                    items.add((ActionBaseFragment) tag);
                }
            }
        }
        return items;
    }
}
