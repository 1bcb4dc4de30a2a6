/*
 * Adapter-side counterpart of ActionSession for a ListView. startSession starts the shown rows
 * through getActionSession(), while flushSession and the scrap-heap hook use the actionSession
 * field, so a subclass must keep that field set to the same session. dirty pairs starts with
 * stops: stopSession flushes only once after each successful startSession. Shown rows are the tags
 * of the list's attached children.
 */
package com.ss.android.action.session;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ss.android.action.impression.ActionBaseFragment;
import com.ss.android.action.impression.ActionSession;
import com.ss.android.action.impression.ImpressionTarget;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows' impressions its action session records: the rows shown start theirs
 * while the list is active, a recycled row ends its own, and a pause ends all shown ones.
 */
public abstract class ActionListAdapter extends BaseAdapter implements ImpressionTarget {
    protected final Context context;
    /**
     * The only value isVisible reports, so rows start on startSession only while it is true.
     */
    public boolean active;
    /**
     * Read by flushSession and onMovedToScrapHeap; while null, nothing ends even if rows were
     * started through getActionSession().
     */
    public ActionSession actionSession;
    /** True while no impression was started since the session was last stopped. */
    protected boolean dirty = true;
    /**
     * Weak; once the list is collected getImpressions returns an empty list.
     */
    public WeakReference<ListView> listViewRef;

    public ActionListAdapter(Context context) {
        this.context = context;
    }

    public abstract ActionSession getActionSession();

    public abstract boolean canSendAction();

    public abstract boolean canSendAction(int requestType, ActionBaseFragment item);

    public final ListView getListView() {
        return listViewRef != null ? listViewRef.get() : null;
    }

    /** Makes the adapter's session current before a row's impression starts. */
    protected void resetSession() {
        // The result is discarded; only getActionSession's effects on the subclass matter.
        getActionSession();
    }

    /** The shown rows start their impressions. */
    public final void startSession() {
        // dirty is cleared only when a session exists, so a start without one leaves the next
        // stopSession doing nothing.
        ActionSession session = getActionSession();
        if (session != null) {
            session.onTargetResume(this);
            dirty = false;
        }
    }

    /** The shown rows end their impressions, which stay in the session to be saved. */
    public final void flushSession() {
        // Ending rows here keeps their records in the session's array until ActionCache takes
        // them.
        if (actionSession != null) {
            actionSession.onTargetPause(this);
        }
    }

    public final void stopSession() {
        // Example: start, stop, stop flushes once; a stop with no start before it flushes nothing.
        if (!dirty) {
            flushSession();
            dirty = true;
        }
    }

    /** A row leaving the screen ends its impression. */
    public void onMovedToScrapHeap(View view) {
        // Ends the tag's impression before the view is rebound to another item.
        Object tag = view != null ? view.getTag() : null;
        if (tag instanceof ActionBaseFragment && actionSession != null) {
            actionSession.endImpression((ActionBaseFragment) tag);
        }
    }

    public void onStart() {
    }

    public void onStop() {
    }

    @Override
    public final boolean isImpressionable(int position, ActionBaseFragment item) {
        // position and item are ignored: every shown row records exactly when canSendAction() is
        // true.
        return canSendAction();
    }

    @Override
    public final boolean isVisible() {
        return active;
    }

    @Override
    public final List<ActionBaseFragment> getImpressions() {
        // Builds a fresh list each call from the attached children's tags, skipping views without
        // an ActionBaseFragment tag.
        List<ActionBaseFragment> items = new ArrayList<>();
        ListView listView = getListView();
        if (listView == null) {
            return items;
        }
        for (int i = 0; i < listView.getChildCount(); i++) {
            Object tag = listView.getChildAt(i).getTag();
            if (tag instanceof ActionBaseFragment) {
                items.add((ActionBaseFragment) tag);
            }
        }
        return items;
    }
}
