/*
 * Tracks impressions for a grouped list through a two-position window: a reported child and the
 * one after it. It starts or ends per-index ActionBaseFragment records through an ActionSession as
 * that window moves. fillImpressions grows the record list, and on its first fill from empty it
 * starts position 0. onPositionChanged then works out which positions entered and which left the
 * window. The visible flag gates all start and end work, and the lifecycle callbacks toggle it and
 * notify the session on resume and pause.
 */
package com.ss.android.article.base.feature.app.impression;

import com.bytedance.common.utility.Logger;
import com.ss.android.action.impression.ActionBaseFragment;
import com.ss.android.action.impression.ActionCache;
import com.ss.android.action.impression.ActionSession;
import com.ss.android.action.impression.ImpressionTarget;
import com.ss.android.common.app.LifeCycleMonitor2;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组列表Impsession数据统计
 **/
public final class GroupImpressionTracker implements ImpressionTarget, LifeCycleMonitor2 {


    public final ActionSession tracker;
    public String key;
    public List<ActionBaseFragment> impressions;
    private boolean visible;
    private boolean paused;


    /**
     * The previous window is lastPosition and lastPositionEnd, normally lastPosition + 1. Both
     * start at 0, and that equality is what lets the first report of index 0 through.
     */
    private int lastPosition;
    private int lastPositionEnd;
    /**
     * visiblePositions holds only the positions started by the latest bind, and isImpressionable
     * answers from it. So only positions that just entered the window count, not both ends of it.
     */
    private List<Integer> visiblePositions;
    private List<Integer> scrappedPositions;

    /**
     * @param key       位置信息
     * @param extraInfo 列表Impression的额外信息
     */
    public GroupImpressionTracker(String key, String extraInfo) {
        this.key = key;
        impressions = new ArrayList<>();
        tracker = ActionCache.getInstance().newSession(4, key, extraInfo);
        paused = false;
        lastPosition = 0;
        lastPositionEnd = 0;
        visiblePositions = new ArrayList<>();
        scrappedPositions = new ArrayList<>();
        visible = true;
    }

    /**
     * 是否可进行埋点 :根据View的位置定
     *
     * @param position 位置
     * @param holder   可见View的持有对象
     * @return 是否是可埋点的item
     */
    @Override
    public final boolean isImpressionable(int position, ActionBaseFragment holder) {
        return visiblePositions.contains(position);
    }

    @Override
    public final boolean isVisible() {
        return visible;
    }

    @Override
    public final List<ActionBaseFragment> getImpressions() {
        return impressions;
    }

    /**
     * 填充Impression数据
     *
     * @param num item的数量
     */
    public final void fillImpressions(int num) {
        // Records are only appended, each with its index as id. For example, size 3 and num 5 adds
        // ids "3" and "4", while a num at or below the current size does nothing.
        if (num <= 0) {
            return;
        }

        int size = impressions.size();
        if (size >= num) {
            return;
        }
        for (int i = size; i < num; i++) {
            ActionBaseFragment impression = new ActionBaseFragment();
            impression.init(31, String.valueOf(i));
            impressions.add(impression);
        }
        //after first notify
        if (size == 0) {
            visiblePositions.add(0);
            bindVisiblePositions();
        }
    }


