package com.ss.android.article.base.feature.subscribe.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.DimensUtils;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.main.MainPageHost;
import com.ss.android.article.base.feature.main.PrimaryPage;
import com.ss.android.article.base.feature.pgc.PgcActivity;
import com.ss.android.article.base.feature.subscribe.event.EnforceLoginSuccessEvent;
import com.ss.android.article.base.feature.subscribe.model.AvatarOptions;
import com.ss.android.article.common.share.entry.EntryItem;
import com.ss.android.article.base.feature.subscribe.model.SubscribeEntry;
import com.ss.android.article.base.feature.subscribe.model.SubscribeEvent;
import com.ss.android.article.base.feature.subscribe.sync.SubscribeManager;
import com.ss.android.article.base.ui.TagView;
import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.app.LifeCycleMonitor2;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.theme.NightModeHelper;
import com.ss.android.image.ImageLoader;
import com.ss.android.image.ImageManager;
import com.ss.android.messagebus.EventBus;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.newmedia.widget.DateFormatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Subscribed-source list page shown as one of the main host's primary pages. It renders the
 * entries held by SubscribeManager and reloads them through pull-to-refresh, tab refresh or
 * becoming the primary page.
 */
public final class SubscribeFragment extends BaseFragment implements PrimaryPage, SubscribeManager.SubscribeListener {
    private View rootView;

    private boolean needsRefreshOnResume = false;

    PullToRefreshListView refreshListView;
    ListView listView;

    EntryListAdapter adapter;
    private Context context;

    /**
     * Scratch buffer used only to copy entries out of SubscribeManager. It is cleared after every
     * use, so it never holds the list the adapter shows.
     */
    private List<SubscribeEntry> pendingEntries = new ArrayList<SubscribeEntry>();

    private View emptyView;

    SubscribeManager subscribeManager;

    private View headerView;

    private TextView subscribeButton;
    private TextView hintAboveText;
    private TextView hintBelowText;
    private TextView headerText;
    private ViewGroup subscribeBtnLayout;
    private ImageView emptyImageView;

    private AppData appConfig;
    private boolean nightMode;

