/*
 * Shows one message or notification list in a pull-to-refresh list, backed by a
 * MessageUpdateLoader that UpdateManager supplies according to the "update_type" and
 * "sub_msg_type" arguments. The fragment registers as a loader listener and keeps its own snapshot
 * of the loader's items; syncItems re-copies that snapshot, and the adapter sees changes only
 * then. The first request is made when the page becomes visible: setUserVisibleHint loads at once
 * if the fragment is active, or defers to onResume through pendingLoad. Load callbacks update the
 * pull indicator, footer, empty text and a header hint or ad tip that hides itself after a delay.
 * Item taps in onAction open the item's link or a post detail page. On destroy the fragment
 * unregisters and may trim the loader's list.
 */
package com.ss.android.article.base.feature.message;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.model.SpipeCore;
import com.ss.android.ad.click.AdClickHandler;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.base.feature.update.user.PostWrapper;
import com.ss.android.article.base.feature.update.activity.UpdateDetailActivity;
import com.ss.android.article.base.feature.update.detail.UpdateListManager;
import com.ss.android.article.base.feature.update.detail.UpdateManager;
import com.ss.android.article.base.ui.NotifyViewController;
import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.app.LifeCycleMonitor2;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.messagebus.EventBus;
import com.ss.android.newmedia.util.AdUrlHandler;
import com.ss.android.newmedia.widget.LoadingStateHelper;

import java.util.ArrayList;
import java.util.List;

