/*
 * Shows the feed refresh history by reusing ReadHistoryFragment's list screen with its own query
 * handler and page counter. Each resume calls queryData, which asks the "__all__" category for
 * items after the last item's behotTime and tags the query with a new pageIndex.
 * onArticleQueryResult appends only the reply carrying the latest index. The login prompt stays
 * hidden and the list visible whatever the account state.
 */
package com.ss.android.article.base.feature.favorite;

import android.os.Bundle;
import android.view.View;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.feature.feed.presenter.ArticleQueryHandler;
import com.ss.android.article.base.feature.feed.presenter.ArticleQueryObj;
import com.ss.android.article.base.feature.feed.presenter.FeedLoadTask;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.feed.R;
import com.ss.android.model.ItemKey;

import java.util.List;

public final class RefreshHistoryFragment extends ReadHistoryFragment
{
    /**
     * Incremented by every queryData call and used as the query id, so only the most recent reply
     * is applied.
     */
    private int pageIndex ;
    private ArticleQueryHandler queryPresenter;

    public RefreshHistoryFragment(){
    	pageIndex = 0;
        queryPresenter=new ArticleQueryHandler(this);
    }


    @Override
    public final void onArticleQueryResult(boolean success, ArticleQueryObj queryObj){
        // Stale replies, replies after the view is gone, and failed replies change nothing.
        if ((!isViewValid()) || (queryObj == null) || (queryObj.queryId != this.pageIndex)){
          return;
        }
        if (success){
        List<CellRef> responseList = mAppData.filterCellRefs(queryObj.data);
        List<CellRef> dataList = AppHelpers.newItems(mData,responseList);
        mListData.hasMore = queryObj.hasMore;
        // Items are only appended, never cleared; an empty batch turns off loading more.
        if (dataList.isEmpty()){
        	mListData.canLoadMore = false;
        }
        mData.addAll(dataList);
        refreshList();
        }	
    }
    
    @Override
    public final void onAccountRefresh(boolean loggedIn, int flags){
    	// The null checks let this run before the views exist; any login change keeps the list
    	// shown.
    	if(mLoginTipView!=null && mPullRefreshList!=null){
    		mLoginTipView.setVisibility(View.GONE);
        	mPullRefreshList.setVisibility(View.VISIBLE);
    	}    	
    }

    @Override
    public final void onResume(){
        super.onResume();
        // Every resume requests the page after the current last item, so the list grows from where
        // it stopped.
        queryData();
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        this.mFooter.hide();
        // The footer and refresh header start hidden, since loading is driven from onResume.
        this.mPullRefreshList.setRefreshing(false);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Set after the parent's setup so these visibilities are the ones left in place.
        this.mLoginTipView.setVisibility(View.GONE);
        this.mPullRefreshList.setVisibility(View.VISIBLE);
    }


	@Override
	public final void onEvent(String eventName){
		
	}

	@Override
	public final void onEvent(String eventName, ItemKey itemKey){

	}

	@Override
	public final int getViewLayout(){
	    return R.layout.favorite_history_fragment;
	}

	@Override
	public final void refreshListHook(){
	    if (this.mData.isEmpty()){
	    	showNoDataView();
	    }else{
	    	hideNoDataView();
	    }
	}

	@Override
	public final int getListType(){
	    // Distinct from push history's list type 9.
	    return 10;
	}

	@Override
	public final String getListCategory(){
	    return null;
	}

	@Override
	public final void queryData(){
        this.pageIndex = (1 + this.pageIndex);
	    long lastCursor=0;
	    // An empty list queries from cursor 0; otherwise the query starts from the last item's
	    // behotTime.
	    if(!mData.isEmpty()){
	    	lastCursor = mData.get(mData.size()-1).behotTime;
	    }
        ArticleQueryObj query = new ArticleQueryObj(this.pageIndex, "__all__",lastCursor,"","");
        new FeedLoadTask(getContext(), this.queryPresenter, query).start();	
        
	}

	@Override
	public final void onDeleteFavorClick(CellRef data) {	
	}



}
