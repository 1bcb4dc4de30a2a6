/*
 * Adds impression tracking to a card list adapter: every bound row carries an ActionBaseFragment
 * tag, which is started in an ActionSession on bind and ended when the row is recycled. The
 * session is made lazily through createTracker. The attached flag follows onResume and onPause, so
 * rows bound while paused are not started, and tracked keeps onPause from reporting a pause twice.
 * getImpressions returns the tagged items of the rows currently on screen.
 */
package com.ss.android.topic.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.ss.android.action.impression.ActionBaseFragment;
import com.ss.android.action.impression.ActionCache;
import com.ss.android.action.impression.ActionSession;
import com.ss.android.action.impression.FeedActionSession;
import com.ss.android.action.impression.ImpressionTarget;
import com.ss.android.common.app.LifeCycleMonitor2;
import com.ss.android.ui.adapter.CardAdapter;
import com.ss.android.ugc.R;

import java.util.ArrayList;
import java.util.List;

public abstract class ImpressionAdapter<T> extends CardAdapter<T> implements AbsListView.RecyclerListener,
    ImpressionTarget, LifeCycleMonitor2 {
    /**
     * Starts true so rows bound before the first onResume are tracked.
     */
    private boolean attached = true;
    public ActionSession tracker;
    /**
     * True when no pause report is pending; it is set false whenever an impression starts or the
     * target resumes.
     */
    private boolean tracked = true;
    private AbsListView listView;

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // The list is kept from parent so getImpressions can read the visible children. It
        // assumes the adapter is only used by an AbsListView.
        listView = (AbsListView) parent;
        View view = super.getView(position, contentView, parent);
        // The holder is stored on the row view, so a recycled row reuses its item, and
        // bindImpression refills it for the new position.
        ActionBaseFragment impressionItem = (ActionBaseFragment) view.getTag(R.id.impression_holder_tag);
        if (impressionItem == null) {
            impressionItem = new ActionBaseFragment();
            view.setTag(R.id.impression_holder_tag, impressionItem);
        }
        bindImpression(position, impressionItem);
        if (attached) {
            ensureTracker();
            if (tracker != null && impressionItem != null) {
                tracker.startImpression(impressionItem);
                // Marks that a later onPause must notify the tracker.
                tracked = false;
            }
        }
        return view;
    }

    public abstract void bindImpression(int position, ActionBaseFragment impressionItem);

    public abstract ActionSession createTracker();

    @Override
    public final boolean isImpressionable(int adapterViewHashCode, ActionBaseFragment item) {
        return attached;
    }

    @Override
    public final boolean isVisible() {
        return attached;
    }

    @Override
    public final List<ActionBaseFragment> getImpressions() {
        if (listView == null) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        int count = listView.getChildCount();
        // Only rows whose tag is an ActionBaseFragment are collected; rows without a holder are
        // skipped.
        for (int i = 0; i < count; i++) {
            Object tag = listView.getChildAt(i).getTag(R.id.impression_holder_tag);
            ActionBaseFragment impressionItem;
            if (tag instanceof ActionBaseFragment) {
                impressionItem = (ActionBaseFragment) tag;
            } else {
                impressionItem = null;
            }
            if (impressionItem != null) {
                arrayList.add(impressionItem);
            }
        }
        return arrayList;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        Object tag;
        if (view != null) {
            tag = view.getTag(R.id.impression_holder_tag);
        } else {
            tag = null;
        }
        if (tag instanceof ActionBaseFragment) {
            // Ends the row's impression first, then resets the holder so its next binding starts
            // fresh.
            ActionBaseFragment impressionItem = (ActionBaseFragment) tag;
            ensureTracker();
            if (!(tracker == null || impressionItem == null)) {
                tracker.endImpression(impressionItem);
            }
            impressionItem.reset();
        }
    }

    private void ensureTracker() {
        if (tracker == null) {
            tracker = createTracker();
        }
    }

    @Override
    public final void onResume() {
        attached = true;
        ensureTracker();
        if (tracker != null) {
            tracker.onTargetResume(this);
            tracked = false;
        }
    }

    @Override
    public final void onPause() {
        // Skips the pause report when nothing has started since the last one, then stops newly
        // bound rows from being tracked.
        if (!tracked) {
            ensureTracker();
            if (tracker != null) {
                tracker.onTargetPause(this);
                tracked = true;
            }
        }
        attached = false;
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onDestroy() {
        // Packs and clears cached actions under the session key only when the tracker is a
        // FeedActionSession; other trackers are left as they are.
        if ((tracker instanceof FeedActionSession)) {
            ActionCache.getInstance().packAndClear(this.tracker, ((FeedActionSession) this.tracker).sessionKey);
        }
    }
}
