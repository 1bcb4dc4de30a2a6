/*
 * Shows the detail screen for one update, which is identified either by an update id or, for
 * source 5, by a comment id. The static starters pack these ids into an Intent and leave an
 * optional prefetched entry in the shared UpdateManager's pendingEntry. init reads both back,
 * registers this activity as a manager listener, and then either fetches the update or refreshes a
 * cached copy before attaching an UpdateDetailFragment. Manager callbacks are filtered by id and
 * either refresh that fragment or swap it for a deleted tip. While the activity is inactive, that
 * work is deferred to onResume through pendingResume and pendingRefresh.
 */
package com.ss.android.article.base.feature.update.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.update.detail.UpdateManager;
import com.ss.android.article.base.feature.update.user.PostWrapper;
import com.ss.android.article.base.feature.update.user.UpdateComment;
import com.ss.android.article.base.feature.update.user.UpdateItem;
import com.ss.android.article.base.ui.NoDataImageFactory;
import com.ss.android.article.base.ui.NoDataTextFactory;
import com.ss.android.article.base.ui.NoDataView;
import com.ss.android.article.base.ui.NoDataViewFactory;
import com.ss.android.common.bus.EventBus;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.AppUtils;
import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.newmedia.activity.BaseTitleActivity;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * u头条详情页
 */