public final class UpdateMessageFragment extends BaseFragment implements MessageListAdapter.ActionListener,
		UpdateListManager.Listener{
	
	private AccountManager2 accountManager;
	private ListView listView;
	protected PullToRefreshListView pullRefreshListView;
	private TextView emptyView;
	protected TextView notifyView;
	TextView recommendView;
	AdClickHandler recommendAd;
	NotifyViewController headerView;
	
	/**
	 * Assigned in onCreateView, which uses the context set in onCreate, so every other callback
	 * relies on that order.
	 */
	private MessageUpdateLoader model;
	/**
	 * The list the adapter holds; it is replaced only by syncItems, so loader changes stay
	 * invisible until the next sync.
	 */
	private List<PostWrapper<MessageItem>> items = new ArrayList<>();
	private Context context;
	/** 是否是从我的消息页过来 */
	private boolean fromMine = false;
	private MessageListAdapter adapter;
	private FooterHolder footerHolder;
	private View rootView;
	/**
	 * Mirrors AppData.isGuardPassed() between resumes; onViewCreated resets it to false.
	 */
	private boolean cachedSetting = false;
	/**
	 * Once true, ensureDataLoaded never requests again for this fragment instance.
	 */
	private boolean dataRequested = false;
	/**
	 * Set when the page becomes visible before the fragment is active; onResume consumes it and
	 * loads then.
	 */
	private boolean pendingLoad = false;
	/**
	 * Time of the last finished load; loadMoreIfNeeded waits 1500 ms after it before loading more
	 * on its own.
	 */
	private long lastLoadTime = 0;
	private int updateType;
	private String subMsgType;
	
	/**
	 * showHint posts this with a 1500 ms delay, and the scroll listener runs it at once.
	 */
	protected Runnable hideNotifyRunnable = new Runnable() {
        @Override
        public final void run() {
            hideNotifyHint();
        }
    };
    /**
     * Posted by showRecommendTip with the ad's display duration, and run at once when the list
     * scrolls.
     */
    Runnable hideRecommendRunnable = new Runnable() {
        @Override
        public final void run() {
            if (!isViewValid() || recommendView == null) {
                return;
            } else {
                headerView.dismissViewAboveNotify(recommendView);
            }
        }
    };
	
	@Override
	public final View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// update_type 4 uses the message layout; any other value, including missing arguments,
		// uses the notification layout.
		View view = inflater.inflate(getArguments() != null && getArguments().getInt("update_type") == 4
                ? R.layout.update_msg_fragment : R.layout.update_notification_fragment, container,
                false);
		rootView = view;
		notifyView = (TextView) view.findViewById(R.id.notify_view);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
		pullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listview);
		listView = pullRefreshListView.getRefreshableView();
		// The footer is inflated with the list as parent only for layout parameters, then added as
		// a footer that cannot be selected.
		View layout = inflater.inflate(R.layout.list_footer, listView, false);
		layout.findViewById(R.id.ss_text);
		layout.findViewById(R.id.ss_more);
		View content = layout.findViewById(R.id.ss_footer_content);
		footerHolder = new FooterHolder(content);
		listView.addFooterView(layout, null, false);
		headerView = new NotifyViewController(view.getContext());
		// The header and footer are added here, before onViewCreated calls setAdapter, since older
		// ListView versions reject them afterwards.
		listView.addHeaderView(headerView.getNotifyView());
		
        Bundle args = getArguments();
        if (args != null) {
            fromMine = args.getBoolean("from_mine");
            args.getLong("user_id");
            updateType = args.getInt("update_type");
            subMsgType = args.getString("sub_msg_type");
        }
        
        // Type 4 gets a loader for the given sub type; any other type shares the all-message
        // loader.
        if (updateType == 4) {
        	model = UpdateManager.getMessageManager(context, subMsgType);
        } else {
        	model = UpdateManager.getAllMessageManager(context);
        }
        // Makes the loader send from_home=1 with each request when the page was opened from the
        // user's own message page.
        model.fromHome = fromMine;

		return view;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accountManager = AccountManager2.getInstance();
		AppData.getInstance3();
		context = getActivity();
	}
	
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The first sync must not notify because the adapter does not exist yet.
		items.clear();
		 syncItems(false, -1);
		 adapter = new MessageListAdapter(context, items, updateType, this);
		 // The adapter is hooked into view recycling and the fragment lifecycle only if it
		 // implements those interfaces.
		 if (adapter instanceof AbsListView.RecyclerListener) {
                listView.setRecyclerListener((AbsListView.RecyclerListener) adapter);
         }
		 
		 if (adapter instanceof LifeCycleMonitor2) {
       		registerLifeCycleMonitor((LifeCycleMonitor2) adapter);
         }

		listView.setAdapter(adapter);
		 
		pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public final void onRefresh(PullToRefreshBase<ListView> refreshView) {
				reportEvent("pull_refresh");
                refreshData();
			}
		});
		pullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public final void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
	                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
	                    break;
	                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
	                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
	                	if (notifyView != null && notifyView.getVisibility() == View.VISIBLE) {
	                		hideNotifyRunnable.run();
	                	}
	                    if (recommendView != null && recommendView.getVisibility() == View.VISIBLE)
	                    {
	                        hideRecommendRunnable.run();
	                    }
	                    break;
	            }
				
			}
			
			@Override
			public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Fires on each scroll callback while the last row is visible; loadMoreIfNeeded
				// ignores calls made during a load.
				if (totalItemCount > 1 && totalItemCount == firstVisibleItem + visibleItemCount) {
					loadMoreIfNeeded();
                }
			}
		});
		pullRefreshListView.setOnViewScrollListener(new com.handmark.pulltorefresh.library.OnViewScrollListener() { // 头图下拉刷新
            @Override
            public final void onViewScrollChanged(int l, int t, int oldl, int oldt) {
                if (headerView != null) {
                    headerView.onPullRefreshScroll(pullRefreshListView, t, oldt);
                }
            }
        });
		
		// Syncs again now that the adapter exists, notifying it and selecting position 0.
		syncItems(true, 0);
		updateLoadingState();
		
		// The listener is registered only after the adapter is set, since the callbacks sync into
		// it.
		model.listeners.add(this);
		
		cachedSetting = false;
		
		recommendView = (TextView) rootView.findViewById(R.id.notify_recommand_view);
        // Tries to open the ad's app first and falls back to openOrDownload; the tip is hidden
        // when the app opens or openOrDownload returns false, and the click is logged in both
        // cases.
        recommendView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                final FragmentActivity activity = getActivity();
                if (activity == null || recommendAd == null)
                {
                    return;
                }
                if(AdUrlHandler.tryOpenApp(activity, recommendAd.openUrl, recommendAd.appPackageName))
                {
                    recommendView.setVisibility(View.GONE);
                }
                else if(!recommendAd.openOrDownload(activity))
                {
                    recommendView.setVisibility(View.GONE);
                }
                EventLogger.onEvent(activity, "notify", "tips_click",recommendAd.adId, 0);
            }
        });
        
        if (updateType == 4) {
        	emptyView.setText(getResources().getString(R.string.update_msg_empty));
        } else {
        	emptyView.setText(getResources().getString(R.string.update_notification_empty));
        }
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		// Carries out a load that setUserVisibleHint deferred because the fragment was not yet
		// active.
		if (pendingLoad) {
            pendingLoad = false;
            ensureDataLoaded();
        }
		// When the guard state has changed, only the cached flag flips to match; when it has not,
		// the adapter is just refreshed.
		if (cachedSetting != AppData.isGuardPassed()) {
            cachedSetting = !cachedSetting;
        } else if (adapter != null) {
            // 如果设置还没有更改,只是做简单的更新
            adapter.notifyDataSetChanged();
        }
	}
	
	/**
	 * 检查本地缓存是是否已加载，未加载过到进行加载
	 */
	private void ensureDataLoaded() {
		// When the loader is idle, a user is logged in and the network is up, a refresh load
		// starts before refreshData; refreshData then handles the no-network, logged-out and
		// already-loading cases with a hint.
		if (!dataRequested) {
			// fragment激活时检查我关注的头条是否需要更新
            MessageUpdateLoader updateModel = model;
            if (!updateModel.loading && updateModel.userManager.isLogin && NetworkUtils.isNetworkAvailable(updateModel.context)) {
            	updateModel.startLoad(true, 2);
            }
            refreshData();
		}
		dataRequested = true;
	}
	
	@Override
    public final void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            // When the page becomes visible before it is active, the load waits for onResume.
            if (isActive())
            {
                // 界面可见并已经显示后加载数据
                ensureDataLoaded();
            } else
            {
                pendingLoad = true;
            }
        }
    }
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		if (model != null) {
			//更新当前的本地缓存数据
            MessageUpdateLoader l = model;
            l.listeners.remove(this);
            // 只保留前50条
            if (l.listeners.isEmpty() && !l.loading && l.items.size() > 50) {
                List<PostWrapper> topItems = new ArrayList<PostWrapper>();
                topItems.addAll(l.items.subList(0, 50));
                l.items.clear();
                l.items.addAll(topItems);
                l.minCursor = ((PostWrapper) l.items.get(49)).cursor;
                l.endReached = true;
            }
		}
		if (headerView != null) {
			// Stops the header animations so they do not keep running after the fragment is gone.
			headerView.cancelAnimations();
		}
	}
	
	@Override
	public final void onDataReset() {
		// After a loader reset, the empty text is updated; if the fragment is shown and logged in,
		// the account id is passed as userId2 and a load-more check runs.
		if (isViewValid()) {
            updateEmptyView(model.loading);
        }
		if (isViewValid()) {
            if (!isHidden() && accountManager.isLogin) {
                // fragment激活时检查我关注的头条是否需要更新
            	model.userId2 = accountManager.userId;
            	model.checkLoadMore();
            }
        }
	}
	
	 @Override
    public final void onLoadStart() {
        if (isViewValid()) {
            updateLoadingState();
        }
    }
	 
	 @Override
	 public final void onLoadFinished(boolean append, int newCount, int totalUpdates,
			AdClickHandler ad) {
		if (isViewValid()) {
	            
	            // Captured before syncing so that a list that was empty before this load shows no
	            // count hint.
	            final boolean oldEmpty = items.isEmpty();
	            // Only appended results are copied into the adapter list here.
	            if (append) {
	            	syncItems(true, -1);
	            }

	            lastLoadTime = System.currentTimeMillis();
				if (newCount > 0) { // server error
	                String errorHint = getString(R.string.ss_error_unknown);
	                showHint(errorHint);
	            } else {
	                // With updates, the list scrolls to the top and shows the ad tip or, if the
	                // list had entries before, a count hint, e.g. 3 updates formats the pattern
	                // string with 3; a refresh with none shows the ad tip or the rest hint; other
	                // results show only an ad tip.
	                if (totalUpdates > 0) {
	                	listView.setSelection(0);

                        if (ad != null) {
                        	showRecommendTip(ad);
                        } else if (!oldEmpty) {
                        	showHint(String.format(getString(R.string.ss_pattern_update), totalUpdates));
                        }
	                } else if (totalUpdates == 0 && !append) {
                        if (ad != null) {
                        	showRecommendTip(ad);
                        } else if (!oldEmpty) {
                        	showHint(getString(R.string.ss_have_a_rest));
                        }
	                } else if (ad != null) {
	                    showRecommendTip(ad);
	                }
	              
	                
	                // Clears the unread tip for this page's tab when the host is the message tab
	                // activity and not destroyed: notifications use tab 2, "comment" uses tab 0
	                // and any other sub type tab 1.
	                if (context != null && context instanceof MessageTabActvity ) {
	                	if (!((MessageTabActvity)context).isDestroyed()) {
		                    int tabIndex = 0;
		                    if (updateType == 5) {
		                        tabIndex = 2;
		                    } else if ("comment".equals(subMsgType)) {
		                        tabIndex = 0;
		                    } else {
		                        tabIndex = 1;
		                    }
		                    EventBus.post(new MessageTabActvity.ClearTipEvent(tabIndex));
	                	}
	                }
	            }
	            
	            updateLoadingState();
	        }
	 }
	 
	 /**
	  * Returns true on every path; when the ad has no display text, the ad is stored but nothing
	  * is shown.
	  */
	 private boolean showRecommendTip(AdClickHandler ad)
	    {
	        if (isViewValid()) {
	        	recommendAd = ad;
	            FragmentActivity activity = getActivity();
	            if (activity == null || recommendAd == null || AppHelpers.isEmpty(recommendAd.displayInfo)) {
	                return true;
	            } else {
	                String info = recommendAd.displayInfo;
	                long duration = recommendAd.displayDuration;
	                
	                recommendView.setText(info);
	                if(notifyView != null) {
	                    notifyView.setVisibility(View.GONE);
	                    notifyView.removeCallbacks(hideNotifyRunnable);
	                }
	                recommendView.removeCallbacks(hideRecommendRunnable);
	                // displayDuration is in seconds, e.g. 5 posts the hide 5000 ms later; any
	                // earlier pending hide is removed first.
	                recommendView.postDelayed(hideRecommendRunnable, duration * 1000);
	                headerView.scaleInView(recommendView);
	                
	                // 统计Tip显示
	                EventLogger.onEvent(activity, "notify", "tips_show", recommendAd.adId, 0);
	                
	                // 上报URL
	                AdUrlHandler.sendTrackUrls(recommendAd.trackUrls, getActivity());
	                
	                return true;
	            }
	        } else {
	            return true;
	        }
	    }
	 
	 /**
	  * Replaces the snapshot with a copy of the loader's items; the selection is applied only when
	  * notifying and only within 0 to the adapter count, so -1 skips it.
	  */
	 private void syncItems(final boolean notify, final int setSelection) {
		 items.clear();
			List<PostWrapper<MessageItem>> updateItems = items;
			MessageUpdateLoader updateModel = model;
			List<PostWrapper<MessageItem>> newItems = updateModel.items;
			List<PostWrapper<MessageItem>> copy = new ArrayList<PostWrapper<MessageItem>>(newItems);
			updateItems.addAll(copy);
			
			if (notify) {
			    adapter.notifyDataSetChanged();
			    if (setSelection >= 0 && setSelection <= adapter.getCount()) {
			    	listView.setSelection(setSelection);
			    }
			}
	 }
	 
	 /**
	  * A running refresh shows the pull indicator and hides the footer; a running load-more shows
	  * the footer spinner; when idle the pull indicator completes and the footer hides.
	  */
	 private void updateLoadingState() {
	        boolean loading = model.loading;
	        if (loading) {
	            if (model.refreshing) {
	                if (pullRefreshListView != null) {
	                    pullRefreshListView.showRefreshing();
	                }
	                footerHolder.hide();
	            } else {
	                footerHolder.showLoading();
	            }
	        } else {
	            if (pullRefreshListView != null) {
	                pullRefreshListView.onRefreshComplete();
	            }
	            footerHolder.hide();
	        }
	        updateEmptyView(loading);
	    }
	 
	 /**
	  * The empty text shows only when no load is running and the snapshot is empty.
	  */
	 private void updateEmptyView(boolean loading) {
	        if (isViewValid()) {
	            if (loading) {
	                emptyView.setVisibility(View.GONE);
	            } else {
	                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
	            }
	        }
	    }
	 
	 protected final void loadMoreIfNeeded() {
	        if (!model.loading)
	        {
	            // Each outcome sets the footer once: hidden where "more" does not show (hidden and shown
	            // again, it asked each layout for another).
	            boolean endReached = model.endReached;
	            if (endReached)
	            {
	                // Within 1500 ms of the last load only the "more" footer shows; after that,
	                // Wi-Fi loads more at once, other networks show "more", and with no network or
	                // no activity the footer hides.
	                boolean needsMore = (System.currentTimeMillis() - this.lastLoadTime) > 1500;
	                if (needsMore)
	                {
	                    FragmentActivity activity = getActivity();
	                    if (activity == null) {
	                        footerHolder.hide();
	                    } else if (NetworkUtils.isWifi(activity))
	                    {
	                        footerHolder.hide();
	                        loadMore();
	                    } else if (NetworkUtils.isNetworkAvailable(activity))
	                    {
	                        footerHolder.showMore();
	                    } else {
	                        footerHolder.hide();
	                    }
	                } else {
	                    footerHolder.showMore();
	                }
	            } else {
	                footerHolder.hide();
	            }
	        }
	    }
	 
	 /**
	  * Exactly one outcome happens: a loading hint when a load is running, a no-connection hint
	  * when offline, a refresh load when logged in, or a not-logged-in hint otherwise; each hint
	  * case also ends the pull indicator.
	  */
	 protected final void refreshData() {
	        if (!isViewValid()) {
	            return;
	        }
	        if (model.loading) { // 已经处于正在加载状态
	            if (pullRefreshListView != null) {
	                pullRefreshListView.onRefreshComplete();
	            }
	            String loadingHint = getString(R.string.ss_hint_loading);
	            showHint(loadingHint);
	        } else if (!NetworkUtils.isNetworkAvailable(getActivity())) {
	            if (pullRefreshListView != null) {
	                pullRefreshListView.onRefreshComplete();
	            }
	            String noConnection = getString(R.string.ss_error_no_connections);
	            showHint(noConnection);
	        } else if (accountManager.isLogin) {
	        	model.startLoad(true, 2);
	            
	        } else {
	            if (pullRefreshListView != null) {
	                pullRefreshListView.onRefreshComplete();
	            }
	            String error_hint = getString(R.string.ss_hint_not_login);
	            showHint(error_hint);
	        }
	    }
	 
	 /**
	  * A new hint hides any ad tip, cancels the earlier hide of the hint and hides itself 1500 ms
	  * later.
	  */
	 private void showHint(String hint) {
	        if (!isViewValid() || notifyView == null || hint == null) {
	            return;
	        } else {
	            if (recommendView != null) {
	                recommendView.setVisibility(View.GONE);
	                recommendView.removeCallbacks(hideRecommendRunnable);
	            }
	            notifyView.removeCallbacks(hideNotifyRunnable);
	            notifyView.setText(hint);
	            notifyView.postDelayed(hideNotifyRunnable, 1500);
	            headerView.scaleInView(notifyView);
	        }
	    }
	 
	 final void hideNotifyHint() {
	        if (!isViewValid() || notifyView == null) {
	            return;
	        }
	        headerView.dismissViewAboveNotify(notifyView);
	    }
	 
	 /**
	  * The footer's retry action loads the next page.
	  */
	 final class FooterHolder extends LoadingStateHelper {

	        public FooterHolder(View layout) {
	            super(layout);
	        }

	        @Override
	        public final void onRetry() {
	            loadMore();
	        }

	    }
	 
	 /**
	  * Does nothing when logged out; an empty loader list starts a refresh load, otherwise a
	  * load-more.
	  */
	 protected final void loadMore() {
        if (!accountManager.isLogin) {
        	return;
        }
        if (updateType == 4) {
        	reportEvent("more_message");
        } else if (updateType == 5) {
        	reportEvent("more_notify");
        }
        MessageUpdateLoader updateModel = model;
        if (updateModel.items.isEmpty()) {
        	updateModel.startLoad(true, 2);
        } else {
        	updateModel.startLoad(false, 2);
        }
    }
	 
	 /**
	  * Logs under "message" for type 4 and "notification" for type 5; other types log nothing.
	  */
	 protected final void reportEvent(String tag) {
        Context context = getActivity();
        if (updateType == 4) {
        	EventLogger.onEvent(context, "message", tag);
        } else if (updateType == 5) {
        	EventLogger.onEvent(context, "notification", tag);
        }
    }
	 
	 @Override
	 public final void onAction(int viewId, int type, MessageItem extra) {
	        if (extra == null) {
	            return;
	        }
	        // Order of choice: the article area with an extra link opens that link, then any item
	        // link opens, and only without a link does the type decide navigation.
	        if (viewId == R.id.article_layout && !AppHelpers.isEmpty(extra.extraOpenUrl)) {
	        	AdUrlHandler.openUrl(context, extra.extraOpenUrl);
	        } else if (!AppHelpers.isEmpty(extra.openUrl)) {
	            AdUrlHandler.openUrl(context, extra.openUrl);
	        } else if (type == 4) { 
	            // 跳转到评论帖子, 不管是收件箱动态还是评论里的评论都调到帖子详情页面
	            if (viewId == R.id.msg_item_layout || viewId == R.id.article_layout || viewId == R.id.message_name) {
	                if (extra.target != null)
	                {
	                	// With a forum id, a thread-detail link in the app's own scheme opens with
	                	// tid set to it, and comment-range types add the commenter and comment id
	                	// and open the comment dialog; without one, the post detail page opens
	                	// with the user as JSON, or null when there is no user or serialization
	                	// fails.
	                	if (extra.forumId > 0) {
	                		String scheme = "snssdk" + SpipeCore.getAppId();
		                    String url = scheme + "://thread_detail/";
	                		UrlBuilder us = new UrlBuilder(url);
	                		us.addParam("tid", extra.forumId);
	                        if (MessageItem.RANGE_COMMENT.first <= extra.type && MessageItem.RANGE_COMMENT.second >= extra.type) {
	                            us.addParam("user_id", extra.user.userId);
	                            us.addParam("screen_name", extra.user.screenName);
	                            us.addParam("dongtai_comment_id", extra.dongtaiCommentId);
	                            us.addParam("show_comment_dialog", 1);
	                            us.addParam("refer", "click_message");
	                        }
	                		
	                		AdsAppActivity.openUrl(context, us.build(), null);
	                	} else {
	                		String usInfo = null;
	                        if (extra.user != null) {
	                            try {
	                                usInfo = extra.user.toJson().toString();
	                            } catch (Exception e) { }
	                        }
	                        UpdateDetailActivity.startDetail(context, extra.dongtaiId,
	                        		extra.createTime, extra.dongtaiCommentId, usInfo);
	                	}
	                	
	                    // Types 111..120 log click_digg, except 115, which logs click_digg_reply;
	                    // types 101..110 log click_comment; other types log nothing.
	                    if (MessageItem.RANGE_DIGG.first <= extra.type && MessageItem.RANGE_DIGG.second >= extra.type) { // 赞了评论
	                        if (extra.type == 115) {
	                        	reportEvent("click_digg_reply");
	                        } else {
	                        	reportEvent("click_digg");
	                        }
	                    } else if (MessageItem.RANGE_COMMENT.first <= extra.type && MessageItem.RANGE_COMMENT.second >= extra.type) { // 评论了话题
	                    	reportEvent("click_comment");
	                    }
	                }
	            }
	        } else if (type == 5) { 
	            if (extra.target != null) {
	            	 if (extra.type == 3) {
	            	 } else if (extra.type == 43) {
	            	 } else if (extra.type == 72) {
	            	 } else if (extra.type == 5) {
	            	 }
	            }
	        }
	    }
	
}
