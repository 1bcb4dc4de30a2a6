/*
 * A single shared object that tracks video "auto play next" on the detail page and logs analytics
 * events for it. When a video ends, handleVideoCompletion reads the upcoming article from the
 * detail holder into nextItem and shows a cover for it. recordPlayedItem then moves the holder to
 * that article and counts the play, and the report methods log events keyed on nextItem. So
 * nextItem must be set by a completion before either step can act. Most decisions depend on the
 * A/B flags isDetailAutoPlayNext and isFullScreenAutoPlayNext. Counters and the played queue are
 * cleared by setAutoPlaying(false) and both stop methods.
 */
package com.ss.android.article.base.feature.share;

import android.content.Context;
import android.view.ViewGroup;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.detail2.DetailModelHolder;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.video.IMediaCallback;
import com.ss.android.article.base.feature.video.IMediaLayout;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.feature.video.ThirdVideoPartnerData;
import com.ss.android.common.event.EventLogger;
import com.ss.android.model.ItemKey;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoPlayManager {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static AutoPlayManager instance;
    public WeakReference<ArticleShareHelper> callbackRef;
    /**
     * Plays since auto play last stopped; sent as the event value in "auto_play_stop" and reset to
     * 0 there.
     */
    public int autoPlayCount = 0;
    /**
     * Plays since the last full-screen toggle report; reportFullScreenToggle logs it and resets
     * it, and does nothing while it is 0.
     */
    private int sessionPlayCount = 0;
    private Article currentItem;
    /**
     * Set only by handleVideoCompletion from the detail holder; every report method and
     * recordPlayedItem read it, and most return false or pass null while it is null.
     */
    private Article nextItem;
    /**
     * Held weakly so the holder can be collected; every read checks both the reference and its
     * referent for null.
     */
    public WeakReference<DetailModelHolder> detailRef;
    /**
     * A value of 1 gives the "album" label in full-screen toggle events; any other value gives
     * "detail".
     */
    private int sourceType = 0;
    /**
     * Upper bound on playedIds: once 25 ids are held, the oldest is dropped before a new one is
     * added.
     */
    private static int maxQueueSize = 25;
    /**
     * Computed by updateAutoPlayState; the false case means full screen with both flags on, and it
     * makes completion show the end cover and makes enterFullScreenIfNeeded act.
     */
    public boolean autoPlayEnabled = true;
    public boolean autoPlaying = false;
    public boolean endCoverShown = false;
    /**
     * Set by updateAutoNextEnabled; while false, a completion only logs a stop (when the detail
     * flag is on) and never picks a next item.
     */
    private boolean autoNextEnabled = false;
    /**
     * Group ids of auto-played items, bounded by maxQueueSize and cleared on every stop.
     */
    public Queue<Long> playedIds = new LinkedList<>();
    /**
     * Unbounded and never cleared here; each recordPlayedItem appends the whole playedIds, and
     * reportStayPageAuto tests membership in it.
     */
    public Queue<Long> historyIds = new LinkedList<>();

    /**
     * Checks for an instance without locking, then checks again under the class lock before
     * constructing one.
     */
    public static AutoPlayManager getInstance() {
        if (instance == null) {
            synchronized (AutoPlayManager.class) {
                if (instance == null) {
                    instance = new AutoPlayManager();
                }
            }
        }
        return instance;
    }

    private AutoPlayManager() {
    }

    public final void setDetailFragment(DetailModelHolder detailFragment) {
        this.detailRef = new WeakReference<>(detailFragment);
    }

    public final void setCurrentItem(Article article, int itemSourceType) {
        this.currentItem = article;
        this.sourceType = itemSourceType;
    }

    /**
     * Turning auto play off resets both counters and the played queue; historyIds is kept.
     */
    public final void setAutoPlaying(boolean autoPlay) {
        this.autoPlaying = autoPlay;
        if (!this.autoPlaying) {
            this.autoPlayCount = 0;
            this.sessionPlayCount = 0;
            this.playedIds.clear();
        }
    }

    /**
     * With a null controller nothing happens. nextItem is cleared first so a stale article from an
     * earlier video is never reported. If auto next is on and the holder is alive, a null next
     * article leaves full screen and shows a new cover for the current item. Otherwise the end
     * cover for the next article is shown. When autoPlayEnabled is false it is shown
     * unconditionally. When autoPlayEnabled is true it is shown only for a non-history click with
     * the detail flag on. If auto next is off and the detail flag is on, the auto-play session is
     * logged as stopped and reset.
     */
    public final void handleVideoCompletion(IVideoController videoCtrl, Context context, boolean isHistoryClick) {
        if (videoCtrl != null) {
            this.nextItem = null;
            if (this.autoNextEnabled) {
                DetailModelHolder detailFragment;
                if (this.detailRef == null) {
                    detailFragment = null;
                } else {
                    detailFragment = this.detailRef.get();
                }
                if (detailFragment != null) {
                    this.nextItem = detailFragment.getArticle();
                    if (this.nextItem == null) {
                        if (videoCtrl.isFullScreen()) {
                            videoCtrl.handleFullScreenBackClick(null, null, false);
                        }
                        IMediaLayout mediaViewLayout = videoCtrl.getMediaViewLayout();
                        if (mediaViewLayout != null) {
                            mediaViewLayout.showNewCover(this.currentItem);
                        }
                    } else {
                        IMediaLayout mediaViewLayout = videoCtrl.getMediaViewLayout();
                        if (this.currentItem != null && this.nextItem != null && mediaViewLayout != null) {
                            // Inverted sense: autoPlayEnabled false is the full-screen auto-play
                            // case, which shows the end cover regardless of the history flag.
                            if (!this.autoPlayEnabled) {
                                mediaViewLayout.showEndCover(null, this.nextItem);
                                this.endCoverShown = false;
                            } else if (!isHistoryClick) {
                                if (AppData.getInstance().getAbSettings().isDetailAutoPlayNext()) {
                                    mediaViewLayout.showEndCover(null, this.nextItem);
                                    this.endCoverShown = false;
                                }
                            }
                        }
                    }
                }
            } else if (AppData.getInstance().getAbSettings().isDetailAutoPlayNext()) {
                stopAutoPlayOnQuit(context);
            }
        }
    }

    /**
     * Acts only with the detail flag on, a non-null callback and a live holder. It moves the
     * holder to nextItem, which may be null. For example, after plays of A, B and C, playedIds
     * holds A,B,C while historyIds holds A,A,B,A,B,C, because the whole queue is appended each
     * time.
     */
    public final void recordPlayedItem(IMediaCallback mediaCallback) {
        if (AppData.getInstance().getAbSettings().isDetailAutoPlayNext() && mediaCallback != null) {
            DetailModelHolder detailFragment;
            if (this.detailRef == null) {
                detailFragment = null;
            } else {
                detailFragment = this.detailRef.get();
            }
            if (detailFragment != null) {
                this.autoPlayCount++;
                this.sessionPlayCount++;
                this.autoPlaying = true;
                detailFragment.setArticle(this.nextItem);
                if (this.nextItem != null) {
                    // Evicting before offering keeps the queue at no more than 25 entries.
                    if (this.playedIds.size() >= maxQueueSize) {
                        this.playedIds.poll();
                    }
                    this.playedIds.offer(this.nextItem.groupId);
                }
                this.historyIds.addAll(this.playedIds);
            }
        }
    }

    /**
     * The result is false only when both flags are on, the player is full screen, and
     * isFullDetail, alternativePlay and showEndCover are all false. For example, full screen with
     * both flags on and the three others false gives false. Any one of them true gives true.
     */
    public final void updateAutoPlayState(boolean isFullScreen, boolean isFullDetail, boolean alternativePlay, boolean showEndCover) {
        this.autoPlayEnabled = !AppData.getInstance().getAbSettings().isDetailAutoPlayNext() || !AppData.getInstance().getAbSettings().isFullScreenAutoPlayNext() || !isFullScreen || isFullDetail || alternativePlay || showEndCover;
    }

    /**
     * Acts only when autoPlayEnabled is false, a layout exists and the player is not already full
     * screen. Keep-full-screen is set before entering.
     */
    public final void enterFullScreenIfNeeded(IMediaLayout mediaViewLayout, boolean alreadyInFullScreen, ViewGroup viewGroup) {
        if (!this.autoPlayEnabled) {
            if (!(mediaViewLayout == null || alreadyInFullScreen)) {
                mediaViewLayout.setDetailAutoPlayKeepFullScreen(true);
                mediaViewLayout.enterFullScreen(viewGroup);
            }
        }
    }

    /**
     * Third-party videos return false and leave autoNextEnabled unchanged. Otherwise auto next is
     * on when the detail flag is on and the player is either not full screen or the full-screen
     * flag is also on. For example, full screen with only the detail flag on gives false.
     */
    public final boolean updateAutoNextEnabled(boolean isFullScreen, boolean isThirdPartner, ThirdVideoPartnerData thirdPartnerData) {
        if (isThirdPartner || thirdPartnerData != null) {
            return false;
        }
        if (isFullScreen && AppData.getInstance().getAbSettings().isFullScreenAutoPlayNext() && AppData.getInstance().getAbSettings().isDetailAutoPlayNext() || !isFullScreen && AppData.getInstance().getAbSettings().isDetailAutoPlayNext()) {
            this.autoNextEnabled = true;
        } else {
            this.autoNextEnabled = false;
        }
        return this.autoNextEnabled;
    }

    /**
     * Hides the volume and touch-progress overlays when a layout is given.
     */
    public static void resetLayoutState(IMediaLayout mediaViewLayout) {
        if (mediaViewLayout != null) {
            mediaViewLayout.dismissVolume();
            mediaViewLayout.dismissTouchProgress();
        }
    }

    public static void prepareMediaLayout(IVideoController videoCtrl) {
        if (videoCtrl != null) {
            videoCtrl.getMediaViewLayout();
        }
    }

    /**
     * Requires a context, both flags, an active auto-play session and a non-zero session count.
     * For example, three plays followed by entering full screen on a non-album source log
     * "toggle_fullscreen"/"detail" with value 3. The count is then reset for both directions.
     */
    public final boolean reportFullScreenToggle(Context context, boolean isFullScreen) {
        if (context == null || !AppData.getInstance().getAbSettings().isDetailAutoPlayNext() || !AppData.getInstance().getAbSettings().isFullScreenAutoPlayNext() || !this.autoPlaying || this.sessionPlayCount == 0) {
            return false;
        }
        if (isFullScreen) {
            if (this.sourceType == 1) {
                logAutoPlayEvent(context, "toggle_fullscreen", "album", this.sessionPlayCount, 0, null);
            } else {
                logAutoPlayEvent(context, "toggle_fullscreen", "detail", this.sessionPlayCount, 0, null);
            }
            this.sessionPlayCount = 0;
        } else {
            if (this.sourceType == 1) {
                logAutoPlayEvent(context, "toggle_fullscreen_exit", "album", this.sessionPlayCount, 0, null);
            } else {
                logAutoPlayEvent(context, "toggle_fullscreen_exit", "detail", this.sessionPlayCount, 0, null);
            }
            this.sessionPlayCount = 0;
        }
        return true;
    }

    /**
     * When a context is given and auto play is active, refObject must be non-null because it is
     * written to directly. A JSONException while adding "version_type" is ignored and the event is
     * still logged with groupId and itemId.
     */
    public final boolean reportVideoOverAuto(Context context, String label, long groupId, long itemId, JSONObject refObject) {
        if (context != null && this.autoPlaying) {
            try {
                refObject.put("version_type", "high");
            } catch (JSONException jSONException) {
            }
            logAutoPlayEvent(context, "video_over_auto", label, groupId, itemId, refObject);
            return true;
        }
        return false;
    }

    /**
     * Logs only when auto play is active and the item is either null or has a group id found in
     * historyIds. A null item logs zeros for the ids and aggregation type. Keys already present in
     * data are kept, so caller values override the defaults. stayTime goes in the extra value
     * slot.
     */
    public final boolean reportStayPageAuto(Context context, String pageType, ItemKey item, long stayTime, JSONObject data) {
        if (context == null || ((item != null && !this.historyIds.contains(item.groupId)) || !this.autoPlaying)) {
            return false;
        }
        JSONObject obj = data;
        long itemId = item != null ? item.itemId : 0;
        int aggrType = item != null ? item.aggrType : 0;
        if (obj == null) {
            obj = new JSONObject();
        }
        try {
            if (!obj.has("item_id")) {
                obj.put("item_id", itemId);
            }
            if (!obj.has("aggr_type")) {
                obj.put("aggr_type", aggrType);
            }
            if (!obj.has("page_type")) {
                obj.put("page_type", "video");
            }
        } catch (Exception e) {
        }
        long groupId = item != null ? item.groupId : 0;
        logAutoPlayEvent(context, "stay_page_auto", pageType, groupId, stayTime, obj);
        return true;
    }

    /**
     * Unlike stopAutoPlayOnQuit, this logs without checking the flag or the count. Both reset the
     * counters and playedIds but leave autoPlaying and historyIds as they are.
     */
    public final boolean stopAutoPlayNoRelated(Context context) {
        if (context == null) {
            return false;
        }
        logAutoPlayEvent(context, "auto_play_stop", "detail_no_related", this.autoPlayCount, 0, null);
        this.autoPlayCount = 0;
        this.sessionPlayCount = 0;
        this.playedIds.clear();
        return true;
    }

    /**
     * Returns false without logging when the detail flag is off or nothing has been auto-played
     * yet.
     */
    public final boolean stopAutoPlayOnQuit(Context context) {
        if (context == null || !AppData.getInstance().getAbSettings().isDetailAutoPlayNext() || this.autoPlayCount <= 0) {
            return false;
        }
        logAutoPlayEvent(context, "auto_play_stop", "detail_quit_auto", this.autoPlayCount, 0, null);
        this.autoPlayCount = 0;
        this.sessionPlayCount = 0;
        this.playedIds.clear();
        return true;
    }

    /**
     * "auto_type" follows isAlternativePlay and "position" follows isFullScreen; the event value
     * is the next item's group id.
     */
    public final boolean reportShowRelated(Context context, boolean isFullScreen, boolean isAlternativePlay) {
        if (context == null) {
            return false;
        }
        JSONObject object = new JSONObject();
        boolean put;
        try {
            if (isAlternativePlay) {
                object.put("auto_type", "auto_play");
            } else {
                object.put("auto_type", "unauto_play");
            }
            if (isFullScreen) {
                object.put("position", "fullscreen");
            } else {
                object.put("position", "detail");
            }
            // nextItem must be set; when it is null nothing is logged and false is returned.
            if (this.nextItem == null) {
                return false;
            }
            logAutoPlayEvent(context, "auto_next", "show_related", this.nextItem.groupId, 0, object);
            put = true;
        } catch (JSONException e) {
            return false;
        }
        return put;
    }

    /**
     * A null nextItem returns false. Alternative play logs "play_related" without "auto_type".
     * Otherwise "click_related" is logged with "auto_type" taken from showEndCover.
     */
    public final boolean reportRelatedClick(Context context, boolean isFullScreen, boolean isAlternativePlay, boolean showEndCover) {
        if (context == null) {
            return false;
        }
        if (this.nextItem == null) {
            if (AppHelpers.isDebuggable(context)) {
                StringBuffer sb = new StringBuffer();
                StackTraceElement[] elements = new Throwable().getStackTrace();
                for (StackTraceElement stackTraceElement : elements) {
                    sb.append(stackTraceElement.toString());
                }
            }
            return false;
        }
        JSONObject object = new JSONObject();
        try {
            if (isFullScreen) {
                object.put("position", "fullscreen");
            } else {
                object.put("position", "detail");
            }
            if (isAlternativePlay) {
                logAutoPlayEvent(context, "auto_next", "play_related", this.nextItem.groupId, 0, object);
            } else {
                if (showEndCover) {
                    object.put("auto_type", "auto_play");
                } else {
                    object.put("auto_type", "unauto_play");
                }
                logAutoPlayEvent(context, "auto_next", "click_related", this.nextItem.groupId, 0, object);
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Same payload as reportShowRelated, logged with the "cancel_related" label.
     */
    public final boolean reportCancelRelated(Context context, boolean isFullScreen, boolean isAlternativePlay) {
        if (context == null) {
            return false;
        }
        JSONObject object = new JSONObject();
        boolean put;
        try {
            if (isAlternativePlay) {
                object.put("auto_type", "auto_play");
            } else {
                object.put("auto_type", "unauto_play");
            }
            if (isFullScreen) {
                object.put("position", "fullscreen");
            } else {
                object.put("position", "detail");
            }
            if (this.nextItem == null) {
                return false;
            }
            logAutoPlayEvent(context, "auto_next", "cancel_related", this.nextItem.groupId, 0, object);
            put = true;
        } catch (JSONException e) {
            return false;
        }
        return put;
    }

    /**
     * Picks the EventLogger overload without extra JSON when refObject is null.
     */
    public static void logAutoPlayEvent(Context context, String tag, String label, long value, long extValue, JSONObject refObject) {
        if (refObject == null) {
            EventLogger.onEvent(context, tag, label, value, extValue);
        } else {
            EventLogger.onEvent(context, tag, label, value, extValue, refObject);
        }
    }
}
