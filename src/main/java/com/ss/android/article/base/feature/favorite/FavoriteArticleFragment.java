/*
 * Shows the user's favorited articles as a paged feed list under list type 2. queryData builds an
 * ArticleQueryObj and starts a FeedLoadTask, which reports back through mPresenter, an
 * ArticleQueryHandler built with this fragment as its callback. onArticleQueryResult applies only
 * the answer to the newest query, either replacing the list (refresh) or appending a page
 * (load-more). onResume reloads when the shared lastUpdateTime or the login state has changed
 * since the last load. Opening an item records it so that onActivityResult can drop it when
 * TimeFormatter.isFavored reads false on return, and can set a time to scroll back to.
 */
package com.ss.android.article.base.feature.favorite;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.frameworks.base.service.ServiceProvider;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ss.android.action.ActionController;
import com.ss.android.article.base.feature.detail2.DetailIntentFactory;
import com.ss.android.article.base.feature.feed.activity.ArticleListFragment;
import com.ss.android.article.base.feature.feed.presenter.ArticleQueryCallback;
import com.ss.android.article.base.feature.feed.presenter.ArticleQueryHandler;
import com.ss.android.article.base.feature.feed.presenter.ArticleQueryObj;
import com.ss.android.article.base.feature.feed.presenter.ArticleQueryState;
import com.ss.android.article.base.feature.feed.presenter.FeedLoadTask;
import com.ss.android.article.base.feature.list.FeedActionHandler;
import com.ss.android.article.base.feature.list.FeedListAdapter;
import com.ss.android.article.base.feature.detail.presenter.NotifyViewController;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.article.base.feature.share.ArticleShareHelper;
import com.ss.android.article.base.utils.TimeFormatter;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.feed.R;
import com.ss.android.model.ItemKey;
import com.ss.android.model.ItemType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class FavoriteArticleFragment extends ArticleListFragment implements FeedActionHandler, ArticleQueryCallback {

    /**
     * True means the next queryData starts over from the top and replaces mData; false means it
     * appends the page after the last item. onArticleQueryResult clears it once a refresh answer
     * arrives.
     */
    protected boolean mIsRefresh = true;
    private String mTag;
    private View mContentView;
    /**
     * Only the very first query made on an empty list asks for cached data (loadCache = true);
     * later empty-list refreshes skip the cache.
     */
    private boolean mFirstLoad = true;
    /**
     * Time the next query result scrolls to, matched against each article's behotTime; -1 means no
     * target. It is set in onActivityResult and cleared after every result.
     */
    private long mTargetTime = -1L;
    /**
     * Login state when the list was last loaded; onResume reloads when mSpipe.isLogin no longer
     * matches it.
     */
    private boolean mLastSpipeState = false;
    @Override
    public void onEvent(String str) {
        EventLogger.logEvent(getActivity(),getCategoryName(), str);
    }
    @Override
    public void onEvent(String str, ItemKey itemKey) {
        // Events for keys without a positive groupId are dropped without logging.
        if (itemKey != null && itemKey.groupId > 0) {
            JSONObject extro = new JSONObject();
            // A JSONException is swallowed so the event is still logged with whatever fields were
            // set.
            try {
                extro.put("item_id", itemKey.itemId);
                extro.put("aggr_type", itemKey.aggrType);

            } catch (JSONException ignore) {
            }
            EventLogger.logEvent(getActivity(),getCategoryName(), str, itemKey.groupId,0, extro);

        }
    }
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept because the adapter built in onActivityCreated takes it.
        mContentView = super.onCreateView(inflater, container, savedInstanceState);
        return mContentView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mTag = bundle.getString("tag");

        }
        // Falls back to the "news" tag when AppHelpers.isEmpty accepts the tag; an absent
        // argument bundle leaves mTag null.
        if (AppHelpers.isEmpty(mTag)) {
            mTag = "news";
        }

        // The action, detail and share helpers are built first because the adapter constructor
        // takes all three.
        mArticleActionHelper = new ActionController(mContext);
        mDetailHelper = new NotifyViewController(getActivity(), ItemType.ARTICLE, mPresenter, mArticleActionHelper, "xiangping");
        mArticleShareHelper = new ArticleShareHelper(getActivity(), mArticleActionHelper, mDetailHelper, 201);
        mArticleShareHelper.category = "__favor__";

        FragmentActivity context = this.getActivity();
        // List type 2 here must agree with getListType, the setListState/getListState calls and
        // the "list_type" intent extra.
        mAdapter = new FeedListAdapter(context, this, mNetworkMonitor, mContentView, this,
                2, mDiggAnimationView, mArticleActionHelper, mArticleShareHelper,
                "__favor__");
        registerLifeCycleMonitor(mAdapter);

        mAdapter.initPresenters(mListView);

        mListView.setRecyclerListener(mAdapter);
        mListView.setAdapter(mAdapter);

        mPullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // A pull during a running load is ignored so that two queries are never in flight
                // from here.
                if (!mIsLoading) {
                    mIsRefresh = true;
                    queryData();
                }
            }
        });

        mIsLoading = false;
        // Baseline for the login-change check in onResume.
        mLastSpipeState = mSpipe.isLogin;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The selection computed before any reload is restored at the end through
        // setSelectionFromTop.
        int selection = this.refreshList(-1, false);

        long lastUpdateTime = mAppData.lastUpdateTime;
        boolean changed = mLastSpipeState != mSpipe.isLogin;
        // Reload when idle, and either lastUpdateTime moved since the last load or login changed,
        // unless we are returning from a detail screen. For example, onHiddenChanged(true) stamps
        // lastUpdateTime with the current time, so the next resume sees it differ from
        // mLastLoadedTime and refreshes.
        if (!mIsLoading && (lastUpdateTime != mLastLoadedTime || changed) && mOpenedDetail != 1) {
            mLastLoadedTime = lastUpdateTime;
            mIsRefresh = true;
            mLastSpipeState = mSpipe.isLogin;
            queryData();
        }

        // Cleared after the check, so only the first resume after opening a detail skips the
        // reload.
        mOpenedDetail = 0;
        mClickedItem = null;
        TimeFormatter.isFavored = true;
        this.setSelectionFromTop(selection);
    }

    @Override
    public final void onDayNightThemeChanged(Resources resources, boolean nightTheme) {
        super.onDayNightThemeChanged(resources, nightTheme);
        if(mListView != null) {
            mListView.setBackgroundColor(resources.getColor(AppHelpers.themedRes(R.color.activity_bg_color)));
        }
    }

    @Override
    public final int getViewLayout() {
        return R.layout.favorite_article_fragment;
    }


    private long mLastLoadedTime = -1;

    /**
     * Toggles the adapter's visible state and stamps lastUpdateTime, which makes the next onResume
     * reload the list.
     */
    public final void setEditMode(boolean mode) {
        mAdapter.setVisibleState(mode);
        mAppData.lastUpdateTime = System.currentTimeMillis();
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Leaving the tab turns the adapter state off and stamps lastUpdateTime so the list
        // reloads when shown again.
        if (hidden) {
            mAdapter.setVisibleState(false);
            mAppData.lastUpdateTime = System.currentTimeMillis();
        }
    }

    @Override
    public final void doHandleItemClick(int position, CellRef cellRef, View view, boolean forComments, boolean directWriteComment) {
        if (mData == null || mData.isEmpty()) {
            return;
        }
        FragmentActivity context = this.getActivity();
        if (context == null || cellRef == null) {
            return;
        }
        onEvent("detail");
        // The current list and position are stored in app data under list type 2; onActivityResult
        // later reads that state back.
        mListData.position = position;
        mListData.items = mData;
        mAppData.setListState(mListData, 2, null);
        mOpenedDetail = 1;
        // The clicked item is taken from mData by position, not from the cellRef argument, so
        // position must index mData.
        mClickedItem = mData.get(position);
        // The flag is reset to true before the detail opens; if it reads false when the result
        // comes back, onActivityResult removes this item.
        TimeFormatter.isFavored = true;
        Intent intent = new Intent();
        intent.putExtra("tag",mTag);
        intent.putExtra("list_type", 2);
        intent.putExtra("view_comments", forComments);
        intent.putExtra("show_write_comment_dialog", directWriteComment);
        // Request code 110 is the only one onActivityResult handles itself.
        startActivityForResult(ServiceProvider.getService(DetailIntentFactory.class).createDetailIntent(context,intent.getExtras()), 110);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 110) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Android delivers onActivityResult before onResume, so mOpenedDetail is still 1 here for
        // a detail opened from this list.
        if (mOpenedDetail == 1 && !TimeFormatter.isFavored) {
            mData.remove(mClickedItem);
            mAdapter.setItems(mData);
        }
        if (resultCode == Activity.RESULT_OK) {
            ArticleQueryState queryState = mAppData.getListState(2, null);
            // When app data changed since the last load, the saved lastRefreshTime becomes the
            // scroll target for the next query result.
            if (queryState != null && mAppData.lastUpdateTime != mLastLoadedTime) {
                mTargetTime = queryState.lastRefreshTime;
            }
        }
    }

    @Override
    public final void queryData() {
        boolean loadCache = false;
        // An empty list always forces a refresh; on the first load it also asks for cached data.
        if (mData.isEmpty()) {
            mIsRefresh = true;
            if (mFirstLoad) {
                mFirstLoad = false;
                loadCache = true;
            }
        }

        // Offline is true without a network, or for a load-more when the server said there is
        // nothing more; it is passed on in the query object.
        boolean offline = !NetworkUtils.isNetworkAvailable(mContext) ||
                (!mIsRefresh && !mListData.hasMore);

        // A load-more is dropped only when it is offline and canLoadMore is false; a refresh
        // always goes on.
        if (!mIsRefresh && offline && !mListData.canLoadMore) {//不需要加载
            mPullRefreshList.onRefreshComplete();
            return;
        }

        long behotTime = 0;
        long lastCursor = 0;
        // A load-more pages from mListData.lastCursor and the last article's behotTime (0 when the
        // cell or article is missing). A cursor of 0 or less marks the end: paging is switched off
        // and no request is made.
        if (!mIsRefresh) {
            if (!mData.isEmpty()) {
                lastCursor = mListData.lastCursor;
                CellRef lastCellRef = mData.get(mData.size() - 1);
                behotTime = (lastCellRef != null && lastCellRef.article != null && lastCellRef.article.behotTime > 0) ?
                        lastCellRef.article.behotTime : 0;
            }
            if (lastCursor <= 0) {
                mListData.hasMore = false;
                mListData.canLoadMore = false;
                return;
            }
        }
        // Each query gets a new id; onArticleQueryResult ignores any result whose queryId is not
        // the latest.
        mRequestCount ++;
        mIsLoading = true;
        this.hideNoDataView();
        // A load-more shows the footer spinner, while a refresh hides the footer and shows the
        // pull header instead.
        if (!mData.isEmpty() && !mIsRefresh) {
            mFooter.showLoading();
        } else {
            mFooter.hide();
        }
        if (mIsRefresh) {
            mPullRefreshList.showRefreshing();
        }
        ArticleQueryObj queryObj = new ArticleQueryObj(mRequestCount, offline, lastCursor, loadCache, behotTime);
        FeedLoadTask loadThread = new FeedLoadTask(mContext, mPresenter, queryObj);
        loadThread.start();
    }

    @Override
    public final void onArticleQueryResult(boolean hasLocalCache, ArticleQueryObj articleQueryObj) {
        // Drops results for a gone view or an older query. For example, if query 3 answers after
        // query 4 has started, mRequestCount is 4 and the answer is discarded.
        if (!isViewValid() || articleQueryObj == null
            || articleQueryObj.queryId != mRequestCount) {
            return;
        }
        mFooter.hide();
        mIsLoading = false;
        // When the first argument is false the result is handled as a failure: a message from the
        // error code is shown, a running refresh is ended, and the list is redrawn from existing
        // data.
        if (!hasLocalCache) {
            String notifyStr = getString(ErrorCodeResolver.resolve(articleQueryObj.errorCode));
            showNotify(notifyStr, true);
            if (mIsRefresh) {
                mPullRefreshList.onRefreshComplete();
                mIsRefresh = false;
            }
            this.refreshList();
            if (!mData.isEmpty()) {
                scrollToTargetTime();
            }
            mTargetTime = -1;
            return;
        }
        if (articleQueryObj.data != null) {
            for (CellRef cellRef : articleQueryObj.data) {
                // Negative videoStyle values are clamped to 0 before processArticles sees the
                // cells.
                if (cellRef.videoStyle < 0) {
                    cellRef.videoStyle = 0;
                }
            }
        }
        List<CellRef> articles = mAppData.processArticles(articleQueryObj.data);
        List<CellRef> filterArticles = new ArrayList<CellRef>();
        boolean isFirst = false;
        boolean trigLoadMore = false;
        // A refresh resets the cursor to 0 and empties mData, so the new cells are filtered
        // against an empty list.
        if (mIsRefresh) {
            mListData.lastCursor = 0;
            mData.clear();
            filterArticles = AppHelpers.newItems(mData, articles);
            isFirst = true;
            mIsRefresh = false;
            // hasMore is taken only from non-local answers (tryLocal false).
            if (!articleQueryObj.tryLocal) {
                mListData.hasMore = articleQueryObj.hasMore;
            }
            if (filterArticles.isEmpty()) {
                mListData.canLoadMore = false;
            }
            // A server answer flagged useLocalCache and isSuccess triggers one more refresh at the
            // end of this method, if a network is available.
            trigLoadMore = !articleQueryObj.tryLocal && articleQueryObj.useLocalCache && articleQueryObj.isSuccess;
            mAdsAppItem = articleQueryObj.tips;
            if (articleQueryObj.tips != null) {
                showNotify(mAdsAppItem, false);
            }
            mPullRefreshList.onRefreshComplete();
        } else {
            // For a load-more, an empty new page ends paging only when it came from local data;
            // any non-empty page turns paging back on.
            if (!articleQueryObj.tryLocal) {
                mListData.hasMore = articleQueryObj.hasMore;
            }
            filterArticles = AppHelpers.newItems(mData, articles);
            if (filterArticles.isEmpty()) {
                if (articleQueryObj.tryLocal) {
                    mListData.canLoadMore = false;
                }
            } else {
                mListData.canLoadMore = true;
            }
        }

        if (!filterArticles.isEmpty()) {
            mData.addAll(filterArticles);
        }

        // The cursor moves to the response's endTime when that is older than the current cursor.
        // Otherwise it steps back by one and stops at 0. For example, cursor 0 with endTime 500
        // gives 500, while cursor 300 with endTime 0 gives 299. A query comes twice (its local
        // answer, then the server's in the same object): seen again, its endTime stays the cursor.
        if (articleQueryObj.bottomTime > 0 && (mListData.lastCursor <= 0 || mListData.lastCursor > articleQueryObj.bottomTime)) {
            mListData.lastCursor = articleQueryObj.bottomTime;
        } else if (articleQueryObj.bottomTime != mListData.lastCursor) {
            mListData.lastCursor = Math.max(0, mListData.lastCursor -1);
        }
        this.refreshList();

        if (!mData.isEmpty()) {
            boolean scrolled = scrollToTargetTime();
            // After a refresh with no scroll target the list jumps back to the top.
            if (!scrolled && isFirst) {
                mListView.setSelection(0);
            }
        }

        // The target is used once; later results no longer scroll to it.
        mTargetTime = -1;
        if (trigLoadMore && NetworkUtils.isNetworkAvailable(mContext)) {
            mIsRefresh = true;
            queryData();
        }
    }

    /**
     * Picks the cell whose article behotTime is nearest mTargetTime, skipping null cells and
     * articles. For example, target 1000 with times 1200, 950, 700 gives differences 200, 50, 300,
     * so index 1 wins; with one header view the selection is 2.
     */
    private boolean scrollToTargetTime() {
        boolean scrolled = false;
        if (mTargetTime > 0) {
            long min = Long.MAX_VALUE;
            int position = -1;
            for (int i = 0; i < mData.size(); i++) {
                CellRef cellRef = mData.get(i);
                if (cellRef == null || cellRef.article == null)
                    continue;
                long diff = Math.abs(mTargetTime - cellRef.article.behotTime);
                if (min > diff) {
                    min = diff;
                    position = i;
                }
            }
            // ListView positions count header views, so the header count is added to the mData
            // index.
            position += mListView.getHeaderViewsCount();
            mListView.setSelection(position);
            scrolled = true;
        }
        return scrolled;
    }

    @Override
    public void onArticleQuery(ArticleQueryObj obj) {
    }

    @Override
    public final boolean getRemoveDislikedItem() {
        return false;
    }

    @Override
    public final void refreshListHook() {
        // The no-data view tracks emptiness, and the host FavoriteActivity enables its edit button
        // only while the list has items and this fragment is not hidden.
        if (this.mData.isEmpty()) {
            showNoDataView();
        } else {
            hideNoDataView();
        }

        FragmentActivity context = getActivity();
        if (context != null && context instanceof FavoriteActivity && !isHidden()) {
            ((FavoriteActivity) context).updateEditButton(!mData.isEmpty());
        }
    }


    @Override
    public final void onDeleteFavorClick(CellRef cellRef) {
        // Removes the cell from the in-memory list and redraws; nothing else in this method acts
        // on the deletion.
        if (!mData.isEmpty()) {
            mData.remove(cellRef);
            refreshList();
        }
    }


    @Override
    public final int getListType() {
        return 2;
    }

    @Override
    public final String getListCategory() {
        return null;
    }

    /**
     * Id of the newest query, compared with ArticleQueryObj.queryId in onArticleQueryResult.
     */
    private int mRequestCount;
    /**
     * 1 from an item click until the next onResume; it suppresses the reload and enables the
     * removal in onActivityResult.
     */
    private int mOpenedDetail;

    /**
     * Cell opened last, removed in onActivityResult when it is no longer favored.
     */
    private CellRef mClickedItem;

    private ArticleQueryHandler mPresenter = new ArticleQueryHandler(this);
    @Override
    public final String getCategoryName() {
        return "favorite_tab";
    }

    @Override
    public final int contextType() {
        return 0;
    }
    @Override
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(absListView,firstVisibleItem,visibleItemCount,totalItemCount);
        if (mAdapter != null) {
            // Every scroll callback resets the adapter's scrolling flag to false.
            mAdapter.setScrolling(false);
        }

        // A load-more starts when the last item is on screen. For example, first visible 8 plus 5
        // visible equals a total of 13, so it fires; lists of one row or less never trigger it.
        if (!mIsLoading && !mData.isEmpty() && totalItemCount > 1 && totalItemCount == firstVisibleItem + visibleItemCount) {
            queryData();
        }
    }

    @Override
    public final void onViewScrollChanged(int x, int y, int oldX, int oldY) {
        super.onViewScrollChanged(x,y,oldX,oldY);
        if (mAdapter != null) {
            mAdapter.setScrolling(false);
        }
    }
}
