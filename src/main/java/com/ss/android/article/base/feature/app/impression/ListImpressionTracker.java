/*
 * Tracks impressions for a list by the inclusive range of visible positions [firstPosition,
 * lastPosition]. Through an ActionSession it starts records that fall in a new range and ends
 * those that left it. fillImpressions appends one record per item index, with an id from
 * idForPosition, which a subclass may override. onScrollChange compares the old and new ranges
 * through the four-slot scrollPositions buffer. visible gates scroll handling; onDestroy hands the
 * session and key to ActionCache.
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
 * 有标签的列表Impsession数据统计
 **/
public class ListImpressionTracker implements ImpressionTarget, LifeCycleMonitor2 {
    private final List<ActionBaseFragment> impressions;
    private final ActionSession tracker;
    private String key;
    private boolean visible;
    private boolean paused;

    /**
     * -1 means no range has been seen yet, so isImpressionable rejects every non-negative position
     * until the first accepted scroll.
     */
    private int firstPosition = -1;
    private int lastPosition = -1;
    /**
     * Holds the old first, old last, new first and new last for the length of one onScrollChange;
     * the slots are reset to -1 afterwards.
     */
    private int[] scrollPositions;

    /**
     * @param key       位置信息
     * @param impresTag 列表Impression对应的tag
     */
    private ListImpressionTracker(String key, int impresTag) {
        this.key = key;
        impressions = new ArrayList<>();
        tracker = ActionCache.getInstance().newSession(impresTag, key, null);
        paused = false;
        firstPosition = -1;
        lastPosition = -1;
        visible = true;
        scrollPositions = new int[4];
    }

    public ListImpressionTracker(String key, int impresTag, byte ignored) {
        this(key, impresTag);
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
        return this.firstPosition <= position && position <= this.lastPosition;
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
     * @param num         item的数量
     * @param tagPosition item中position的标签
     */
    public final void fillImpressions(int num, int tagPosition) {
        // Only appends. With 3 records and num 5, indices 3 and 4 are added with ids from
        // idForPosition and the caller's tagPosition. Unlike the group tracker, filling starts
        // nothing.
        if (num <= 0) {
            return;
        }

        int oldNum = impressions.size();
        if (oldNum >= num) {
            return;
        }
        for (int i = oldNum; i < num; i++) {
            ActionBaseFragment impression = new ActionBaseFragment();
            String id = idForPosition(i);
            impression.init(tagPosition, id);
            impressions.add(impression);
            if (Logger.isDebugEnabled()) {
                new StringBuilder("build: position = ").append(i).append(", id = ").append(id);
            }
        }
    }

    /**
     * key 前缀
     **/
    public String idForPosition(int position) {
        return String.valueOf(position);
    }

    public final void onScrollChange(int fP, int lP) {
        // An inverted range, or any call while not visible, is dropped without storing it. The
        // next visible scroll therefore compares against the range from before the pause.
        if (fP > lP) {
            return;
        }
        if (!visible) {
            return;
        }
        if (fP != firstPosition || lP != lastPosition) {
            if (Logger.isDebugEnabled()) {
                new StringBuilder("onScrollChange : firstPosition = ").append(fP).append(", lastPosition = ").append(lP);
            }
            scrollPositions[0] = this.firstPosition;
            scrollPositions[1] = this.lastPosition;
            scrollPositions[2] = fP;
            scrollPositions[3] = lP;
            // Starting runs before ending, and ending closes only old positions outside the new
            // range, so a position in both stays started. Example: old [2,5], new [4,7] starts 6
            // and 7 and ends 2 and 3.
            startImpressions();
            endImpressions();
            scrollPositions[0] = -1;
            scrollPositions[1] = -1;
            scrollPositions[2] = -1;
            scrollPositions[3] = -1;
            firstPosition = fP;
            lastPosition = lP;
        }
    }


    private void startImpressions() {
        if (visible) {
            int startPosition = scrollPositions[2];
            int endPosition = scrollPositions[3];
            if (startPosition == -1 && endPosition == -1) {
                return;
            }
            for (int i = startPosition; i <= endPosition; i++) {
                // Negative indices are skipped, and the loop stops at the first index beyond the
                // records, since later ones are larger still.
                if (i < 0) {
                    continue;
                }

                if (i >= impressions.size()) {
                    break;
                }

                ActionBaseFragment impr = impressions.get(i);
                if (impr != null && !impr.isStarted()) {
                    tracker.startImpression(impr);
                }
            }
        }
    }

    private void endImpressions() {
        if (visible) {
            int oldfirstPosition = scrollPositions[0];
            int oldlastPosition = scrollPositions[1];
            int firstPosition = scrollPositions[2];
            int lastPosition = scrollPositions[3];

            // On the first scroll the old range is (-1,-1), so this loop ends nothing.
            for (int i = oldfirstPosition; i <= oldlastPosition; i++) {
                if ((i < 0)) {
                    continue;
                }

                if (i >= impressions.size()) {
                    break;
                }

                if (i < firstPosition || i > lastPosition) {
                    ActionBaseFragment impr = impressions.get(i);
                    if (impr != null && impr.isStarted()) {
                        tracker.endImpression(impr);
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
        // paused keeps the session from being told twice. Here visible is cleared only after the
        // notification.
        if (!paused && tracker != null) {
            tracker.onTargetPause(this);
            paused = true;
        }
        visible = false;
    }

    @Override
    public final void onStop() {
        if (Logger.isDebugEnabled()) {
            new StringBuilder("onStop :").append(key);
        }
        // Only hides the tracker: the records and the stored range are kept, and scroll calls are
        // ignored until onResume.
        visible = false;
    }

    @Override
    public final void onDestroy() {
        if (Logger.isDebugEnabled()) {
            new StringBuilder("onDestroy :").append(key);
        }

        // Runs before visible is cleared, so a destroy with no earlier pause still pauses the
        // session before packing.
        packAndClearImpression();
        visible = false;
    }

    //仍处于可见状态时先走onPause，再打包impression
    public final void packAndClearImpression() {
        if (visible) {
            onPause();
        }
        if (Logger.isDebugEnabled()) {
            new StringBuilder("packAndClearImpression :").append(key);
        }
        // ActionCache receives this tracker's session and key. The records list held here is not
        // cleared by this method.
        ActionCache.getInstance().packAndClear(this.tracker, key);
    }
}