    /**
     * @param targetChildIndex 滑动方向最后一个可见child
     */
    public final void onPositionChanged(int targetChildIndex) {
        if (targetChildIndex < 0) {
            return;
        }
        // A repeated index is ignored, except when lastPositionEnd equals lastPosition. That holds
        // only in the initial state, so the first report of 0 still reaches the rebind branch and
        // starts {0,1}.
        if (targetChildIndex == lastPosition && lastPositionEnd != lastPosition) {
            return;
        }
        visiblePositions.clear();
        scrappedPositions.clear();

        int curPosition = targetChildIndex + 1;
        // Moving back, for example from {5,6} to target 4, starts 4 and ends 6, while 5 stays. A
        // bigger jump to target 2 starts 2 and 3 and ends 6 and 5.
        if (targetChildIndex < lastPosition) {
            //向列表前部滑动
            visiblePositions.add(targetChildIndex);
            scrappedPositions.add(lastPositionEnd);

            if (curPosition < lastPosition) {
                visiblePositions.add(curPosition);
                scrappedPositions.add(lastPosition);
            }
        } else if (targetChildIndex > lastPosition) {
            //向列表后部滑动
            visiblePositions.add(curPosition);
            scrappedPositions.add(lastPosition);

            // Moving forward from {5,6} to target 6 starts 7 and ends 5. A jump to target 9 starts
            // 10 and 9 and ends 5 and 6. Positions skipped in between are never touched.
            if (targetChildIndex > lastPositionEnd) {
                visiblePositions.add(targetChildIndex);
                scrappedPositions.add(lastPositionEnd);
            }
        } else {
            //位置未变，重新绑定当前child及其后一个
            visiblePositions.add(targetChildIndex);
            visiblePositions.add(targetChildIndex + 1);
        }
        bindVisiblePositions();
        // While invisible, nothing is ended; the next call clears scrappedPositions before reuse
        // anyway.
        if (visible) {
            if (Logger.isDebugEnabled()) {
                new StringBuilder("onMovedToScrapHeap : ").append(scrappedPositions.toString());
            }
            if (!scrappedPositions.isEmpty()) {
                for (int i = 0; i < scrappedPositions.size(); i++) {
                    int x = scrappedPositions.get(i);
                    // Negative indices, or an index past the last record (such as the window's end
                    // at the list tail), are skipped rather than throwing.
                    if ((x < 0)) {
                        continue;
                    }
                    if (x >= impressions.size()) {
                        continue;

                    }
                    ActionBaseFragment impr = impressions.get(x);
                    if (impr != null && impr.isStarted()) {
                        tracker.endImpression(impr);
                    }
                }
                scrappedPositions.clear();
            }
        }
        // The window is recorded even while invisible, so after resume the next change is measured
        // from the latest reported position.
        lastPosition = targetChildIndex;
        lastPositionEnd = targetChildIndex + 1;
    }

    private void bindVisiblePositions() {

        if (visible) {
            if (Logger.isDebugEnabled()) {
                new StringBuilder("getView : ").append(visiblePositions.toString());
            }
            if (!visiblePositions.isEmpty()) {
                for (int i = 0; i < visiblePositions.size(); i++) {
                    int x = visiblePositions.get(i);
                    if ((x < 0)) {
                        continue;
                    }
                    if (x >= impressions.size()) {
                        continue;

                    }
                    ActionBaseFragment impr = impressions.get(x);
                    // A record that is already started is not restarted, so rebinding the same
                    // position has no effect.
                    if (impr != null && !impr.isStarted()) {
                        tracker.startImpression(impr);
                    }
                }
            }
        }
    }

    @Override
    public final void onResume() {
        if (Logger.isDebugEnabled()) {
            new StringBuilder("onResume :").append(key);
        }
        visible = true;
        if (tracker != null) {
            tracker.onTargetResume(this);
            paused = false;
        }
    }

    @Override
    public final void onPause() {
        if (Logger.isDebugEnabled()) {
            new StringBuilder("onPause :").append(key);
        }
        visible = false;
        // paused keeps repeated pauses from notifying the session twice. visible is cleared first,
        // so no start or end work runs afterwards.
        if (!paused && tracker != null) {
            tracker.onTargetPause(this);
            paused = true;
        }
    }

    @Override
    public final void onStop() {
        visible = false;
        // Records and position lists are dropped directly, with no endImpression calls. The next
        // fillImpressions starts from an empty list again and seeds position 0, while lastPosition
        // keeps its old value.
        visiblePositions.clear();
        scrappedPositions.clear();
        impressions.clear();
    }

    @Override
    public final void onDestroy() {
        visible = false;
    }

}
