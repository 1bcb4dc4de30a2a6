/*
 * Keeps a list of ActionBaseFragment impressions, one per position, and acts as the
 * ImpressionTarget handed to an ActionSession. The session is given this pager on resume and pause
 * and reads it through isVisible, isImpressionable and getImpressions. setup builds the items and
 * opens the session once, release packs the session and drops both, and updateVisibleRange starts
 * or ends single items directly. visible follows the screen's resume and pause.
 */
package com.ss.android.article.base.feature.app.pager;

import com.ss.android.action.impression.ActionBaseFragment;
import com.ss.android.action.impression.ActionCache;
import com.ss.android.action.impression.ActionSession;
import com.ss.android.action.impression.ImpressionTarget;
import com.ss.android.common.app.LifeCycleMonitor2;

import java.util.ArrayList;
import java.util.List;

/**
 * The impressions of a list shown by position (a page's related items): one session of the list
 * type under the list's key, whose items are the positions set up, each recorded under its item key
 * (getItemKey) and the item type given to setup. They show while the screen shows (the screen's
 * resume and pause) and the session is packed on release or when the screen goes away.
 */
public abstract class ListPager implements LifeCycleMonitor2, ImpressionTarget {
    private final String key;
    private final int listType;
    private ActionSession session;
    private final List<ActionBaseFragment> items = new ArrayList<>();
    /**
     * Starts true, so a setup before any resume already treats the pager as visible.
     */
    private boolean visible = true;
    /** The positions on screen (all of them until the page tells a range). */
    private int firstVisible = 0;
    private int lastVisible = Integer.MAX_VALUE;

    protected ListPager(String key, int listType, byte unused) {
        this.key = key;
        this.listType = listType;
    }

    /** The item key of a position; by default the position itself. */
    protected String getItemKey(int position) {
        return String.valueOf(position);
    }

    /** Sets up count positions of the item type and starts their impressions. */
    public void setup(int count, int itemType) {
        // No session is opened when ActionCache does not support this list type and key;
        // impressions are then never recorded, though items are still built.
        if (session == null && ActionCache.isSupported(listType, key)) {
            session = ActionCache.getInstance().newSession(listType, key, null);
        }
        // Old items are dropped and rebuilt on every setup, while the session keeps working with
        // the same list object that getImpressions hands out.
        items.clear();
        for (int i = 0; i < count; i++) {
            ActionBaseFragment item = new ActionBaseFragment();
            item.init(itemType, getItemKey(i));
            items.add(item);
        }
        if (session != null) {
            session.onTargetResume(this);
        }
    }

    /** Ends the impressions and packs the session. */
    public void release() {
        // Pause is reported before packing, so the session sees the target leave before its
        // impressions are packed and cleared.
        if (session != null) {
            session.onTargetPause(this);
            ActionCache.getInstance().packAndClear(session, key);
            session = null;
        }
        items.clear();
    }

    @Override
    public boolean isImpressionable(int position, ActionBaseFragment item) {
        return position >= firstVisible && position <= lastVisible;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public List<ActionBaseFragment> getImpressions() {
        // Returns the live list, not a copy, so a later setup or release changes what the session
        // sees.
        return items;
    }

    @Override
    public void onResume() {
        visible = true;
        if (session != null) {
            session.onTargetResume(this);
        }
    }

    @Override
    public void onPause() {
        visible = false;
        if (session != null) {
            session.onTargetPause(this);
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        release();
    }

    /** The positions from first to last are on screen now (-1: none): those leaving end, those coming start. */
    public void updateVisibleRange(int first, int last) {
        // A negative first becomes Integer.MAX_VALUE, which no index reaches, so -1 marks every
        // position as off screen. Example with ten items and the range 3..6: items 0-2 and 7-9 end
        // and 3-6 start, but only while visible; a paused pager still ends impressions.
        firstVisible = first < 0 ? Integer.MAX_VALUE : first;
        lastVisible = last;
        if (session == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!isImpressionable(i, items.get(i))) {
                session.endImpression(items.get(i));
            } else if (visible) {
                session.startImpression(items.get(i));
            }
        }
    }
}