    private boolean isFollowMode = false;
    private Map<String, String> pageParams = new HashMap<String, String>();

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                                   final ViewGroup container,
                                   final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.entry_subscribe_fragment,
                container,
                false);
        emptyView = inflater.inflate(R.layout.subscribe_list_empty_view,
                container,
                false);
        rootView = view;
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.listview);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        listView = refreshListView.getRefreshableView();
        // The empty view is shown only while the adapter has no rows, so both the "subscribe"
        // prompt and its button live in it.
        listView.setEmptyView(emptyView);
        headerView = inflater.inflate(R.layout.subscribe_header, listView, false);
        appConfig = AppData.getInstance3();
        nightMode = false;
        // Follow wording is used only when lazy loading is enabled too. Otherwise the subscribe
        // strings are used regardless of this flag.
        isFollowMode = AppHelpers.subscribeFollowMode() == 2;

        subscribeButton = (TextView) emptyView.findViewById(R.id.subscribe_btn);
        hintAboveText = (TextView) emptyView.findViewById(R.id.subscribe_hint_above_text);
        hintBelowText = (TextView) emptyView.findViewById(R.id.subscribe_hint_below_text);
        emptyImageView = (ImageView)emptyView.findViewById((R.id.subscribe_imageview));
        subscribeBtnLayout = (ViewGroup)emptyView.findViewById(R.id.subscribe_btn_layout);
        headerText = (TextView) headerView.findViewById(R.id.subscribe_header);

        if (appConfig.isLazyLoadEnabled()) {
            headerText.setText(isFollowMode ? R.string.add_more_pgc_follow : R.string.add_more_pgc_subscribe);
            subscribeButton.setText(isFollowMode ? R.string.add_pgc_follow : R.string.add_pgc_subscribe);
        } else {
            headerText.setText(R.string.add_more_pgc_subscribe);
            subscribeButton.setText(R.string.add_pgc_subscribe);
        }

        return view;
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        EventBus.register(this);

        // The header has to be added before setAdapter, and it is selectable. Clicks on it are
        // routed to the add-more action in the item listener below.
        listView.addHeaderView(headerView, null, true);

        adapter = new EntryListAdapter(context);
        listView.setAdapter(adapter);
        registerLifeCycleMonitor(adapter);

        subscribeManager = SubscribeManager.getInstance();
        subscribeManager.addListener(this);

        final SubscribeFragment fragment = this;

        addMoreClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fragment.trackEvent("add_more");
                
                Activity activity = getActivity();
                if (activity != null) {
                    activity.startActivity(new Intent(activity,
                            EntryGroupListActivity.class));
                }
            }
        };

        subscribeBtnLayout.setOnClickListener(addMoreClickListener);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(final PullToRefreshBase<ListView> paramPullToRefreshBase) {
                // refreshByPull returns false when there is no activity or no network. The refresh
                // indicator is then finished at once so it does not spin forever.
                if (!fragment.refreshByPull()) {
                    fragment.refreshListView.onRefreshComplete();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                FragmentActivity activity = fragment.getActivity();

                // List positions count header rows first, so a tap on any header acts like the
                // add-more button.
                if (position < listView.getHeaderViewsCount()) {
                    addMoreClickListener.onClick(view);
                    return;
                }
                // Turns the list position into an adapter index. For example, with one header,
                // list position 3 becomes entry 2.
                position -= listView.getHeaderViewsCount();
                if (position < 0) {
                    position = 0;
                }

                if (activity == null || null == adapter || position >= adapter.getCount()) {
                	return;
                }
                SubscribeEntry entry = adapter.getEntry(position);
                if (entry == null) {
                    return;
                }

                // The event label is chosen before the badge is cleared, so it records whether a
                // badge was showing at tap time.
                boolean tip = (entry.isNew || entry.intValue > 0);
                String label = tip ? "click_pgc_tip" : "click_pgc";
                fragment.trackEvent(label, entry.id);
                
                // The badge and new flag are cleared and persisted before the row is rebound, so
                // the visible row and stored state agree.
                entry.intValue = 0;
                entry.isNew = false;
                SubscribeManager.persist();
                subscribeManager.appendClickAction(entry);

                // Only the tapped row is rebound rather than notifying the whole adapter. The tag
                // is checked because recycled or header views may carry none.
                EntryListAdapter.ViewHolder holder =
                        (view != null && view.getTag() instanceof EntryListAdapter.ViewHolder)?
                                (EntryListAdapter.ViewHolder)view.getTag() : null;
                if (holder != null) {
                    EntryListAdapter.bindBadge(holder);
                }
                PgcActivity.startProfileDefault(activity, entry.entryItem.mId, "channel_subscription_subscribed");
                EventLogger.onEvent(activity, "pgc_profile", "click___pgc__", entry.entryItem.mId, 0);

            }

        });

        // Cached entries are shown at once. A load starts here only when nothing is cached, the
        // host allows auto-load and the store has not reached its end.
        subscribeManager.copySubscribeList(pendingEntries);
        if (pendingEntries.isEmpty()) {
            if (canAutoLoad() && !subscribeManager.store.loaded) {
                subscribeManager.refreshSubscribeList();
            }
        } else {
            adapter.setEntries(pendingEntries);
            adapter.notifyDataSetChanged();
        }
        pendingEntries.clear();

        if (context instanceof MainPageHost) {
            ((MainPageHost) context).selectPage(this);
        }
        // A pull refresh is attempted on every creation, cached or not. refreshByPull itself skips
        // the load while one is already running.
        if (null != subscribeManager) {
            refreshByPull();
          }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (isViewValid()) {
            // Theme resources are reapplied only when the theme changed since the last resume.
            // nightMode starts false, so a first resume in dark theme always applies them.
            boolean isBlackModeTheme = AppData.isBlackModeTheme();
            if (nightMode != isBlackModeTheme) {
                nightMode = isBlackModeTheme;
                Resources resources = getResources();
                headerText.setTextColor(resources.getColor
                        (AppHelpers.themedRes(R.color.subscribe_head_text_color)));
                
                subscribeButton.setTextColor(resources.getColor
                        (AppHelpers.themedRes(R.color.subscribe_text_color)));
                DimensUtils.setBackgroundRes((RelativeLayout) headerView.findViewById(
                        R.id.subscribe_layout),
                        AppHelpers.themedRes(R.drawable.bg_subscribe_fragment_list_header));
                DimensUtils.setBackgroundRes(subscribeBtnLayout,
                        AppHelpers.themedRes(R.drawable.bg_subscribe_fragment_list_header));
                
                hintAboveText.setTextColor(resources.getColor
                        (AppHelpers.themedRes(R.color.subscribe_empty_view_hint_text_color)));
                hintBelowText.setTextColor(resources.getColor
                (AppHelpers.themedRes(R.color.subscribe_empty_view_hint_text_color)));
                emptyImageView.setImageResource(AppHelpers.themedRes(R.drawable.not_article_loading));
                
                rootView.setBackgroundResource(AppHelpers.themedRes(R.color.activity_bg_color));
                emptyView.setBackgroundResource(AppHelpers.themedRes(R.color.ssxinmian4));
                
                // refresh view
                refreshListView.getLoadingLayoutProxy().setTextColor
                        (resources.getColor(AppHelpers.themedRes(R.color.ssxinzi3)));
                refreshListView.getLoadingLayoutProxy().setLoadingDrawable
                        (resources.getDrawable(AppHelpers.themedRes(R.drawable.default_ptr_flip)));
                refreshListView.getLoadingLayoutProxy().setProgressDrawable
                        (resources.getDrawable(AppHelpers.themedRes(R.drawable.ptr_progress)));
                refreshListView.getLoadingLayoutProxy().setTheme(isBlackModeTheme);
                
                // Rows restyle themselves in getView by comparing their own lastNightMode, so a
                // redraw is enough here.
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        // Set when the page became primary before its view existed. The deferred refresh runs on
        // the first resume after that.
        if (needsRefreshOnResume) {
            needsRefreshOnResume = false;
            if (canAutoLoad()) {
                refreshIfPending();
            }
        }
        com.ss.android.common.bus.EventBus.post(
                AbstractAppData.typeEnablePostStateChanged,
                0,
                "",
                0L,
                "");
    }

    @Override
    public final void onDestroy() {
        // Listeners are removed before super.onDestroy so no subscribe callback reaches a fragment
        // that is being torn down.
        SubscribeManager.getInstance().removeListener(this);
        super.onDestroy();
        EventBus.unregister(this);
    }

    @Override
    public final void onSubscribeEvent(SubscribeEvent event) {
        if (isViewValid()) {
            // Type 1 rebuilds the list from the manager when status is 0. For any status, it
            // finishes the refresh indicator once loading has stopped. Type 5 only finishes the
            // indicator. Other types are ignored.
            if (event.type == 1) {
                if (event.errorCode == 0) {
                    pendingEntries.clear();
                    subscribeManager.copySubscribeList(pendingEntries);
                    adapter.setEntries(pendingEntries);
                    pendingEntries.clear();
                    adapter.notifyDataSetChanged();
                    // A groupId of 1 scrolls back to the top after reloading.
                    if (event.extra == 1L) {
                        listView.setSelection(0);
                    }
                }
                if (!subscribeManager.store.loading && refreshListView.isRefreshing()) {
                    refreshListView.onRefreshComplete();
                }
                notifyHostVisible();
            } else if (event.type == 5) {
                if (!subscribeManager.store.loading && refreshListView.isRefreshing()) {
                    refreshListView.onRefreshComplete();
                }
                notifyHostVisible();
            }
        }
    }

    private void notifyHostVisible() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainPageHost) {
            ((MainPageHost) activity).removePage(this);
        }
    }

    /**
     * The host may veto the automatic load through addPage. notifyHostVisible later calls
     * removePage. Without a MainPageHost, loading is always allowed.
     */
    private boolean canAutoLoad() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainPageHost) {
            return ((MainPageHost) activity).addPage(this);
        }
        return true;
    }

    /**
     * Returns true whenever an activity and network exist, even if a load is already running. In
     * that case no new load starts and the indicator stays until the running load reports back.
     */
    final boolean refreshByPull() {
        boolean work = false;
        FragmentActivity activity = getActivity();
        if (activity != null && NetworkUtils.isNetworkAvailable(activity)) {
            work = true;
            if (!subscribeManager.store.loading) {
                trackEvent("pull_refresh");
                subscribeManager.refreshSubscribeList();
                notifyHostVisible();
            }
        }
        return work;
    }

    @Override
    public final void handleRefreshClick(
            int type) {
        FragmentActivity activity = getActivity();
        if (activity != null && NetworkUtils.isNetworkAvailable(activity)
                && !subscribeManager.store.loading) {
            // Type 1 is logged as a tab refresh, type 2 is not logged at all, and any other type
            // is logged as a plain refresh. All of them load.
            if (type == 1) {
                trackEvent("tab_refresh");
            } else {
                if(type!=2){
                    trackEvent("refresh");  
                }
            
            }
            subscribeManager.refreshSubscribeList();
            notifyHostVisible();
        }
    }

    @Override
    public final boolean isLoading() {
        return (subscribeManager != null) ?
                subscribeManager.store.loading : false;
    }

    @Override
    public final boolean isLoadingLocal() {
        return false;
    }

    @Override
    public final boolean isPullingToRefresh() {
        return isLoading();
    }

    @Override
    public final void onSetAsPrimaryPage(
            int fromPosition) {
        // When the page comes from position 1, it clears its page params and becomes user-visible
        // if it was not already.
        if (fromPosition == 1 && !this.getUserVisibleHint()) {
            pageParams.clear();
            setUserVisibleHint(true);
        }
        if (!isViewValid()) {
            needsRefreshOnResume = true;
        } else {
            needsRefreshOnResume = false;
            refreshIfPending();

            com.ss.android.common.bus.EventBus.post(
                    AbstractAppData.typeEnablePostStateChanged,
                    0,
                    "",
                    0L,
                    "");
        }
    }

    /**
     * Always clears pendingRefresh. It loads only when the store is idle, reports more data and
     * the network is up.
     */
    private void refreshIfPending() {
        if (subscribeManager != null) {
            if (subscribeManager.store.tipVisible) {
                subscribeManager.store.tipVisible = false;
            }
            if (!subscribeManager.store.loading && subscribeManager.store.tipNew
                    && NetworkUtils.isNetworkAvailable(getActivity())) {
                subscribeManager.refreshSubscribeList();
                subscribeManager.store.clearTip();
            }
        }
    }

    @Override
    public final void afterFeedShowOnResumed() {

    }

    @Override
    public final void onUnsetAsPrimaryPage(int fromPosition) {
        if (fromPosition == 1 && this.getUserVisibleHint()) {
            setUserVisibleHint(false);
        }
    }

    @Override
    public final void setBackRefreshSwitch(boolean arg0) {

    }

    @Override
    public final String getCategory() {
        return "subscription";
    }

    View.OnClickListener addMoreClickListener;

    final void trackEvent(String label) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            EventLogger.onEvent(activity, "subscription", label);
        }
    }
    
    final void trackEvent(String label, long value) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            EventLogger.onEvent(activity, "subscription", label, value, 0);
        }
    }

    public final int supportRefreshButton() {
        return 1;
    }

    public final int getFirstVisiblePosition() {
        return  0;
    }

    /**
     * Row adapter for subscribed entries. It also pauses and releases avatar loading through the
     * fragment lifecycle and drops images from recycled rows.
     */
    static final class EntryListAdapter extends BaseAdapter implements
            AbsListView.RecyclerListener, LifeCycleMonitor2 {

        static final class ViewHolder {
            public View background;
            public ImageView icon;
            public TextView nameText;
            public TextView descText;
            public TextView timeText;
            public ImageView dividerView;
            TagView badgeView;
            public SubscribeEntry entry;
            public Boolean lastNightMode;
        }

        private List<SubscribeEntry> entries = new ArrayList<SubscribeEntry>();
        private ImageLoader avatarLoader;
        private ImageManager imageCache;
        private TaskInfo requestHelper;
        private DateFormatter timeFormatter;
        private Resources resources;

        public EntryListAdapter(Context context) {
            imageCache = new ImageManager(context);
            requestHelper = new TaskInfo();
            int avatarCorner = context.getResources().getDimensionPixelSize(
                    R.dimen.subscribe_avatar_list_corner);
            int avatarSize = context.getResources().getDimensionPixelSize(
                    R.dimen.subscribe_avatar_list_size);
            int strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.subscribe_avatar_stroke);
            avatarLoader = new ImageLoader(
                    R.drawable.user_subscribe,
                    requestHelper,
                    imageCache,
                    avatarSize,
                    new AvatarOptions(avatarSize, avatarCorner, strokeWidth));
            timeFormatter = new DateFormatter(context);
            resources = context.getResources();
        }

        /**
         * The given collection is copied, so the caller may clear it afterwards, as the fragment
         * does with pendingEntries.
         */
        public final void setEntries(Collection<SubscribeEntry> entries) {
            this.entries.clear();
            this.entries.addAll(entries);
            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return entries.size();
        }

        public final SubscribeEntry getEntry(
                int position) {
            return entries.get(position);
        }

        @Override
        public final Object getItem(
                int position) {
            return getEntry(position);
        }

        @Override
        public final long getItemId(
                int position) {
            return position;
        }

        @Override
        public final View getView(int position,
                                  View convertView,
                                  ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.subscribe_entry_item,
                        parent,
                        false);
                ViewHolder holder = new ViewHolder();
                holder.background = view.findViewById(R.id.bg);
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.nameText = (TextView) view.findViewById(R.id.entry_name);
                holder.descText = (TextView) view.findViewById(R.id.description);
                holder.timeText = (TextView) view.findViewById(R.id.last_time);
                holder.dividerView = (ImageView) view.findViewById(R.id.divider);
                holder.badgeView = (TagView) view.findViewById(R.id.badge);
                view.setTag(holder);
            }

            SubscribeEntry entry = entries.get(position);
            EntryItem group = entry.entryItem;
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.entry = entry;

            avatarLoader.load(holder.icon, group.mIconUrl);
            holder.nameText.setText(group.mName);
            holder.descText.setText(entry.strValue);
            if (entry.timeValue > 0) {
                // updateTime is stored in seconds and the formatter takes milliseconds. For
                // example, 1500000000 becomes 1500000000000L.
                holder.timeText.setText(timeFormatter.formatRelativeTime(1000L * entry.timeValue));
            } else {
                holder.timeText.setText("");
            }
            // The last row hides its divider but keeps its space through INVISIBLE, so row heights
            // stay equal.
            holder.dividerView.setVisibility((position == getCount() - 1) ? View.INVISIBLE
                    : View.VISIBLE);

            bindBadge(holder);
            if (holder != null) {
                AppData.getInstance3();
                boolean isBlackModeTheme = AppData.isBlackModeTheme();
                // A null value means a fresh holder. Colours are reapplied only on the first bind
                // or after the theme flips, which avoids resetting styles on every scroll.
                if (holder.lastNightMode == null || holder.lastNightMode.booleanValue() != isBlackModeTheme) {
                    holder.lastNightMode = isBlackModeTheme;
                    ColorFilter filter = null;
                    if (isBlackModeTheme) {
                        filter = ErrorCodeResolver.nightColorFilter();
                    }
                    holder.icon.setColorFilter(filter);
                    holder.nameText.setTextColor(resources.getColor(AppHelpers.themedRes(R.color.entry_subscribe_list_item_name)));
                    holder.descText.setTextColor(resources.getColor(AppHelpers.themedRes(R.color.entry_subscribe_list_item_desc)));
                    holder.timeText.setTextColor(resources.getColor(AppHelpers.themedRes(R.color.entry_subscribe_list_item_desc)));
                    holder.dividerView.setBackgroundColor(resources.getColor(AppHelpers.themedRes(R.color.divider)));
                    holder.badgeView.refreshColors();
                    NightModeHelper.applyNightMode(holder.background, isBlackModeTheme);
                }
            }

            return view;
        }

        @Override
        public final void onMovedToScrapHeap(View view) {
            if (view != null) {
                ViewHolder holder = (view.getTag() instanceof ViewHolder)?
                        (ViewHolder)view.getTag() : null;
                if (holder != null) {
                    // The icon tag and drawable are cleared so a recycled row does not show the
                    // previous avatar while the new one loads.
                    holder.icon.setTag(null);
                    holder.icon.setImageDrawable(null);
                    holder.entry = null;
                }
            }
        }

        /**
         * The new flag takes precedence over a count. Views without a bound entry are left
         * untouched.
         */
        static void bindBadge(ViewHolder holder) {
            if (holder == null || null == holder.entry) {
                return;
            }

            SubscribeEntry entry = holder.entry;
            if (entry.intValue > 0 || entry.isNew) {
                holder.badgeView.setVisibility(View.VISIBLE);
                if (entry.isNew) {
                    holder.badgeView.setDrawText("NEW");
                } else {
                    holder.badgeView.setNumber(entry.intValue);
                }
            } else {
                holder.badgeView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public final void onResume() {
            if (avatarLoader != null) {
                avatarLoader.resume();
            }
        }

        @Override
        public final void onPause() {
            if (avatarLoader != null) {
                avatarLoader.pause();
            }
        }

        @Override
        public final void onStop() {
        }

        @Override
        public final void onDestroy() {
            if (avatarLoader != null) {
                avatarLoader.release();
            }
        }
    }

    @Subscriber
    public final void onEnforceLoginSuccess(EnforceLoginSuccessEvent event) {
        final SubscribeFragment fragment = this;
        //登录成功通知晚2s下拉刷新
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fragment.getActivity() != null
                        && fragment.refreshListView != null) {
                    fragment.refreshListView.setRefreshing(true);
                }
            }
        }, 2000);
    }
}
