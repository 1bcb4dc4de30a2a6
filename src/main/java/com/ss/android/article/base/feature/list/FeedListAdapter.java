/*
 * Feeds a ListView from a list of CellRef items by handing each row to FeedPresenter objects.
 * These are built reflectively from a static set of registered classes, all given one shared
 * ListConfig, and sorted by sort order. The first presenter that returns a view or a positive view
 * type owns the row. setItems swaps the contents of the items list that the config shares, tells
 * presenters, then redraws. Lifecycle calls fan out to presenters and flip the active flag, which
 * gates canSendAction and the impression session taken lazily from ActionCache.
 */
package com.ss.android.article.base.feature.list;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.action.ActionConfig;
import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.relation.RelationHelper;
import com.ss.android.account.model.PlatformUser;
import com.ss.android.account.model.SpipeUser;
import com.ss.android.action.ActionController;
import com.ss.android.action.impression.ActionBaseFragment;
import com.ss.android.action.impression.ActionCache;
import com.ss.android.action.impression.ActionSession;
import com.ss.android.action.impression.FeedActionSession;
import com.ss.android.action.session.ActionListAdapter;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.feed.FeedItemProvider;
import com.ss.android.article.base.feature.feed.FeedListListener;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.article.base.feature.share.ArticleShareHelper;
import com.ss.android.article.base.ui.DiggAnimationView;
import com.ss.android.article.base.utils.EnterParamsBuilder;
import com.ss.android.common.app.LifeCycleAware;
import com.ss.android.common.app.LifeCycleMonitor2;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.feed.R;
import com.ss.android.profiler.DbProfiler;
import com.ss.android.image.loader.LoadImagePolicy;
import com.ss.android.messagebus.EventBus;
import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.newmedia.widget.PopupToast;
import com.ss.android.ui.adapter.ItemSink;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FeedListAdapter extends ActionListAdapter implements
        AbsListView.RecyclerListener, WeakHandler.MessageCallback, FeedListListener, LifeCycleMonitor2,
		ItemSink<CellRef> {

	/**
	 * Static, so registrations from every adapter accumulate in one set; duplicates collapse and
	 * iteration order is undefined, which is why initPresenters sorts the result.
	 */
	@SuppressWarnings("ConstantConditions")
	private static Set<Class<?>> presenterClasses = new HashSet<Class<?>>();
	/**
	 * Used as the session group key instead of the category when the category is "news_local" and
	 * this is non-empty.
	 */
	public String localId;
	/**
	 * The same list object is stored in ListConfig.items, so presenters read whatever contents
	 * setItems writes.
	 */
	public final List<CellRef> items;
	public final NetworkMonitor networkMonitor;
	/**
	 * Kept in ascending getSortOrder order; that order decides which presenter claims a row in
	 * getView and getItemViewType.
	 */
	public List<FeedPresenter> presenters = new ArrayList<FeedPresenter>();
	/**
	 * Placeholder returned when no presenter builds a row; it is replaced whenever it is already
	 * attached, since a View can have only one parent.
	 */
	private View emptyView;
	private View rootView;
	private int refer;
	/**
	 * Delivers messages to handleMsg, and is also the handler PreDrawListener posts its visibility
	 * event through.
	 */
	private WeakHandler trackingHelper;
	public long concernId;
	public AtomicBoolean pending = new AtomicBoolean(false);
	public boolean stopped;
	public int preloadCountMax;
	public int preloadCountNormal;
	public int preloadCountMin;
	public AppData app;

	private ListConfig presenterConfig;
	private LifeCycleAware viewValidator;
	/**
	 * One animator per row view; onMovedToScrapHeap cancels the entry for a view leaving the
	 * screen.
	 */
	public Map<View, Animator> animators;
	private FeedActionHandler page;
	/**
	 * Stays true until getView attaches the pre-draw listener, so the "__all__" feed attaches it
	 * only once per adapter.
	 */
	private boolean firstDraw;
	public String category;

	public FeedListAdapter(Context context, FeedActionHandler page,
			NetworkMonitor networkMonitor, View rootView,
			LifeCycleAware viewValidator, int type,
			DiggAnimationView dialogHelper, ActionController actionManager,
			ArticleShareHelper menuController, String category,
			int refer) {
		super(context);
		Calendar.getInstance();
		animators = new ConcurrentHashMap<View, Animator>();
		firstDraw = true;
		app = AppData.getInstance();
        AccountManager2.getInstance();
		this.rootView = rootView;
		this.viewValidator = viewValidator;
		this.trackingHelper = new WeakHandler(this);
		this.page = page;
		this.category = category;
		this.networkMonitor = networkMonitor;
		this.items = new ArrayList<CellRef>();
		Resources res = this.context.getResources();
        int commentMode = app.commentMode;
		ErrorCodeResolver.init();
		this.refer = refer;
		// Preload counts are read before presenters exist; onResume reads them again.
		loadSettings();
        registerPresenterClass(com.ss.android.article.base.feature.feed.presenter.FeedListAdapter.class);
        // The second presenter class is looked up by name and is optional: when it is absent the
        // trace is printed and construction goes on with the rest.
        try {
            registerPresenterClass(
                    Class.forName("com.ss.android.wenda.cell.WendaFeedAdapter"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
		// Every presenter receives this same config object in init, so they share its items list
		// and extras map.
		ListConfig config = new ListConfig();
		config.context = this.context;
		config.actionHandler = this.page;
		config.type = type;
		config.categoryName = category;
		config.commonUtil = this.networkMonitor;
		config.dialogHelper = dialogHelper;
		config.actionManager = actionManager;
		config.menuController = menuController;
		config.adapterHelper = new PopupToast(this.context);
		config.items = items;
		presenterConfig = config;
		initPresenters(presenterConfig);
	}

	public FeedListAdapter(Context context, FeedActionHandler page,
			NetworkMonitor networkMonitor, View rootView,
			LifeCycleAware viewValidator, int type,
			DiggAnimationView dialogHelper, ActionController actionManager,
			ArticleShareHelper menuController, String category) {
		// Defaults refer to 1, which getActionSession treats as the category-keyed branch.
		this(context, page, networkMonitor, rootView, viewValidator,
				type, dialogHelper, actionManager, menuController,category, 1);
	}

	/**
	 * Builds one presenter per registered class through its no-argument constructor; a class whose
	 * instantiation throws InstantiationException or IllegalAccessException is skipped with a
	 * printed trace, and each class must implement FeedPresenter for the cast to pass.
	 */
	private void initPresenters(ListConfig config) {
		Iterator<Class<?>> iterator = presenterClasses.iterator();
		while (iterator.hasNext()) {
			Class<?> clz = iterator.next();
			try {
				FeedPresenter presenter = (FeedPresenter) clz.newInstance();
				presenter.init(config);
				presenters.add(presenter);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		// Sorting after creation fixes lookup order whatever the set's order was; e.g. sort orders
		// 5 and 2 put the order-2 presenter first.
		Collections.sort(presenters, new ItemOrderComparator((byte) 0));
	}

	/** The list the adapter fills, which the session's impressions and the visible rows are read from. */
	public final void initPresenters(ListView listView) {
		// Held weakly so the adapter does not keep the ListView alive; getView replaces it with
		// whatever ListView it is called for.
		listViewRef = new WeakReference<ListView>(listView);
	}

	/**
	 * Null is ignored and a class registered twice is stored once.
	 */
	@SuppressWarnings("SameParameterValue")
    private static void registerPresenterClass(Class<?> clz) {
		if (clz != null) {
			presenterClasses.add(clz);
		}
	}

    @Override
	public final void handleMsg(Message msg) {
		// Messages that arrive with no validator, or after the view is no longer valid, are
		// dropped without a redraw.
		if ((viewValidator != null) && (viewValidator.isViewValid())) {
			int what = msg.what;
			if ((msg.obj instanceof SpipeUser)) {
				SpipeUser usr = (SpipeUser) msg.obj;
                // With what 1005 the user's isFollowing flag chooses follow or unfollow on the
                // app-wide RelationHelper, which is created on first use; any other what takes the
                // failure path.
                if (what == 1005) {
                    AbstractAppData appData = AbstractAppData.getInstance();
                    Context context = this.context;
                    if (appData.accountState == null) {
                        String followingUrl = AccountManager2
                                .followingUrl;
                        appData.accountState = new RelationHelper(context);
                    }
                    RelationHelper adapter = appData.accountState;
                    if (usr.isFollowing()) {
                        adapter.follow(usr);
                    } else {
                        adapter.unfollow(usr);
                    }

                    for (Object listener : appData.followListeners) {
                    }
                } else {
                    // arg1 105 also clears the account session; the failure toast is shown only
                    // when there is a root view.
                    if (msg.arg1 == 105) {
                        AccountManager2.getInstance().clearSession(true);
                    }
                    if (rootView != null) {
                        presenterConfig.adapterHelper.showText(this.context.getString(R.string.social_toast_fail_action));
                    }

                }
				notifyDataSetChanged();
			} else if ((msg.obj instanceof PlatformUser)) {
                // For a platform user, any what other than 1005 shows the invite-failure toast.
                if ((what != 1005) && (rootView != null)) {
                    presenterConfig.adapterHelper.showText(this.context.getString(R.string.social_toast_fail_invite));
                }
				notifyDataSetChanged();
			} else if ((msg.obj instanceof CellRef)) {
				CellRef cell = (CellRef) msg.obj;
				// Only a special cell with extra data and what 10 reaches the row scan, and only
				// while ActionConfig is enabled.
				if ((cell.isSpecialCell()) && (what == 10)
						&& (cell.cellExtra != null)) {
                    //noinspection ConstantConditions
                    if (!ActionConfig.isEnabled()) {
						return;
					}
					ListView listView;
					listView = getListView();
					if ((listView == null) || (cell == null))
						return;
					// Walks the attached child rows only, finding each row's cell through a
					// FeedItemProvider tag.
					for (int i = 0; i < listView.getChildCount(); i++) {
						View childView = listView.getChildAt(i);
						if (childView != null) {
							Object holder = childView.getTag();
							if (holder instanceof FeedItemProvider) {
								CellRef fetchedCell = ((FeedItemProvider) holder)
										.getItem();
								if ((fetchedCell != null)
										&& (fetchedCell.isSpecialCell())
										&& (fetchedCell.cellExtra != null)
                                        && ActionConfig.isEnabled()) {
                                    @SuppressWarnings("ConstantConditions")
                                    long extraId = 0;
                                    if (extraId == 0) {
										break;
									}
								}
							}

						}
					}
				}
			}
		}
	}

    /**
     * Set the data of items.
     *
     * @param newItems The data of items. It replaces the current items of
     *                 the FeedListAdapter.
     */
    @Override
	public final void setItems(List<CellRef> newItems) {
		// Cleared before adding, so a null newItems leaves the list empty when addAll throws;
		// presenters are told before notifyDataSetChanged so their state is current when rows
		// rebuild.
		items.clear();
		items.addAll(newItems);
		for (int i = 0; i < presenters.size(); i++) {
			presenters.get(i).onDataChanged();
		}
		notifyDataSetChanged();
    }

    @Override
	public final View getView(int position, View convertView, ViewGroup parentView) {
		// The image policy is recomputed for every row, so a network change applies to the next
		// row bound.
		updateImageLoadPolicy();
		View convertedView = null;
		if (parentView instanceof ListView) {
			listViewRef = new WeakReference<ListView>((ListView) parentView);
		}

		int size = getCount();
		// Presenters are asked in sort order; the first non-null view wins and is tagged with its
		// presenter so onMovedToScrapHeap can hand the view back to it.
		for (int i = 0; i < presenters.size(); i++) {
			convertedView = presenters.get(i).getView(position, convertView, parentView);
			if (convertedView != null) {
				convertedView.setTag(R.id.tag_presenter, presenters.get(i));
				convertView = convertedView;
				break;
			}
		}
		View view;
		if (null == convertedView) {
            if (null == emptyView || emptyView.getParent() != null) {
                emptyView = new View(context);
			}
			view = emptyView;
        } else {
			view = convertView;
		}

		if (null != view) {
			Object holder = view.getTag();
			// A row whose tag is an ActionBaseFragment starts an impression only when
			// canSendAction passes, that is while active and on the primary page; resetSession
			// runs first and dirty is cleared after.
			if (holder instanceof ActionBaseFragment){
				ActionBaseFragment fragment = ((ActionBaseFragment) holder);
				if (canSendAction()) {
					super.resetSession();
					if ((actionSession != null) && (fragment != null)) {
						actionSession.startImpression(fragment);
						dirty = false;
					}
				}
			}
		}
		// In the "__all__" category the first view produced gets a one-shot pre-draw listener that
		// reports the feed as shown; later calls return at once.
		if ("__all__".equals(category)) {
			if (!firstDraw) {
				return view;
			}
			firstDraw = false;
            PreDrawListener drawListener = new PreDrawListener(view, this.category, trackingHelper, context);
            view.getViewTreeObserver().addOnPreDrawListener(drawListener);
		}
		return view;
    }

	@Override
	public final void notifyDataSetChanged() {
		int commentMode = app.commentMode;
		super.notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	/**
	 * Out-of-range positions give null. A cell of type 9 is swapped for the CellRef stored under
	 * "extra_taobao_ref" in the config extras when one is present; getFeedItem skips that swap.
	 */
	public final Object getItemAt(int position) {
		if ((position < 0) || (position >= items.size()))
			return null;
		CellRef cellRef = items.get(position);
		if (cellRef.cellType == 9 && presenterConfig.extras.get("extra_taobao_ref") != null) {
			cellRef = ((CellRef) presenterConfig.extras
					.get("extra_taobao_ref"));
		}
		return cellRef;
	}

	public final Object getFeedItem(int position) {
		if ((position < 0) || (position >= items.size()))
			return null;
		return items.get(position);
	}

	@Override
	public final Object getItem(int position) {
		// Unlike getItemAt and getFeedItem there is no bounds check, so an out-of-range position
		// throws from List.get.
		return this.items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The position is the id, so a cell that setItems moves gets a new id.
		return position;
	}

	public final void setScrolling(boolean yes) {
		for (int i = 0; i < presenters.size(); i++) {
			presenters.get(i).setScrollingState(yes);
		}
	}

	public final void setActive(boolean active) {
		if (active) {
			startSession();
		} else {
			stopSession();
		}
		for (int i = 0; i < presenters.size(); i++) {
			presenters.get(i).onVisibilityChanged(active);
		}
	}

	@Override
	public final int getViewTypeCount() {
		// The total over all presenters; e.g. presenters with 3 and 2 types give 5.
		int cnt = 0;
		for (int i = 0; i < presenters.size(); i++) {
			cnt += presenters.get(i).getViewTypeCount();
		}
		return cnt;
	}

	@Override
	public final int getItemViewType(int position) {
		// An empty list answers 0 without indexing.
		if (AppHelpers.isEmpty((Collection) items)) {
			return 0;
		}
		CellRef cellRef = items.get(position);
		int type = 0;
		// Stops at the first positive type; if none is positive the last presenter's value is
		// returned, e.g. results 0 then 4 give 4, and 0 then 0 give 0.
		for (int i = 0; i < presenters.size(); i++) {
			type = presenters.get(i).getItemViewTypeFor(cellRef);
			boolean found = type > 0;
			if (found) {
				break;
			}
		}
		return type;
	}

    @Deprecated
	public final void setItemsLegacy(List<CellRef> cellRefs) {
		// Does the same as setItems.
		items.clear();
		items.addAll(cellRefs);
		for (int i = 0; i < presenters.size(); i++) {
			presenters.get(i).onDataChanged();
		}
		notifyDataSetChanged();
	}

	private void loadSettings() {
		// Called from the constructor and from onResume, so new preload counts in AppData take
		// effect on the next resume.
		preloadCountMax = app.preloadCountMax;
		preloadCountNormal = app.preloadCountNormal;
		preloadCountMin = app.preloadCountMin;
	}

	@Override
	public final void onMovedToScrapHeap(View convertView) {
		super.onMovedToScrapHeap(convertView);
		// Cancels any animator registered for this view, then lets the presenter that built it in
		// getView release it; a view with no presenter tag is passed over.
		Animator animator = animators.get(convertView);
		if (null != animator) {
            animator.cancel();
        }
		FeedPresenter feedPresenter = (FeedPresenter) convertView.getTag(R.id.tag_presenter);
		if (null != feedPresenter) {
			feedPresenter.onRecycle(convertView);
		}
	}

	public final void setVisibleState(boolean visible) {
		for (int i = 0; i < presenters.size(); i++) {
			// The visible flag is forwarded as each presenter's idle flag, then rows are redrawn.
			presenters.get(i).setIdle(visible);
		}
		notifyDataSetChanged();
	}

	@Override
	public final void onResume() {
		// Presenters resume first, then preload counts reload, active turns on so sessions may
		// start, and the image policy refreshes. The session start is posted to rootView only when
		// there are items, so rootView must be non-null then.
		for (int i = 0; i < presenters.size(); i++) {
			presenters.get(i).onResume();
		}
		loadSettings();
		active = true;
		updateImageLoadPolicy();
		if (!items.isEmpty()) {
			rootView.post(new ShownCheckTask(this));
		}

		refreshVisibleChildren();
	}

	@Override
	public final void onPause() {
		for (int i = 0; i < presenters.size(); i++) {
			presenters.get(i).onPause();
		}
		// The session stops before active is cleared; from here on canSendAction returns false.
		stopSession();
		active = false;
		refreshVisibleChildren();
	}

	@Override
	public final void onStart() {
		for (int i = 0; i < presenters.size(); i++) {
			presenters.get(i).onStart();
        }
    }

	@Override
	public final void onDestroy() {
		for (int i = 0; i < presenters.size(); i++) {
			presenters.get(i).onDestroy();
		}
		// Marks the adapter finished once presenters are destroyed.
		this.stopped = true;
		refreshVisibleChildren();
	}

	private void updateImageLoadPolicy() {
		// Without a network monitor the presenters keep their current policy.
		if (null == networkMonitor) {
			return;
		}
		NetworkUtils.NetworkType networkType = networkMonitor.networkType;
        int flowMode = app.flowMode;
		boolean isLoadImage4G = app.getAbSettings().isLoadImage4G()
				&& (networkType == NetworkUtils.NetworkType.MOBILE_4G);
		LoadImagePolicy policy = LoadImagePolicy.ALWAYS;
		// Images are cut only on a connection that is neither NONE nor WIFI while flow mode is 2,
		// and then the policy is NEVER unless 4G loading is on and the network is MOBILE_4G. E.g.
		// mode 2 on MOBILE_3G gives NEVER, on WIFI ALWAYS, and with no network it stays ALWAYS.
		if ((networkType != NetworkUtils.NetworkType.NONE)
				&& (networkType != NetworkUtils.NetworkType.WIFI)
                && (flowMode == 2)) {// 2：省流量
            if (isLoadImage4G) {
                policy = LoadImagePolicy.ALWAYS;
            } else {
                policy = LoadImagePolicy.NEVER;
            }
		}
		for (int i = 0; i < presenters.size(); i++) {
			presenters.get(i).setLoadImagePolicy(policy);
		}
	}

	@Override
	public final boolean canSendAction(int requestType, ActionBaseFragment fragment) {
		// requestType and fragment do not affect the answer.
		if (!this.active)
			return false;
		return canSendAction();
	}
	 @Override
	 public final  boolean canSendAction(){
		 // True only while active, and then only if there is no page or the page is primary.
		 if (this.active) {
		 if (this.page != null) {
		 return page.isPrimaryPage();
		 }
		 return true;
		 } else
		 return false;
	 }
    @Override
	public final ActionSession getActionSession() {
		// Built once; after actionSession is set it is returned as is, so later changes to
		// concernId, localId or category do not reach it.
		if (actionSession == null) {

			int contextType = refer;

			String groupKey = null;
			EnterParamsBuilder paramsBuilder = new EnterParamsBuilder();
			paramsBuilder.put("refer",refer );
			// With refer 1 the group key is the category, or localId for "news_local", and a
			// positive concernId is added as a parameter; any other refer keys by concernId as a
			// string, e.g. concernId 0 gives "0", with the category as a parameter.
			if (contextType == 1) {
				if (this.concernId > 0) {
					paramsBuilder.put("concern_id",
							String.valueOf(concernId));
				}
				if ("news_local".equals(category) && !AppHelpers.isEmpty(localId)) {
					groupKey = localId;
				} else {
					groupKey = category;
				}
			} else {
				if (!AppHelpers.isEmpty(category)) {
					paramsBuilder.put("category_id",
							category);
				}
				groupKey = String.valueOf(concernId);
			}
			String enterParmas = paramsBuilder.params.toString();

			ActionCache cache = ActionCache.getInstance();
			ActionSession session;
			// An empty group key yields no session.
			if (AppHelpers.isEmpty(groupKey)) {
				session = null;
			} else {
				if (cache.sessions == null) {
					cache.sessions = new HashMap<>();
				}
				// Sessions are shared app-wide under "1_" plus the group key, e.g. category "news"
				// maps to "1_news"; a group ActionCache does not support gets the default session,
				// which is not stored under the key.
				String key = "1_" + groupKey;
				session = (FeedActionSession) cache.sessions.get(key);
				if (session == null) {
					if (!ActionCache.isSupported(1, groupKey)) {
						session = cache.getDefaultSession();
					} else {
						session = new FeedActionSession(1, groupKey, enterParmas, cache);
						((HashMap) cache.sessions).put(key, session);
					}
				}
			}
			actionSession = session;
		}
		return actionSession;
	}

	public final void setConcernId(long id) {
		// Affects the session only if called before getActionSession first builds it.
		this.concernId = id;
		if ((this.presenters != null) && (this.presenters.size() != 0)
				&& (presenterConfig != null)) {
			Iterator<FeedPresenter> iterator = presenters.iterator();
			while (iterator.hasNext()) {
				FeedPresenter feedPresenter = iterator.next();
			}
		}
	}

	private void refreshVisibleChildren() {
		ListView listView = getListView();
		if (listView == null) {
			return;
		}
		// getChildAt returns null past the attached children, so the loop up to getCount skips
		// those indices.
		for (int i = 0; i < listView.getCount(); i++) {
			View child = listView.getChildAt(i);
			if (child == null) {
				continue;
			}
			child.getTag();
		}
	}

	public final void setItemClickListener(View.OnClickListener clickListener) {
		// All presenters are created in the constructor, so the listener reaches each one.
		for (int i = 0; i < presenters.size(); i++) {
			presenters.get(i).setOnItemClickListener(clickListener);
		}

	}

	/**
	 * Posted on the EventBus with true once the "__all__" feed's first row is about to draw.
	 */
	public static final class VisibilityEvent {
		public final boolean visible;

		public VisibilityEvent(boolean visible) {
			this.visible = visible;
		}
	}

	/**
	 * Posted from onResume; holds the adapter weakly so a pending post does not keep it alive, and
	 * starts the session only if the adapter is still active and its list is shown or no longer
	 * known.
	 */
	static final class ShownCheckTask implements Runnable {
		private final WeakReference<FeedListAdapter> adapterRef;

		public ShownCheckTask(FeedListAdapter adapter) {
			this.adapterRef = new WeakReference<FeedListAdapter>(adapter);
		}

		@Override
		public final void run() {
			FeedListAdapter adapter = this.adapterRef.get();
			if (adapter == null) {
				return;
			}

			ListView listView = adapter.getListView();
			if (!adapter.active) {
				return;
			}

			if ((listView == null) || (listView.isShown())) {
				adapter.startSession();
			}
		}
	}

	/**
	 * One-shot listener on the first "__all__" row, holding the view and context weakly.
	 */
	static final class PreDrawListener implements
			ViewTreeObserver.OnPreDrawListener {
		private final WeakReference<View> viewRef;
		private final String categoryName;
		private final WeakHandler tracker;
		private final WeakReference<Context> contextRef;

		PreDrawListener(View view, String category, WeakHandler tracker,
				Context context) {
			this.viewRef = new WeakReference<View>(view);
			this.categoryName = category;
			this.tracker = tracker;
			this.contextRef = new WeakReference<Context>(context);
		}

		@Override
		public final boolean onPreDraw() {
			Context context = contextRef.get();
			View view = viewRef.get();
			// If the context, view or tracker is gone, it detaches itself when it still can and
			// lets drawing go on.
			if ((context == null) || (view == null) || (tracker == null)) {
				if (view != null) {
					view.getViewTreeObserver().removeOnPreDrawListener(this);
				}
				return true;
			}
			// For any other category it stays attached and does nothing each frame; getView
			// attaches it only for "__all__".
			if ("__all__".equals(categoryName)) {
                DbProfiler profiler = DbProfiler.instance;
                DbProfiler.start();
				com.bytedance.ttstat.StatReporter.onFeedShown(context, AppData.getInstance()
						.isLocalTestEnv());
			} else {
				return true;
			}
			// It detaches before posting, so the feed is reported shown once, and the
			// VisibilityEvent goes through the handler instead of running inside the draw pass.
			view.getViewTreeObserver().removeOnPreDrawListener(this);
			tracker.post(new Runnable() {
				@Override
				public void run() {
					EventBus.post(new VisibilityEvent(true));
				}
			});
			// Always true, so the frame is drawn.
			return true;
		}
	}
}
