/*
 * Shows the push-notification history as a paged article list and opens an article's detail page
 * when an item is tapped. queryData builds a query keyed by an incrementing pageIndex and a time
 * cursor and runs it on a FeedLoadTask. The answer returns through queryPresenter to
 * onArticleQueryResult, which ignores any reply whose id is not the latest page index. The
 * firstPage flag decides whether a reply replaces the list or is appended, and onScroll requests
 * the next page when the bottom comes into view. onResume starts the first load only once, and
 * skipRefresh keeps a return from the detail page from starting it.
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

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.frameworks.base.service.ServiceProvider;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ss.android.action.ActionController;
import com.ss.android.article.base.feature.detail.presenter.NotifyViewController;
import com.ss.android.article.base.feature.detail2.DetailIntentFactory;
import com.ss.android.article.base.feature.feed.activity.ArticleListFragment;
import com.ss.android.article.base.feature.feed.presenter.ArticleQueryCallback;
import com.ss.android.article.base.feature.feed.presenter.ArticleQueryHandler;
import com.ss.android.article.base.feature.feed.presenter.ArticleQueryObj;
import com.ss.android.article.base.feature.feed.presenter.FeedLoadTask;
import com.ss.android.article.base.feature.list.FeedActionHandler;
import com.ss.android.article.base.feature.list.FeedListAdapter;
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

public final class PushHistoryFragment extends ArticleListFragment
    implements FeedActionHandler, ArticleQueryCallback
{
	/**
	 * True when the next reply should replace the list and the query should start from cursor 0;
	 * set by refreshes and resumes, cleared once a first-page reply is handled.
	 */
	protected boolean firstPage = true;
    private boolean firstLoad;
    /**
     * -1 means no load has been started; onResume sets it to 0 when it starts the first one, so
     * later resumes do not reload.
     */
    private long loadedTime = -1L;
    /**
     * Bumped before each query and sent as its id; only the reply carrying the current value is
     * applied, so an older reply arriving late is dropped.
     */
    private int pageIndex;
    private ArticleQueryHandler queryPresenter;
    /**
     * Set to 1 when an article is opened so the resume that follows does not start the initial
     * load; onResume resets it to 0 each time.
     */
    private int skipRefresh;
    private String tag;
    
    public PushHistoryFragment()
    {
    	firstLoad = true;
        queryPresenter = new ArticleQueryHandler(this);
    }

    @Override
    public final void onEvent(String eventName){
    	EventLogger.logEvent(getActivity(), "push_history", eventName);
    }

    @Override
    public final void onEvent(String eventName, ItemKey itemKey){
    	// Item events are logged only for a positive group id; item id and aggregation type travel
    	// as extra JSON, and a JSON failure still logs the event with whatever was added.
    	if(itemKey!=null && itemKey.groupId >0L){
    		JSONObject extra = new JSONObject();
    		try{
    			extra.put("item_id", itemKey.itemId);
    			extra.put("aggr_type", itemKey.aggrType);
    		}catch(JSONException e){
    		}
    		EventLogger.logEvent(getActivity(), "push_history", eventName, itemKey.groupId, 0L, extra);
    	}
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.loadedTime = -1L;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState){
        return super.onCreateView(layoutInflater, container, savedInstanceState);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if(args != null){
        	tag = args.getString("tag");
        }
        // A missing or empty tag argument falls back to "news"; the tag is forwarded to the detail
        // page on click.
        if(AppHelpers.isEmpty(this.tag)){
        	tag="news";
        }
        mArticleActionHelper = new ActionController(mContext);
        mDetailHelper = new NotifyViewController(getActivity(), ItemType.ARTICLE, queryPresenter, 
        		mArticleActionHelper, "xiangping");
        mArticleShareHelper = new ArticleShareHelper(this.getActivity(), mArticleActionHelper,
        		mDetailHelper, 201);
        // Sharing and the list adapter both use the "__favor__" category, and the adapter gets
        // list type 9, matching getListType.
        mArticleShareHelper.category = "__favor__";
        this.mAdapter = new FeedListAdapter(getActivity(), this, this.mNetworkMonitor, 
        		this.mRootView, this, 9, this.mDiggAnimationView, this.mArticleActionHelper, 
        		this.mArticleShareHelper, "__favor__");
        registerLifeCycleMonitor(this.mAdapter);
        mAdapter.initPresenters(mListView);
        mListView.setRecyclerListener(mAdapter);
        mListView.setAdapter(mAdapter);
        // Pull-to-refresh is disabled here; the listener still ignores a refresh while a load runs
        // and otherwise restarts from the first page.
        mPullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullRefreshList.setGravity(Gravity.TOP);
        PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>()
        {
          @Override
          public final void onRefresh(PullToRefreshBase<ListView> refreshView)
          {
            if (!PushHistoryFragment.this.mIsLoading)
            {
              PushHistoryFragment.this.firstPage = true;
              PushHistoryFragment.this.queryData();
            }
          }
        };
        this.mPullRefreshList.setOnRefreshListener(refreshListener);
        this.mIsLoading = false;
    }

    @Override
    public final void onDestroyView(){
        super.onDestroyView();
    }

    @Override
    public final void onResume(){
        super.onResume();
        // refreshList returns the position to restore, which is applied with setSelectionFromTop
        // after any load is started.
        int i = refreshList(-1, false);
        // Loads only when idle, never loaded before, and not returning from an article this
        // fragment opened.
        if ((!this.mIsLoading) && (this.loadedTime < 0L) && (this.skipRefresh != 1)){
          this.loadedTime = 0L;
          this.firstPage = true;
          queryData();
        }
        this.skipRefresh = 0;
        setSelectionFromTop(i);
    }

    @Override
    public final void onStop(){
        super.onStop();
        if (this.mNoDataView != null)
            this.mNoDataView.stop();
    }

    @Override
    public final int getViewLayout(){
        return R.layout.favorite_history_fragment;
    }

    @Override
    public final void doHandleItemClick(int position, CellRef cellRef, View view, boolean viewComments, boolean showWriteComment){
    	// Nothing opens while the list is empty, or when the activity is gone or the cell is null.
    	if (mData.isEmpty()) {
            return;
        }
        FragmentActivity activity = getActivity();
        if ((activity == null) || (cellRef == null))
            return;
        // The clicked position and the whole list are stored in app data under list type 9 so the
        // detail page can reach the same items.
        this.mListData.position = position;
        this.mListData.items = this.mData;
        mAppData.putListData(this.mListData, 9, null);
        this.skipRefresh = 1;
        TimeFormatter.isFavored = true;
        Intent intent = new Intent();
        intent.putExtra("tag", this.tag);
        intent.putExtra("list_type", 9);
        intent.putExtra("view_comments", viewComments);
        intent.putExtra("show_write_comment_dialog", showWriteComment);
        Intent detailIntent = ServiceProvider.getService(DetailIntentFactory.class).createDetailIntent(activity, intent.getExtras());
        // The detail intent comes from the DetailIntentFactory service, built from these extras;
        // request code 110 marks this launch.
        startActivityForResult(detailIntent, 110);
    }

    @Override
    public final boolean getRemoveDislikedItem(){
        return false;
    }

    @Override
    public final void refreshListHook(){
        // Shows the empty-state view whenever the list is empty after a refresh.
        if (this.mData.isEmpty())
        	showNoDataView();
        else
            hideNoDataView();
    }

    @Override
    public final int getListType(){
        return 9;
    }

    @Override
    public final String getCategoryName(){
        return "push_history";
    }

    @Override
    public final String getListCategory(){
        return null;
    }

    @Override
    public final void queryData(){
        // An empty list always restarts from the first page, whatever firstPage said.
        if (mData.isEmpty()){
          this.firstPage = true;
          if (this.firstLoad){
            this.firstLoad = false;
          }
        }
        // A paging request when nothing more is left only ends any refresh animation and loads
        // nothing.
        if ((!this.firstPage) && (!this.mListData.hasMore)){
            this.mPullRefreshList.onRefreshComplete();
            return;
        }
        long cursor = 0L;
        // Paging uses the last item's behotTime as cursor: a last item at 1700 asks for the page
        // after 1700, while a cursor of 0 or less marks the list exhausted and returns without
        // loading.
        if (!this.firstPage){
          long noCursor;
          if (mData.isEmpty()){
            noCursor = 0L;
            cursor = noCursor;
          } else {
            cursor = this.mData.get(-1 + this.mData.size()).behotTime;
          }
          if (cursor <= 0L){
            this.mListData.hasMore = false;
            this.mListData.canLoadMore = false;
            return;
          }
        }
        // The new page index becomes this query's id; mIsLoading blocks scroll- and pull-triggered
        // queries until the reply arrives.
        this.pageIndex = (1 + this.pageIndex);
        this.mIsLoading = true;
        hideNoDataView();
        // The footer spinner shows only while appending; a first page shows the pull-to-refresh
        // header instead.
        if ((this.mData.isEmpty()) || (this.firstPage)){
            this.mFooter.hide();
        }else{
        	this.mFooter.showLoading();
        }
        if (this.firstPage){
        	this.mPullRefreshList.showRefreshing();
        }
        ArticleQueryObj query = new ArticleQueryObj(this.pageIndex, cursor, 9);
        // List type 9 with history type "push" selects push history from the loader.
        query.historyType = "push";
        new FeedLoadTask(this.mContext, this.queryPresenter, query).start();
    }

    @Override
    public final void onArticleQuery(ArticleQueryObj queryObj){
    }

    @Override
    public final void onArticleQueryResult(boolean success, ArticleQueryObj queryObj){
        // Replies that arrive after the view is gone, or for a superseded page index (reply 2 when
        // pageIndex is already 3), are ignored.
        if (!this.isViewValid() || (queryObj == null) || (queryObj.queryId != this.pageIndex)){
            return;
        }
        this.mFooter.hide();
        this.mIsLoading = false;
        boolean prefetchFeeds = false;
        boolean forceMixList = false;
        if (!success){
        	// A failed reply shows the error text resolved from its error code; a first-page
        	// failure ends the refresh and switches to append mode.
        	int errorStringRes = ErrorCodeResolver.getErrorStringRes(queryObj.errorCode);
        	String text = getString(errorStringRes);
        	showNotify(text, true);
            if (this.firstPage){
                this.mPullRefreshList.onRefreshComplete();
                this.firstPage = false;
            }
            this.refreshList();
            if (this.mData.isEmpty());
        }
        else{
        	List<CellRef> responseList = this.mAppData.filterCellRefs(queryObj.data);
            List<CellRef> dataList;
            // A first-page reply clears the list and resets lastBehotTime to 0 before the new
            // items are taken in.
            if (this.firstPage){
                this.mListData.lastBehotTime = 0L;
                this.mData.clear();
                dataList = AppHelpers.newItems(this.mData, responseList);
                this.firstPage = false;
                // hasMore is taken from the reply only when it did not come from local data, both
                // here and when appending.
                if(!queryObj.tryLocal){
                	this.mListData.hasMore = queryObj.hasMore;
                }
                if(dataList.isEmpty()){
                	this.mListData.canLoadMore = false;
                }
                // A non-local successful reply that used the local cache triggers one more
                // first-page query below when the network is up.
                forceMixList = !queryObj.tryLocal && queryObj.useLocalCache && queryObj.isSuccess;
                this.mAdsAppItem = queryObj.tips;
                if (queryObj.tips != null){
                	showNotify(this.mAdsAppItem , false);
                }
                this.mPullRefreshList.onRefreshComplete();
                prefetchFeeds = true;
            }else{
            	if (!queryObj.tryLocal){
            		this.mListData.hasMore = queryObj.hasMore;
            	}
            	dataList = AppHelpers.newItems(this.mData, responseList);
            	// When appending, any new item re-enables loading more; an empty local reply
            	// disables it, and an empty network reply leaves it as it was.
            	if (!dataList.isEmpty()){
            		this.mListData.canLoadMore = true;
            	}else{
            		if (queryObj.tryLocal){
            			this.mListData.canLoadMore = false;
                	}
            	}
            }
            
            if (!dataList.isEmpty()){
            	this.mData.addAll(dataList);
            }
            // lastBehotTime keeps the smallest positive bottomTime seen: with 500 stored, a
            // bottomTime of 400 replaces it, while a bottomTime of 0 or 600 lowers it by one to
            // 499, never below 0.
            if (queryObj.bottomTime > 0L && (this.mListData.lastBehotTime <= 0L || this.mListData.lastBehotTime > queryObj.bottomTime)){
            	this.mListData.lastBehotTime = queryObj.bottomTime;
            }else{
            	this.mListData.lastBehotTime = Math.max(0L, -1L + this.mListData.lastBehotTime);
            }
            this.refreshList();
            // Only a first-page reply scrolls back to the top.
            if (!this.mData.isEmpty() && prefetchFeeds){
              this.mListView.setSelection(0);
            }
            if ((forceMixList) && (NetworkUtils.isNetworkAvailable(this.mContext))){
            	this.firstPage = true;
                queryData();
            }
        }
    }

	@Override
	public final int contextType() {
		return 0;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (this.mAdapter != null)
		      this.mAdapter.setScrolling(false);
		    if (this.mIsLoading) {
		      return;
		    }
		    // Reaching the bottom loads the next page: with first visible 5, 5 visible and 10
		    // total, 5 + 5 equals 10 and queryData runs; a one-item list or a load in progress
		    // never triggers it.
		    if ((!this.mData.isEmpty()) && (totalItemCount > 1) && (totalItemCount == firstVisibleItem + visibleItemCount))
		      queryData();
	}


	@Override
	public final void onViewScrollChanged(int x, int y, int oldx, int oldy) {
		super.onViewScrollChanged(x, y, oldx, oldy);
		if (mAdapter != null) {
		      this.mAdapter.setScrolling(false);
		    }
	}

	@Override
	public final void onDeleteFavorClick(CellRef cellRef)
	{
	}
}