public class UpdateDetailActivity extends BaseTitleActivity implements UpdateManager.UpdateListener,
        UpdateManager.DetailListener {
    /**
     * Set when the "is_from_u11" extra is above 0. It gates the entry-cache updates, the stay-page
     * event in onPause and the deleted event posted in showDeletedTip.
     */
    boolean fromU11;
	private View progressView;
    private View retryView;
    private Context context;
    private UpdateManager updateManager;
    /**
     * Held weakly, so every use checks get() for null; showDetailFragment builds a new fragment
     * whenever this is null or cleared.
     */
    private WeakReference<UpdateDetailFragment> fragmentRef;
    private long updateId;
    private long updateCommentId;
    private String updateUserStr;
    private long commentId;
    private boolean viewComments;
    private int itemType;
    private boolean showCommentDialog;
    private long adId;
    private boolean replayZzComment;
    /**
     * Holds the entry handed over through pendingEntry or received in onUpdateFetched; init drops
     * it when its item id differs from updateId.
     */
    private PostWrapper<UpdateItem> updateHolder;
    private UpdateItem updateItem;
    private NoDataView noDataView;
    /**
     * Used by startDetailForResult; finish supplies the result code and data for this request.
     */
    public static final int REQUEST_CODE = 100;
    private long itemId;

    private String explicitDesc;

    /**
     * Set by refreshWhenActive while the activity is inactive and consumed once by onResume;
     * pendingRefresh carries the showDeletedTip flag for that deferred reload.
     */
    private boolean pendingResume = false;
    private boolean pendingRefresh = false;

    public static void startDetail(Context context, long updateId, long createTime,
                                   long updateCommentId, String updateUserStr) {
        // Does nothing for a non-positive id or a null context. Clearing pendingEntry stops a
        // stale entry from an earlier start being picked up by init.
        if (updateId > 0 && context != null) {
            UpdateManager updateManager = UpdateManager.getInstance(context);
            updateManager.pendingEntry = null;
            // Source -1 is not above 0, so no "update_item_source" extra is written and init falls
            // back to its default of 4.
            Intent intent = buildIntent(context, updateId, createTime, 4, -1,
                    updateCommentId, updateUserStr, false, 0);
            context.startActivity(intent);
        }
    }

    public static void startDetailForResult(Context context, Fragment fragment, long updateId,
                                            PostWrapper<UpdateItem> entry, boolean showCommentDialog, long adId,
                                            boolean replayZzComment) {
        // The entry left in pendingEntry is only reused when init finds its item id equal to the
        // "id" extra.
        if (updateId > 0 && context != null) {
            UpdateManager updateManager = UpdateManager.getInstance(context);
            updateManager.pendingEntry = entry;
            // Source 5 makes buildIntent store updateId under "comment_id", so init reads "id" as
            // 0 and must fetch by comment id.
            Intent intent = buildIntent(context, updateId, 0, 0, 5,
                    0, null, showCommentDialog, adId);
            intent.putExtra("replay_zz_comment", replayZzComment);
            // Without a fragment, the activity is started without a result.
            if (fragment != null) {
                fragment.startActivityForResult(intent, REQUEST_CODE);
            } else {
                context.startActivity(intent);
            }
        }
    }

    /**
     * Optional extras are written only when positive or non-empty, so init's defaults apply
     * otherwise. "view_comments", "item_type", "ad_id" and "show_comment_dialog" are always
     * written.
     */
    private static Intent buildIntent(Context context, long updateId, long updateTime, int itemType, int updateSource,
                                      long updateCommentId, String updateUserStr, boolean showCommentDialog, long adId) {
        Intent intent = new Intent(context, UpdateDetailActivity.class);
        if (updateTime > 0) {
            intent.putExtra("create_time", updateTime);
        }
        if (updateSource > 0) {
            intent.putExtra("update_item_source", updateSource);
        }
        // source 5: the given id is a comment id
        if (updateSource == 5) {
            intent.putExtra("comment_id", updateId);
        } else {
            intent.putExtra("id", updateId);
        }
        final String explicitDesc = null;
        if (!AppHelpers.isEmpty(explicitDesc)) {
            intent.putExtra("explict_desc", explicitDesc);
        }
        intent.putExtra("view_comments", false);
        intent.putExtra("item_type", itemType);
        if (updateCommentId > 0) {
            intent.putExtra("update_comment_id", updateCommentId);
        }
        if (!AppHelpers.isEmpty(updateUserStr)) {
            intent.putExtra("update_user_str", updateUserStr);
        }
        intent.putExtra("ad_id", adId);
        intent.putExtra("show_comment_dialog", showCommentDialog);
        return intent;
    }

    @Override
    public int getLayout() {
        return R.layout.update_detail_activity;
    }

    @Override
    public void onBackPressed() {
        // Guards against finishing twice, and against a second launch intent, on repeated presses.
        if (!isFinishing()) {
            Intent intent = null;
            // As the root of its task, finishing alone would leave the app, so the package's
            // launch intent is started right after finish.
            if (isTaskRoot()) {
                intent = AppUtils.getLaunchIntentForPackage(this, getPackageName());
            }
            finish();
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    @Override
    public void init() {
        super.init();

        context = this;
        updateManager = UpdateManager.getInstance(context);
        // Both registrations are undone in onDestroy. Until then, manager callbacks can reach this
        // activity.
        updateManager.updateListeners.add(this); // UpdateListener
        updateManager.detailListeners.add(this); // DetailListener

        // Read before the extras and validated below against the "id" extra.
        updateHolder = updateManager.pendingEntry;
        // read params
        Intent intent = getIntent();
        if (intent != null) {
            updateId = intent.getLongExtra("id", 0);
            updateCommentId = intent.getLongExtra("update_comment_id", 0);
            updateUserStr = intent.getStringExtra("update_user_str");
            commentId = intent.getLongExtra("comment_id", 0);
            viewComments = intent.getBooleanExtra("view_comments", false);
            itemType = intent.getIntExtra("item_type", -1);
            updateItemSource = intent.getIntExtra("update_item_source", 4);
            gdExtJson = intent.getStringExtra("gd_ext_json");
            explicitDesc = intent.getStringExtra("explict_desc");
            showCommentDialog = intent.getBooleanExtra("show_comment_dialog", false);
            adId = intent.getLongExtra("ad_id", 0);
            replayZzComment = intent.getBooleanExtra("replay_zz_comment", false);
            fromU11 = intent.getIntExtra("is_from_u11", 0) > 0;
            itemId = intent.getLongExtra("item_id", 0);
        }

        // An entry whose item id does not match is discarded, so a prefetched entry for a
        // different update is never shown.
        if (updateHolder != null && updateHolder.item != null && updateHolder.item.id == updateId) {
            updateItem = updateHolder.item;
        } else {
            updateHolder = null;
        }

        if (updateId > 0 && updateItem == null) {
            // Falls back to the manager's cached item when no matching entry was handed over.
            updateItem = updateManager.getItemById(updateId);
        }


        if (fromU11 && updateItem != null) {
            // Seeds AppData's entry cache with the item's digg state and its digg and comment
            // counts.
            AppData.getInstance3().updateEntryCache(updateId,
                    updateItem.digged, updateItem.diggCount, updateItem.commentCount);
        }

        // Source 5 proceeds even when updateId is 0, because the comment id drives loading; any
        // other source with a non-positive id finishes at once.
        if (updateItemSource == 5 || updateId > 0) {
            progressView = findViewById(R.id.progress);
            retryView = findViewById(R.id.retry);
            // use first fetched update look if available
            if (updateItem == null || updateItemSource == 5) {
                // Source 5 always fetches, because the real update id is only known once
                // onUpdateFetched arrives.
                loadDetail(updateItemSource);
            } else {
                // refresh update data immediately
                reloadDetail(false);
                // With no fragment yet, the reloadDetail(false) call above already calls
                // showDetailFragment, so the later call finds fragmentRef set and adds nothing.
                updateManager.batchFetcher.loadData(updateItem.id, updateItem, 4, null);
            }

            mBackBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackBtnClick();
                }
            });

            DimensUtils.setViewVisibility(mRightBtn, View.GONE);

            mTitleView.setText(getResources().getString(R.string.detail_title));

            showDetailFragment();
        } else {
            // Logging below still runs after finish.
            finish();
        }

        JSONObject gdExtJsonObj = null;
        // Malformed JSON is swallowed and the events are logged with null extras.
        if(!AppHelpers.isEmpty(gdExtJson)){
            try {
                gdExtJsonObj = new JSONObject(gdExtJson);
            }catch (Exception e) {
                gdExtJsonObj = null;
            }
        }

        // Source 5 logs two events: enter_detail keyed by commentId, then the generic enter event
        // keyed by updateId, which is 0 when started through startDetailForResult.
        if (5 == updateItemSource) {
            EventLogger.onEvent(this, "update_detail", "enter_detail", commentId, 0, gdExtJsonObj);
        }
        if (updateItemSource == 3) {
            EventLogger.onEvent(this, "topic_detail", "enter", updateId, 0, gdExtJsonObj);
        } else {
            EventLogger.onEvent(this, "update_detail", "enter", updateId, 0, gdExtJsonObj);
        }
    }

    @Override
    public int getDayBackgroundRes() {
        return R.color.update_activity_bg;
    }

    @Override
    public int getNightBackgroundRes() {
        return R.color.update_activity_bg_night;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start of the stay period measured in onPause. The value is never reset, so each pause
        // measures from the most recent resume.
        resumeTimeMillis = System.currentTimeMillis();

        // Applies a refresh deferred by refreshWhenActive while the activity was paused or
        // stopped.
        if (pendingResume) {
            pendingResume = false;
            reloadDetail(pendingRefresh);
        }
    }

    private long resumeTimeMillis = 0;

    @Override
    public void onPause() {
        super.onPause();
        if (resumeTimeMillis > 0) {
            long durationMillis = System.currentTimeMillis() - resumeTimeMillis;
            // Only U11 entries log stay time. Any exception while building or sending the event is
            // caught and printed.
            if (fromU11) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("item_id", itemId);
                    jsonObject.put("update_item_id", updateItem.id);
                    jsonObject.put("gtype", 49);
                    EventLogger.onEvent(this, "stay_page", "click_headline", 0, durationMillis,
                            jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        updateManager.updateListeners.remove(this);
        updateManager.detailListeners.remove(this);
        super.onDestroy();
    }

    /**
     * Copies the parsed fields into the fragment arguments. commitAllowingStateLoss lets the
     * transaction commit even when manager callbacks arrive after the state is saved.
     */
    private void showDetailFragment() {
        UpdateDetailFragment fragment = null;
        if (fragmentRef == null || fragmentRef.get() == null) {
            fragment = new UpdateDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("id", updateId);
            bundle.putLong("update_comment_id", updateCommentId);
            bundle.putString("update_user_str", updateUserStr);
            bundle.putLong("comment_id", commentId);
            bundle.putBoolean("view_comments", viewComments);
            bundle.putInt("item_type", itemType);
            bundle.putInt("update_item_source", updateItemSource);
            bundle.putString("explict_desc", explicitDesc);
            bundle.putBoolean("show_comment_dialog", showCommentDialog);
            bundle.putLong("ad_id", adId);
            bundle.putBoolean("replay_zz_comment", replayZzComment);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.container_layout, fragment)
                    .commitAllowingStateLoss();
            fragmentRef = new WeakReference<UpdateDetailFragment>(fragment);
        }
    }

    @Override
    public final void onChanged() {
        if (!isViewValid()) {
            return;
        }
    }

    @Override
    public final void onUpdated(long updateId) {
        if (!isViewValid()) {
            return;
        }

        if (updateId != this.updateId) {
            return;
        }

        UpdateDetailFragment fragment = fragmentRef != null ? fragmentRef.get() : null;

        if (fragment != null) {
            fragment.refreshUpdateData();
            if (!fragment.commentsRequested) {
                fragment.loadComments();
            }
        }
        refreshWhenActive(false);
    }

    @Override
    public final void onRemoved(long deletedCommentId) {
        if (deletedCommentId > 0 && fragmentRef != null) {
            UpdateDetailFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (deletedCommentId > 0 && fragment.commentAdapter != null
                        && fragment.commentAdapter.allComments != null
                        && !fragment.commentAdapter.allComments.isEmpty()) {
                    Iterator iterator = fragment.commentAdapter.allComments.iterator();
                    while (iterator.hasNext()) {
                        if (deletedCommentId == ((UpdateComment) iterator.next()).id) {
                            iterator.remove();
                        }
                    }
                    fragment.commentAdapter.notifyDataSetChanged();
                    fragment.refreshUpdateData();
                    if (fragment.commentId > 0) {
                        // Posts the new comment count, with -1 and true in the slots where
                        // onUpdateFetched passes the digg count and digged flag.
                        EventBus.post(AbstractAppData.typeCommentExtraInfoChanged,
                                AbstractAppData.typeCommentExtraInfoChanged, fragment.commentId,
                                fragment.updateData.commentCount, -1, true);
                    }
                }
                fragment.refreshUpdateData();
            }
        }
    }

    @Override
    public final void onDeleted(long updateId) {
        if (!isViewValid()) {
            return;
        }
        // Under source 5, a deletion keyed by the opening comment id also counts as this update
        // being deleted.
        if (updateId == this.updateId || (updateItemSource == 5 && updateId == commentId)) {
            DimensUtils.setViewVisibility(progressView, View.GONE);
            refreshWhenActive(true);
        }
    }

    /**
     * For example, a deletion arriving while paused sets pendingResume=true and
     * pendingRefresh=true, so onResume calls reloadDetail(true). A later refreshWhenActive(false)
     * before resume overwrites pendingRefresh with false.
     */
    private void refreshWhenActive(boolean showDeletedTip) {
        if (isActive()) {
            reloadDetail(showDeletedTip);
        } else {
            pendingResume = true;
            pendingRefresh = showDeletedTip;
        }
    }

    /**
     * Handles four cases. With a fragment, it either removes the fragment and shows the tip, or
     * refreshes the fragment. Without one, it either shows the tip or creates the fragment. Any
     * visible deleted tip is hidden first.
     */
    private void reloadDetail(boolean showDeletedTip) {
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
        UpdateDetailFragment fragment = null;
        if (fragmentRef != null) {
            fragment = fragmentRef.get();
        }
        if (fragment != null) {
            if (showDeletedTip) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                showDeletedTip();
            } else {
                fragment.refreshUpdateData();
            }
        } else {
            if (showDeletedTip) {
                showDeletedTip();
            } else {
                // show data
                showDetailFragment();
            }
        }
    }

    private void showDeletedTip() {
        // show the deleted tip
        if (noDataView == null) {
            // Created once on mSwipeOverlay and reused; later calls only refresh it and make it
            // visible again.
            noDataView = AppHelpers.createNoDataView(this, mSwipeOverlay,
                    NoDataImageFactory.withImage(NoDataViewFactory.ImgType.DELETE_ARTICLE),
                    NoDataTextFactory.withText(getString(R.string.comment_deleted_tip)), null);
        }
        noDataView.refresh();
        noDataView.setVisibility(View.VISIBLE);
        if (fromU11) {
            EventBus.post(AbstractAppData.typeU11UpdateDetailDeleted, updateId);
        }
    }

	@Override
	public final void onUpdateFetched(long updateId, PostWrapper<UpdateItem> entry) {
        if (!isViewValid()) {
            return;
        }

        // The deleted-or-fetched id test accepts the comment id only for source 5; any other
        // source needs an exact update id match.
        if (updateItemSource == 5 && updateId == commentId) {
            // Source 5 loads by the comment id and learns the real update id only from the fetched
            // entry, so updateId is adopted here; fetches for other keys face the id check below.
            if (entry != null && entry.item != null) {
				this.updateId = entry.item.id;
			}
			updateHolder = entry;
		} else if (updateId != this.updateId) {
			return;
		}

        DimensUtils.setViewVisibility(progressView, View.GONE);

		if (entry != null) {
            // Republishing the entry lets other readers of pendingEntry see the fetched entry.
            updateManager.pendingEntry = entry;
			updateItem = entry.item;
            if (fromU11 && updateItem != null) {
                // Uses this.updateId, which under source 5 is the id just adopted rather than the
                // comment id the fetch was keyed by.
                AppData.getInstance3().updateEntryCache(this.updateId,
                        updateItem.digged, updateItem.diggCount, updateItem.commentCount);
            }
			updateHolder = entry;

			if (commentId > 0 && updateItem != null) {
				// Skipped when entry.item was null, since there are no counts to post.
				EventBus.post(AbstractAppData.typeCommentExtraInfoChanged,
						AbstractAppData.typeCommentExtraInfoChanged, commentId,
                        updateItem.commentCount,
                        updateItem.diggCount,
                        updateItem.digged);
			}

            // May create the fragment through reloadDetail and showDetailFragment, so the lookup
            // below can find one that did not exist before.
            refreshWhenActive(false);

            UpdateDetailFragment fragment = fragmentRef != null ? fragmentRef.get() : null;
            if (fragment != null) {
                // Rebinds the fragment to the possibly adopted id and rereads its entry. A
                // requested comment dialog is shown once, after which the flag is cleared so later
                // fetches do not reopen it.
                long currentId = this.updateId;
                if (fragment.updateModel != null) {
                    fragment.updateId = currentId;
                    fragment.updateHolder = fragment.updateModel.getEntryById(fragment.updateId);
                    if (fragment.updateHolder != null) {
                        fragment.updateData = fragment.updateHolder.item;
                        if (fragment.showCommentDialog && fragment.replyDialog != null
                                && !fragment.replyDialog.isShowing() && fragment.updateData != null) {
                            fragment.replyDialog.showForComment(fragment.createReplyBean());
                            fragment.showCommentDialog = false;
                        }
                    }
                }
                fragment.headerBinder.bindPost(fragment.updateHolder);
                fragment.refreshUpdateData();
                fragment.loadComments();
            }
        } else {
            // A null entry means the fetch failed; each click on the retry view re-runs loadDetail
            // with the same source.
            retryView.setVisibility(View.VISIBLE);
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadDetail(updateItemSource);
                }
            });
        }
    }

    final void loadDetail(int source) {
        // Example: with source 5 and commentId 42, the fetch is keyed by 42 whatever updateId
        // holds. A non-positive key skips everything.
        long id = source == 5 ? commentId : updateId;
        if (id > 0) {
            if (Logger.debug()) {
                StringBuilder sb = new StringBuilder("load update item detail async ");
                sb.append(updateId);
            }
            if (updateManager != null) {
                updateManager.singleFetcher.loadData(id, source, null, null);
            }
            // The progress view is shown only for sources other than 5, and the retry view is
            // always hidden while the fetch runs.
            if (source != 5 && progressView != null) {
                DimensUtils.setViewVisibility(progressView, View.VISIBLE);
            }
            if (retryView != null) {
                DimensUtils.setViewVisibility(retryView, View.GONE);
            }
        }
    }

    @Override
    public void finish() {
        // Returns RESULT_OK with the comment id only when the item is marked changed; in every
        // other case, init's early finish included, the result is RESULT_CANCELED.
        if (updateItem != null && updateItem.changed) {
            Intent data = new Intent();
            data.putExtra("comment_id", commentId);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (noDataView != null) {
            // Stops the deleted tip's view when the activity leaves the screen.
            noDataView.stop();
        }
    }

    // 5: opened by comment id, 3: topic
    int updateItemSource = 4;
    /**
     * Raw "gd_ext_json" extra, parsed in init only as extras for the enter events.
     */
    private String gdExtJson;
}
