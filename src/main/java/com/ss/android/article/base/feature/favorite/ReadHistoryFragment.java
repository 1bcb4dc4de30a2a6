/*
 * Shows the user's read history as a paged feed list under list type 8, with a login prompt in its
 * place while the account is logged out. queryData starts a FeedLoadTask whose answer returns
 * through mPresenter to onArticleQueryResult, which keeps only the newest query's answer and
 * either replaces or extends mData. Paging goes by the behotTime of the last cell rather than a
 * cursor. Unlike the favorites list, onResume loads only once and again after a login change, and
 * AccountManager2 callbacks swap the login tip and the list in and out.
 */
package com.ss.android.article.base.feature.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.DimensUtils;
import com.bytedance.frameworks.base.service.ServiceProvider;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ss.android.account.listener.AccountListener;
import com.ss.android.account.AccountManager2;
import com.ss.android.action.ActionController;
import com.ss.android.article.base.feature.detail2.DetailIntentFactory;
import com.ss.android.article.base.feature.feed.activity.ArticleListFragment;
import com.ss.android.article.base.feature.feed.presenter.ArticleQueryCallback;
import com.ss.android.article.base.feature.feed.presenter.ArticleQueryHandler;
import com.ss.android.article.base.feature.feed.presenter.ArticleQueryObj;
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadHistoryFragment extends ArticleListFragment implements AccountListener, FeedActionHandler, ArticleQueryCallback {

    private String mTag;
    protected View mLoginTipView;
    private TextView mLoginButton;
    /**
     * 1 from an item click until the next onResume, which then skips its reload.
     */
    private int mOpenedDetail;
    /**
     * Negative until the first load; onResume then sets it to 0, so later resumes reload only on a
     * login change.
     */
    private long mLastLoadedTime = -1L;
    protected boolean mIsRefresh = true;
    private boolean mFirstLoad = true;
    /**
     * Login state at the last load, compared in onResume with mAccountManager.isLogin.
     */
    private boolean mLastLoginState = false;
    private final AccountManager2 mAccountManager = AccountManager2.getInstance();

    @Override
    public void onEvent(String str) {
        // Every event here is logged under the fixed "read_history" category.
        EventLogger.logEvent(getActivity(),"read_history", str);
    }
    @Override
    public void onEvent(String str, ItemKey itemKey) {
        if (itemKey != null && itemKey.groupId > 0) {
            JSONObject extro = new JSONObject();
            try {
                extro.put("item_id", itemKey.itemId);
                extro.put("aggr_type", itemKey.aggrType);

            } catch (JSONException ignore) {
            }
            // Only keys with a positive groupId are logged; a JSONException above is ignored so
            // the event still goes out.
            EventLogger.logEvent(getActivity(),"read_history", str, itemKey.groupId,0, extro);

        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on each create so the first onResume of a new instance always loads.
        mLastLoadedTime = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mLoginButton = (TextView) view.findViewById(R.id.tip_login_btn);
        mLoginTipView = view.findViewById(R.id.show_login_tip);
        view.findViewById(R.id.tip_text);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity context = getActivity();
                if (context != null) {
                    // Tapping the login tip starts the account flow with extras for this screen,
                    // only while attached to an activity.
                    Bundle bundle = AppHelpers.loginExtras("title_read_history", "history_fixed");
                    mAccountManager.startAccountV2(context, bundle);
                }
            }
        });

        // Registered here and removed in onDestroyView, so onAccountRefresh can arrive only while
        // the view exists.
        mAccountManager.addAccountListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mTag = bundle.getString("tag");

        }
        if (AppHelpers.isEmpty(mTag)) {
            mTag = "news";
        }

        mArticleActionHelper = new ActionController(mContext);
        mDetailHelper = new NotifyViewController(getActivity(), ItemType.ARTICLE, mPresenter, mArticleActionHelper, "xiangping");
        mArticleShareHelper = new ArticleShareHelper(getActivity(),  mArticleActionHelper, mDetailHelper, 201);
        mArticleShareHelper.category = "__favor__";

        FragmentActivity context = this.getActivity();
        // List type 8 must agree with getListType, the setListState call and the "list_type"
        // extra.
        mAdapter = new FeedListAdapter(context, this, mNetworkMonitor, mRootView, this, 8, mDiggAnimationView, mArticleActionHelper, mArticleShareHelper, "__favor__");
        registerLifeCycleMonitor(mAdapter);
        mAdapter.initPresenters(mListView);

        mListView.setRecyclerListener(mAdapter);
        mListView.setAdapter(mAdapter);
        // Pull-to-refresh is turned off, so loads come only from onResume, scrolling and the
        // follow-up refresh in onArticleQueryResult.
        mPullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullRefreshList.setGravity(Gravity.TOP);

        mPullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                if (!mIsLoading) {
                    mIsRefresh = true;
                    queryData();
                }
            }
        });
        mIsLoading = false;
        this.mLastLoginState = mAccountManager.isLogin;
        // When logged out, the login tip replaces both the list and the no-data view.
        if (!mLastLoginState) {
            mLoginTipView.setVisibility(View.VISIBLE);
            DimensUtils.setViewVisibility(mNoDataView, View.GONE);
            mPullRefreshList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        int selection = this.refreshList(-1, false);
        // Loads when idle and either nothing was loaded yet or login changed, unless returning
        // from a detail screen.
        if (!mIsLoading && (mLastLoadedTime < 0 || mLastLoginState != mAccountManager.isLogin) && mOpenedDetail != 1) {
            mLastLoadedTime = 0;
            mIsRefresh = true;
            mLastLoginState = mAccountManager.isLogin;
            queryData();
        }

        mOpenedDetail = 0;
        this.setSelectionFromTop(selection);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mNoDataView != null) {
            // The no-data view is stopped whenever the fragment stops.
            mNoDataView.stop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mAccountManager.removeAccountListener(this);
    }

    @Override
    public int getViewLayout() {
        return R.layout.favorite_history_fragment;
    }

    @Override
    public void doHandleItemClick(int position, CellRef cellRef, View view, boolean forComments, boolean directWriteComment) {
        if (mData.isEmpty()) {
            return;
        }
        FragmentActivity context = this.getActivity();
        if (context == null || cellRef == null) {
            return;
        }
        mListData.position = position;
        mListData.items = mData;
        // The list and position are saved under list type 8 before the detail screen opens with
        // request code 110.
        mAppData.setListState(mListData, 8, null);
        mOpenedDetail = 1;
        TimeFormatter.isFavored = true;
        Intent intent = new Intent();
        intent.putExtra("tag",mTag);
        intent.putExtra("list_type", 8);
        intent.putExtra("view_comments", forComments);
        intent.putExtra("show_write_comment_dialog", directWriteComment);
        startActivityForResult(ServiceProvider.getService(DetailIntentFactory.class).createDetailIntent(context,intent.getExtras()), 110);
    }

    @Override
    public void queryData() {
        // An empty list always forces a refresh; unlike favorites, no cached load is requested.
        if (mData.isEmpty()) {
            mIsRefresh = true;
            if (mFirstLoad) {
                mFirstLoad = false;
            }
        }

        // A load-more stops once the last answer reported no more items.
        if (!mIsRefresh && !mListData.hasMore) {//不需要加载
            mPullRefreshList.onRefreshComplete();
            return;
        }

        long behotTime = 0;
        // The last cell's own behotTime is the paging key; a missing or non-positive value ends
        // paging without a request.
        if (!mIsRefresh) {
            if (!mData.isEmpty()) {
                CellRef lastCellRef = mData.get(mData.size() - 1);
                behotTime = lastCellRef.behotTime;
            }
            if (behotTime <= 0) {
                mListData.hasMore = false;
                mListData.canLoadMore = false;
                return;
            }
        }
        mRequestCount ++;
        mIsLoading = true;
        this.hideNoDataView();
        if (!mData.isEmpty() && !mIsRefresh) {
            mFooter.showLoading();
        } else {
            mFooter.hide();
        }
        if (mIsRefresh) {
            mPullRefreshList.showRefreshing();
        }
        // The query carries the request id, the paging time and list type 8, and is marked as a
        // read-history query.
        ArticleQueryObj queryObj = new ArticleQueryObj(mRequestCount, behotTime, 8);
        queryObj.historyType = "read";
        FeedLoadTask loadThread = new FeedLoadTask(mContext, mPresenter,queryObj);
        loadThread.start();
    }

    @Override
    public void onArticleQueryResult(boolean hasLocalCache, ArticleQueryObj articleQueryObj) {
        if (!isViewValid() || articleQueryObj == null
                || articleQueryObj.queryId != mRequestCount) {
            return;
        }
        mFooter.hide();
        mIsLoading = false;
        // When the first argument is false the result is handled as a failure: an error message is
        // shown and a running refresh ends.
        if (!hasLocalCache) {
            String notifyStr = getString(ErrorCodeResolver.resolve(articleQueryObj.errorCode));
            showNotify(notifyStr, true);
            if (mIsRefresh) {
                mPullRefreshList.onRefreshComplete();
                mIsRefresh = false;
            }
            this.refreshList();
            if (!mData.isEmpty()) {
            }
        } else {
            // Same merge as a refresh or a load-more in the favorites list: a refresh clears
            // mData, hasMore comes only from non-local answers, and an empty page ends paging only
            // for local data.
            List<CellRef> articles = mAppData.processArticles(articleQueryObj.data);
            List<CellRef> filterArticles = null;
            boolean isFirst = false;
            boolean trigLoadMore = false;
            if (mIsRefresh) {
                mListData.lastCursor = 0;
                mData.clear();
                filterArticles = AppHelpers.newItems(mData, articles);
                isFirst = true;
                mIsRefresh = false;
                if (!articleQueryObj.tryLocal) {
                    mListData.hasMore = articleQueryObj.hasMore;
                }
                if (filterArticles.isEmpty()) {
                    mListData.canLoadMore = false;
                }
                // A successful server answer flagged useLocalCache triggers one more refresh at
                // the end, if a network is available.
                trigLoadMore = !articleQueryObj.tryLocal && articleQueryObj.useLocalCache && articleQueryObj.isSuccess;
                mAdsAppItem = articleQueryObj.tips;
                if (articleQueryObj.tips != null) {
                    showNotify(mAdsAppItem, false);
                }
                mPullRefreshList.onRefreshComplete();
            } else {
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

            // lastCursor is kept in mListData, though queryData here pages by behotTime. Here the
            // cursor steps back even when it equals bottomTime: cursor 300 with bottomTime 300
            // becomes 299.
            if (articleQueryObj.bottomTime > 0 && (mListData.lastCursor <= 0 || mListData.lastCursor > articleQueryObj.bottomTime)) {
                mListData.lastCursor = articleQueryObj.bottomTime;
            } else {
                mListData.lastCursor = Math.max(0, mListData.lastCursor -1);
            }
            this.refreshList();

            if (!mData.isEmpty()) {
                // After a refresh the list jumps to the top; there is no scroll target in this
                // list.
                if (isFirst) {
                    mListView.setSelection(0);
                }
            }

            if (trigLoadMore && NetworkUtils.isNetworkAvailable(mContext)) {
                mIsRefresh = true;
                queryData();
            }
        }
    }

    @Override
    public final void onArticleQuery(ArticleQueryObj obj) {
    }

    @Override
    public boolean getRemoveDislikedItem() {
        return false;
    }

    @Override
    public void refreshListHook() {
        // The no-data view appears only while logged in, so a logged-out empty list shows just the
        // login tip.
        if (this.mData.isEmpty()) {
            if (mAccountManager.isLogin) {
                showNoDataView();
            }
        } else {
            hideNoDataView();
        }
    }

    @Override
    public void showNoDataView() {
        // Kept hidden while the login tip is showing, whichever path asks for it.
        if (this.mLoginTipView.getVisibility() != View.VISIBLE) {
            super.showNoDataView();
        }
    }

    @Override
    public void onDeleteFavorClick(CellRef cellRef) {
        // Deleting is ignored in this list.
        return;
    }
    @Override
    public int getListType() {
        return 8;
    }

    @Override
    public String getListCategory() {
        return null;
    }

    private int mRequestCount;

    private ArticleQueryHandler mPresenter = new ArticleQueryHandler(this);
    @Override
    public String getCategoryName() {
        return "read_history";
    }

    @Override
    public int contextType() {
        return 0;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(absListView,firstVisibleItem,visibleItemCount,totalItemCount);
        if (mAdapter != null) {
            mAdapter.setScrolling(false);
        }

        if (!mIsLoading && !mData.isEmpty() && totalItemCount > 1 && totalItemCount == firstVisibleItem + visibleItemCount) {
            queryData();
        }
    }

    @Override
    public void onViewScrollChanged(int x, int y, int oldX, int oldY) {
        super.onViewScrollChanged(x,y,oldX,oldY);
        if (mAdapter != null) {
            mAdapter.setScrolling(false);
        }
    }

    @Override
    public void onAccountRefresh(boolean isLogout, int platform) {
        // Swaps the login tip and the list to match the current login state without loading; the
        // reload for a login change waits for onResume.
        if(mLoginTipView != null && mPullRefreshList != null){
            if(mAccountManager.isLogin){
                mLoginTipView.setVisibility(View.GONE);
                mPullRefreshList.setVisibility(View.VISIBLE);
            }else{
                mLoginTipView.setVisibility(View.VISIBLE);
                DimensUtils.setViewVisibility(mNoDataView, View.GONE);
                mPullRefreshList.setVisibility(View.GONE);
            }
        }
    }
}
