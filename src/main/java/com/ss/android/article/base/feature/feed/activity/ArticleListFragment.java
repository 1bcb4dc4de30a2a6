/*
 * Drives a pull-to-refresh feed list. Subclasses supply the layout, data loading and detail
 * opening. The inflated layout is wrapped in a FrameLayout. doOnViewCreated wires the notify bar,
 * header, footer and scroll listeners, and doOnActivityCreated builds the helpers and registers
 * for group and panel callbacks, which onDestroy removes again. Cells live in mData: refreshList
 * prunes disliked, deleted and expired cells in place before handing the list to the adapter, then
 * calls refreshListHook. Row taps go through handleItemClick to ad logging, a browser, an app URL
 * or the abstract doHandleItemClick. The more and pop icons set mPendingItem and open an action or
 * dislike UI whose confirmation runs onDislikeClick, which consumes and clears that pending cell.
 */
package com.ss.android.article.base.feature.feed.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.SparseArrayCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.feature.model.CellPagerAdapter;
import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.article.common.util.EventParams;
import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.utility.compat.EditorCompat;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.model.PlatformItem;
import com.ss.android.action.ActionController;
import com.ss.android.action.ActionManager;
import com.ss.android.action.SendActionThread;
import com.ss.android.action.comment2.CommentDialog;
import com.ss.android.ad.BackFlowConfig;
import com.ss.android.ad.click.AdClickHandler;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.cache.ArticleCache;
import com.ss.android.article.base.feature.command.GroupCommandHandler;
import com.ss.android.article.base.feature.feed.PopupDialogView.ActivityWrapper;
import com.ss.android.article.base.feature.feed.PopupDialogView.DislikePopupPositioner;
import com.ss.android.article.base.feature.feed.ad.ActionItem;
import com.ss.android.article.base.feature.feed.ad.DislikeItem;
import com.ss.android.article.base.feature.feed.presenter.AdFeedbackTask;
import com.ss.android.article.base.feature.feed.presenter.ArticleActionHandler;
import com.ss.android.article.base.feature.feed.presenter.ArticleActivityRef;
import com.ss.android.article.base.feature.feed.presenter.ArticleQueryState;
import com.ss.android.article.base.feature.list.FeedActionHandler;
import com.ss.android.article.base.feature.list.FeedListAdapter;
import com.ss.android.article.base.feature.model.ActionAdCell;
import com.ss.android.article.base.feature.model.AppAd;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.CellExtra;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.article.base.feature.share.ArticleShareHelper;
import com.ss.android.article.base.ui.CollapseAnimatorListener;
import com.ss.android.article.base.ui.CollapseListener;
import com.ss.android.article.base.ui.DiggAnimationView;
import com.ss.android.article.base.ui.HeightUpdateListener;
import com.ss.android.article.base.ui.LoadingFlashView;
import com.ss.android.article.base.ui.NoDataImageFactory;
import com.ss.android.article.base.ui.NoDataTextFactory;
import com.ss.android.article.base.ui.NoDataView;
import com.ss.android.article.base.ui.NoDataViewFactory;
import com.ss.android.article.base.ui.NotifyViewController;
import com.ss.android.article.base.utils.ActionSendRecorder;
import com.ss.android.common.ad.AdEventLogger;
import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.bus.ActionCallback;
import com.ss.android.common.ui.view.PinnedHeaderListView;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.feed.R;
import com.ss.android.messagebus.EventBus;
import com.ss.android.model.FeedItem;
import com.ss.android.model.ItemAction;
import com.ss.android.model.ItemKey;
import com.ss.android.newmedia.AppDataBase;
import com.ss.android.newmedia.activity.browser.BrowserActivity;
import com.ss.android.newmedia.jsbridge.ShareHelper;
import com.ss.android.newmedia.util.AdUrlHandler;
import com.ss.android.newmedia.widget.LoadingStateHelper;
import com.ss.android.newmedia.widget.PopupToast;
import com.ss.android.newmedia.widget.UrlUtils;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses provide the layout, category, event logging, list type, queryData, refreshListHook
 * and doHandleItemClick. The listener interfaces route list scrolls, handler messages, pull
 * offsets, panel actions, group commands and feed row actions into this one class.
 */
public abstract class ArticleListFragment extends BaseFragment
        implements AbsListView.OnScrollListener, WeakHandler.MessageCallback,
        com.handmark.pulltorefresh.library.OnViewScrollListener, AppData.PanelActionListener,
        GroupCommandHandler.GroupListener, FeedActionHandler {

    /**
     * Log tag used by the debug output in sendDislikeAction.
     */
    private static final String TAG = "ArticleListFragment";

    // Handler消息id
    public static final int MSG_REFRESH_TIPS = 102;

    /**
     * Length in milliseconds of the collapse animation that onDislikeClick runs on a disliked row
     * that is on screen.
     */
    private final int mAnimationTime = 200;
    /**
     * Set by subclasses. Most click and dislike handlers return early while it is null.
     * refreshList either gives it getData() through setItems or only notifies it.
     */
    public FeedListAdapter mAdapter;

    /**
     * Set to the host activity in doOnActivityCreated and null before that. Ad logging, the action
     * helpers and the intents all use it.
     */
    public Context mContext;

    public View mRootView;
    public PullToRefreshListView mPullRefreshList;
    protected View.OnTouchListener mListTouchListener;

    /**
     * The refreshable view inside mPullRefreshList. It carries the notify header and the footer,
     * so its positions are offset from data positions by getHeaderViewsCount().
     */
    public ListView mListView;

    protected WindowManager mWindowManager;
    // data
    protected CellRef mPendingItem = null;  // pending cellref
    /**
     * The cell from the last dislike notify. handleCancelDislike reads it and clears it, so one
     * notify allows one undo at most.
     */
    protected CellRef mLastDislikedItem = null;
    /**
     * Adapter position of the cell whose pop icon was last pressed, set in handlePopIconClick.
     */
    protected int mPendingIndex = 0;
    protected long mLastLoadMoreTimestamp = 0;  // 最后一次上拉加载更多的时间戳(ms)
    /**
     * Final, so the list is filled and pruned in place. getData() returns it unless a subclass
     * overrides that.
     */
    public final List<CellRef> mData = new ArrayList<>(); // 列表数据
    /**
     * Its position field is passed to refreshList by the group, ad and panel callbacks as the cell
     * that should stay in view.
     */
    public final ArticleQueryState mListData = new ArticleQueryState(); // 列表信息

    public boolean mIsLoading = false;
    protected boolean mIsPullingToRefresh = false;

    /**
     * Handed to ListEventLogger when ensureUgcEventHelper first creates it.
     */
    protected int mReferType = 1;

    // handler
    protected WeakHandler mHandler = new WeakHandler(Looper.getMainLooper(), this);


    /**
     * Theme that was last applied. tryRefreshTheme restyles only when AppData.isGuardPassed()
     * differs from it. doOnActivityCreated resets it to false, so the first resume after creation
     * applies a night theme if one is active.
     */
    protected boolean mIsNightMode = false;

    // all subclasses must provide this layout and contain following ids:
    // empty_load_view: LoadingFlashView
    // listview: PullToRefreshListView
    // notify_view: it contains notify view
    public abstract int getViewLayout();

    /**
     * Category of the list, declared for subclasses.
     */
    public abstract String getListCategory();

    public abstract void onEvent(String label);

    public abstract void onEvent(String label, ItemKey itemKey);

    public abstract int getListType();


    /**
     * Shorthand that passes true as the second flag.
     */
    protected void onCategoryEvent(final String tag) {
        onCategoryEvent(tag, true);
    }


    /**
     * The base version ignores the flag and forwards the tag to onEvent. Subclasses that need the
     * flag override this overload.
     */
    protected void onCategoryEvent(final String tag, boolean d) {
        onEvent(tag);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        // mAppData must be set here, before onActivityCreated adds this fragment to its panel
        // listeners and before onFavorClick or refreshList read it.
        mAppData = AppData.getInstance();

        // Because the wrapper is returned, getView() is the FrameLayout and not the root of the
        // subclass layout.
        return wrap(inflater.inflate(getViewLayout(), container, false));
    }

    /**
     * The wrapper takes the inflated view's layout params, which inflate(..., container, false)
     * derives from container. A null container leaves the wrapper with its defaults. The view is
     * then set to fill the wrapper, so the wrapper sizes the way the inflated root would have.
     */
    static ViewGroup wrap(final View view) {
        // first, create a wrapper
        final FrameLayout wrapper = new FrameLayout(view.getContext());
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            wrapper.setLayoutParams(lp);
        }
        // then, add view into wrapper
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        wrapper.addView(view);
        return wrapper;
    }


    /**
     * Split into superOnViewCreated and doOnViewCreated so that a subclass can override either
     * half on its own.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        superOnViewCreated(view, savedInstanceState);
        doOnViewCreated(view);
    }

    protected void superOnViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Looks up the ids that getViewLayout must provide: notify_view with its text, cancel layout,
     * divider and cancel button, then empty_load_view and listview. A missing id makes a later
     * dereference throw. Anything that touches the notify views, mListView or mFooter needs this
     * to have run first.
     */
    protected void doOnViewCreated(View v) {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());

        mRootView = v;
        mNotifyView = mRootView.findViewById(R.id.notify_view);
        mNotifyViewText = (TextView) mNotifyView.findViewById(R.id.notify_view_text);
        mNotifyViewCancelLayout =
                mNotifyView.findViewById(R.id.notify_view_cancel_layout);
        mNotifyDivider = mNotifyView.findViewById(R.id.notify_view_divider);
        mNotifyViewCancel = mNotifyView.findViewById(R.id.notify_view_cancel);

        // Both tap targets hide the bar first and then dispatch on the action stored in the notify
        // view's tag. The handler therefore sees the action of the message that was showing when
        // the tap happened.
        mNotifyViewCancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mNotifyView) {
                    int action = getNotifyAction();
                    doHideNotify(action);
                    onClickNotifyCancel(action);
                }
            }
        });
        mNotifyViewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mNotifyView) {
                    int action = getNotifyAction();
                    doHideNotify(action);
                    onClickNotifyText(action);
                }
            }
        });

        // The loading view from the layout. showNoNetView and showNoDataView hide it, and
        // refreshList hides it once data exists.
        mEmptyView = (LoadingFlashView) mRootView.findViewById(R.id.empty_load_view);
        mPullRefreshList = (PullToRefreshListView) mRootView
                .findViewById(R.id.listview);

        // Lets the user keep scrolling the list while a pull refresh is running.
        mPullRefreshList.setScrollingWhileRefreshingEnabled(true);
        mListView = mPullRefreshList.getRefreshableView();
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // NotifyViewController owns a second notify view, which sits in the list as a header. It
        // is separate from mNotifyView in the layout, and onStop hides both. The header shifts
        // adapter positions, which mItemClick, onDislikeClick and setSelectionFromTop correct with
        // getHeaderViewsCount().
        mNotifyViewHelper = new NotifyViewController(mRootView.getContext());
        final View notifyView = mNotifyViewHelper.getNotifyView();
        mListView.addHeaderView(notifyView);
        // Scroll state goes to onScrollStateChanged, which auto-hides a notify that has no cancel
        // button. Pull offsets go to onViewScrollChanged, which moves the header notify.
        mPullRefreshList.setOnScrollListener(this);
        mPullRefreshList.setOnViewScrollListener(this);

        // The footer is inflated against the list without attaching, so it gets list layout
        // params. FooterHolder drives its loading and retry states, and a retry calls
        // onLoadMoreClick.
        View view = inflater.inflate(R.layout.list_footer, mListView, false);
        mFootLoading = (TextView) view.findViewById(R.id.ss_text);
        mLoadMore = (TextView) view.findViewById(R.id.ss_more);
        View footerContent = view.findViewById(R.id.ss_footer_content);
        mFooter = new FooterHolder(footerContent);

        // Added as a non-selectable footer and hidden until a load shows it.
        mListView.addFooterView(view, null, false);
        mFooter.hide();

        // Pinned section headers are not drawn for this list.
        if (mListView instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) mListView).setDrawPinnedHeader(false);
        }
    }

    public void addListHeader() {

    }

    @Override
    public void onStop() {
        super.onStop();

        // Releases the image background of the no-network view while the fragment is stopped.
        if (null != mNoNetView) {
            mNoNetView.clearImageBackground();
        }

        if (mNotifyViewHelper != null) {
            // Resets the header notify's top margin and hides both notify views, so a stale
            // message does not reappear when the fragment comes back.
            DimensUtils.setMarginTop(mNotifyViewHelper.getNotifyView(), -3, 0);
            DimensUtils.setVisibility(mNotifyView, View.GONE);
            DimensUtils.setVisibility(mNotifyViewHelper.getNotifyView(), View.GONE);
        }
    }

    /**
     * Hook for subclasses. The base version does nothing, and neither does stopLoadingAnim.
     */
    public void showLoadingAnim() {

    }

    public void stopLoadingAnim() {

    }

    protected void superOnActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        superOnActivityCreated(savedInstanceState);
        doOnActivityCreated();
    }

    /**
     * Builds everything that needs a Context, so it must run after the fragment is attached to an
     * activity. mSectionHeight, read here from section_height, is later the top offset for
     * setSelectionFromTop.
     */
    protected void doOnActivityCreated() {
        mIsNightMode = false;
        mContext = getActivity();
        mSectionHeight = mContext.getResources().getDimensionPixelSize(R.dimen.section_height);

        mWindowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        mActionHelper = new ArticleActionHandler(mContext);
        batchActionHelper = new ActionController(mContext);
        mShareHelper = new ShareHelper(mContext, this, mAppData);

        mNetworkMonitor = new NetworkMonitor(getActivity());

        mSpipe = AccountManager2.getInstance();
        mCmdHandler = GroupCommandHandler.getInstance(mContext);
        // Registers for group command callbacks (onGroupUpdate, onGroupDeleted, onAdDeleted) and
        // panel callbacks (onPanelDislike, onPanelRefresh). onDestroy removes both registrations.
        mCmdHandler.listeners.add(this);
        mAppData.panelListeners.add(this);
        // 只第一次初始化FeedActionDialogManager
        if (FeedActionDialogHolder.instance == null) {
            FeedActionDialogHolder.instance = new FeedActionDialogHolder();
        }
        // The holder is a static singleton shared by every list fragment. Its dialogRef lets a new
        // more-action dialog dismiss the previous one. When any fragment is destroyed, onDestroy
        // nulls the static, and the next fragment creates a fresh holder.
        mFeedActionDialogManager = FeedActionDialogHolder.instance;

        // 只第一次初始化DislikeDialogManager
        if (ArticleActivityRef.instance == null) {
            ArticleActivityRef.instance = new ArticleActivityRef();
        }
        // The same shared-singleton pattern applies to the dislike dialog. Its activityRef holds
        // the open DislikeDialog weakly.
        dislikeDialogManager = ArticleActivityRef.instance;
    }

    /**
     * Clears the double-tap guard so the row tapped before leaving can be opened again. It then
     * registers the network monitor and reapplies the theme if day or night mode changed while
     * away.
     */
    @Override
    public void onResume() {
        mLastClickItemIndex = -1;
        if (null != mNetworkMonitor) {
            mNetworkMonitor.register();
        }
        super.onResume();
        tryRefreshTheme();
    }

    // action send status .
    private ActionSendRecorder<CellRef> mActionSendRecoder;
    /**
     * A bus callback whose params are (handler, cell, command). It acts only when the handler is
     * this fragment: it aborts further delivery of the event, then logs the command for that cell.
     * A null cell only produces a warning.
     */
    protected ActionCallback mOnReceiveSendEventCallback =
            new ActionCallback() {
                @Override
                public Object onCallback(Object... params) {
                    FeedActionHandler obj = (FeedActionHandler) params[0];
                    CellRef cellRef = (CellRef) params[1];

                    if (obj == ArticleListFragment.this) {
                        com.ss.android.common.bus.EventBus.abort();
                        if (cellRef == null) {
                            Logger.warn("ref not valid!");
                        } else {
                            String cmd = (String) params[2];
                            ensureUgcEventHelper();
                            // ensureUgcEventHelper points the logger at mCurrentCellRef, so the
                            // event's own cell has to be assigned after that call.
                            mUgcEventHelper.feedItem = cellRef;
                            mUgcEventHelper.logEvent(cmd);
                        }
                    }

                    return null;
                }
            };

    /**
     * has this type action to send
     */
    @Override
    public boolean hasSendAction(int actionId, CellRef ref) {
        // Looks up the action id first and then the cell. A missing recorder, sparse array, map or
        // entry reads as false, so an action that was never recorded counts as not sent.
        if (mActionSendRecoder != null && mActionSendRecoder.actionStates != null) {
            HashMap<CellRef, Boolean> map = mActionSendRecoder.actionStates.get(actionId);
            if (map != null) {
                Boolean status = map.get(ref);
                if (status != null) {
                    return status;
                }
            }
        }
        return false;
    }

    @Override
    public void setSendActionState(int actionId, CellRef ref, boolean status) {
        // Creates each level lazily: the recorder, the SparseArrayCompat keyed by action id, and
        // the HashMap keyed by cell. A later call for an equal cell replaces the stored status.
        if (mActionSendRecoder == null) {
            mActionSendRecoder = new ActionSendRecorder<CellRef>();
        }
        if (mActionSendRecoder.actionStates == null) {
            mActionSendRecoder.actionStates = new SparseArrayCompat<>();
        }
        HashMap<CellRef, Boolean> map = mActionSendRecoder.actionStates.get(actionId);
        if (map == null) {
            map = new HashMap<>();
            mActionSendRecoder.actionStates.put(actionId, map);
        }
        map.put(ref, status);
    }

    public void hideNoNetView() {
        if (mNoNetView != null) {
            mNoNetView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing once the fragment is detached or has no activity, because the view is built
     * from getActivity() and getView(). The no-network view is created once and reused. The
     * loading view is hidden so the two do not overlap. In the "__all__" category a
     * VisibilityEvent(false) is posted on the bus.
     */
    public void showNoNetView() {
        if (!isDetached() && null != getActivity()) {
            if (mNoNetView == null) {
                mNoNetView = AppHelpers.createNoDataView(getActivity(), getView(),
                        NoDataImageFactory.withImage(NoDataViewFactory.ImgType.NOT_NETWORK),
                        NoDataTextFactory.withText(getString(R.string.not_network_tip)), null);
            }
            if (mEmptyView != null && mEmptyView.getVisibility() == View.VISIBLE) {
                mEmptyView.setVisibility(View.GONE);
            }
            mNoNetView.applyActionStyle();
            mNoNetView.setVisibility(View.VISIBLE);
            if ("__all__".equals(getCategoryName())) {
                EventBus.post(new FeedListAdapter.VisibilityEvent(false));
            }
        }
    }

    public void hideNoDataView() {
        DimensUtils.setVisibility(mNoDataView, View.GONE);
    }

    /**
     * Works like showNoNetView with the not-found image and text, but has no detached check. The
     * view is created on first use and restyled each time it is shown.
     */
    public void showNoDataView() {
        if (null == mNoDataView) {
            mNoDataView = AppHelpers.createNoDataView(getActivity(), getView(),
                    NoDataImageFactory.withImage(NoDataViewFactory.ImgType.NOT_FOUND),
                    NoDataTextFactory.withText(getString(R.string.not_found_tip)), null);
        }
        DimensUtils.setVisibility(mEmptyView, View.GONE);

        mNoDataView.applyActionStyle();
        mNoDataView.setVisibility(View.VISIBLE);
        if ("__all__".equals(getCategoryName())) {
            EventBus.post(new FeedListAdapter.VisibilityEvent(false));
        }
    }

    /**
     * Night mode is read from AppData.isGuardPassed(). The views are restyled only when that value
     * differs from mIsNightMode, so repeated resumes do not redo the styling.
     */
    public void tryRefreshTheme() {
        if (!isViewValid()) {
            return;
        }

        Activity activity = getActivity();

        if (activity != null) {
            boolean isNightMode = AppData.isGuardPassed();
            if (mIsNightMode != isNightMode) {
                mIsNightMode = isNightMode;
                onDayNightThemeChanged(activity.getResources(), isNightMode);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Undoes what doOnActivityCreated set up: it cancels the toast, unregisters the network
        // monitor, drops the share helpers and removes this fragment from the command and panel
        // listener lists.
        if (mPopupToast != null) {
            mPopupToast.cancel();
        }

        if (null != mNetworkMonitor) {
            mNetworkMonitor.unregister();
        }

        mShareDialog = null;
        mShareHelper = null;

        if (mCmdHandler != null) {
            mCmdHandler.listeners.remove(this);
        }
        if (mAppData != null) {
            mAppData.panelListeners.remove(this);
        }

        // Clearing the static dislike and feed-action holders here means the next list fragment
        // makes new ones. The dislike holder also drops its dialog reference.
        if (dislikeDialogManager != null) {
            ArticleActivityRef.instance = null;
            dislikeDialogManager.activityRef = null;
        }

        if (mFeedActionDialogManager != null) {
            FeedActionDialogHolder.instance = null;
        }

        // Removes mHideNotifyTask and any posted collapse continuation, so neither runs after the
        // fragment is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (null != mNotifyViewHelper) {
            mNotifyViewHelper.cancelAnimations();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        // The result is passed to the base class only while the view is valid.
        if (isViewValid()) {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Restyles the notify bar, footer text, pull-refresh header and any no-data or no-network view
     * that exists, using themed resource ids. mNotifyViewText, mNotifyViewCancel, mFootLoading and
     * mPullRefreshList are used without checks, so doOnViewCreated must have run. tryRefreshTheme
     * ensures this by checking isViewValid() first.
     */
    public void onDayNightThemeChanged(Resources resources, boolean isNightMode) {
        if (null != mNotifyDivider) {
            DimensUtils.setBackgroundColor(mNotifyDivider, resources,
                    AppHelpers.themedRes(R.color.notify_view_divider));
        }
        DimensUtils.setBackgroundColor(mNotifyView, resources,
                AppHelpers.themedRes(R.color.notify_view_bg));

        mNotifyViewText.setTextColor(resources.getColor(AppHelpers.themedRes(R.color.notify_text_color)));
        mNotifyViewCancel.setBackgroundResource(AppHelpers.themedRes(R.drawable.refresh_close));

        mFootLoading.setTextColor(resources.getColor(AppHelpers.themedRes(R.color.list_foot_loading)));
        mPullRefreshList.getLoadingLayoutProxy().setTextColor(resources.getColor(AppHelpers.themedRes(R.color.ssxinzi3)));
        mPullRefreshList.getLoadingLayoutProxy().setTheme(isNightMode);

        if (mNoNetView != null) {
            mNoNetView.applyActionStyle();
        }
        if (mNoDataView != null) {
            mNoDataView.applyActionStyle();
        }
    }

    /**
     * The click action is built on mContext, tagged "embeded_ad"/"click" with mode 2, while the
     * passed context is the one used for opening.
     */
    protected void handleAdClick(final Context context,
            final CellExtra cellExtra) {

        if (cellExtra != null) {
            AdClickHandler.openUrl(context, null, null, null, 0,
                    new AdClickHandler.ClickAction(mContext, "embeded_ad", "click", 0L, null, 2));
        }
    }

    /**
     * Double-tap guard holding the position of the last handled click, or -1 when none. onResume
     * resets it, so during one visit the same row cannot be handled twice in a row.
     */
    protected int mLastClickItemIndex = -1;


    /**
     * Label for go_detail events. sendEventV3 also derives enter_from and category_name from it.
     * It is null here and overridden by subclasses.
     */
    protected String getGoDetailLabel() {
        return null;
    }

    @Override
    public void handleItemClick(final int position, final View convertView,
            final Object... args) {

        // 防止双重点击
        if (mLastClickItemIndex == position) {
            return;
        }

        // args[0] is the view-comments flag and args[1], when present, the write-comment flag. A
        // non-Boolean or null value throws; the exception is logged and params stays null, so the
        // click goes on with both flags false.
        Bundle params = null;
        if (null != args && args.length > 0) {
            try {
                boolean viewComments = (Boolean) args[0];
                boolean showWriteComment = false;
                if (args.length > 1) {
                    showWriteComment = (Boolean) args[1];
                }
                params = new Bundle();
                params.putBoolean("ViewComments", viewComments);
                params.putBoolean("ShowWriteCommentDialog", showWriteComment);
            } catch (Exception e) {
                Logger.printException(e);
            }
        }
        handleItemClick(position, convertView, params);
    }

    public void handleItemClick(final int position, final View convertView,
            Bundle params) {
        if (mLastClickItemIndex == position) { // 防概率性双重点击
            return;
        }

        // The position is recorded before any other check, so even a tap that ends up doing
        // nothing blocks a repeat on the same row until onResume.
        mLastClickItemIndex = position;

        boolean viewComments = false;
        boolean showWriteComment = false;

        if (null != params) {
            viewComments = params.getBoolean("ViewComments");
            showWriteComment = params.getBoolean("ShowWriteCommentDialog");
        }

        final FeedListAdapter adapter = mAdapter;
        if (null == adapter) {
            return;
        }
        // Runs for every cell type before the dispatch below. For ad cells with a group it logs
        // the "embeded_ad" click event.
        checkAdGroupClick(position, viewComments);
        final Object value = adapter.getItemAt(position);
        if (value instanceof CellRef) {
            final CellRef cellRef = (CellRef) value;
            // Tapping a cell with an ad id clears its expiry. refreshList's expiry check needs
            // expireSeconds > 0, so such a cell is no longer dropped as expired.
            if (cellRef.getArticleId() > 0) {
                cellRef.expireSeconds = 0;
                cellRef.adHasExpire = false;
            }
            // cellType 1 only goes to handleAdClick with the cell's extra; handleAdClick does
            // nothing for a null extra.
            if (cellRef.cellType == 1) {
                final CellExtra cellExtra = cellRef.extraInfo;
                handleAdClick(mContext, cellExtra);
            } else if (cellRef.cellType == 16) {
                final ActionAdCell actionAdCell = cellRef.actionAdCell;
                if (actionAdCell != null) {
                    JSONObject logJson = new JSONObject();
                    try {
                        final String logExtra = actionAdCell.logExtra;
                        if (!AppHelpers.isEmpty(logExtra)) {
                            logJson.put("log_extra", logExtra);
                        }
                        AdEventLogger
                                .logEvent(mContext, "embeded_ad", "click", actionAdCell.adId, 1,
                                        logJson, 2);
                    } catch (Exception e) {
                        // do nothing
                    }

                    if (actionAdCell.actionType == 1) {
                        AdEventLogger
                                .logEvent(mContext, "feed_call", "card_show",
                                        actionAdCell.adId,
                                        actionAdCell.actionType,
                                        logJson, 2);
                    }

                    openDetailPage(mContext, actionAdCell);
                }
            } else {
                if (cellRef.cellType == 0 && cellRef.adKind == 3) {
                    final ActionAdCell ad = cellRef.actionAdCell;
                    if (ad != null && ad.isValid()) {
                        JSONObject logJson = new JSONObject();
                        try {
                            final String logExtra = ad.logExtra;
                            if (!AppHelpers.isEmpty(logExtra)) {
                                logJson.put("log_extra", logExtra);
                            }
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                }
                // All other cells go further only when isAdCell() is true and they have an
                // article. Otherwise the tap ends here.
                if (cellRef.isAdCell()) {
                    Article article = cellRef.article;
                    if (article != null) {
                        long adId = cellRef.articleId;
                        // Click tracking URLs are sent only for cells with a positive ad id.
                        if (adId > 0) {
                            List<String> clickTrackUrls = cellRef.adClickTrackUrls;
                            AdUrlHandler.sendClickTrackUrls(clickTrackUrls, mContext);
                        }

                        // A web article with bit 0x4 set in groupFlags2 opens directly in
                        // BrowserActivity, carrying the ad id and the source as title. Before
                        // that, go_detail is logged in the old and/or new format as AbSettings
                        // selects. This path never reaches doHandleItemClick.
                        boolean openDetailInQQBrowser =
                                article.isWebArticle() && (article.groupFlags2 & 0x4) > 0;
                        if (openDetailInQQBrowser) {
                            try {
                                final String label = getGoDetailLabel();
                                if (AppData.getInstance().getAbSettings().isAppLogOld()) {
                                    JSONObject json = new JSONObject();

                                    try {
                                        json.put("item_id", article.itemId);
                                        json.put("aggr_type", article.aggrType);
                                    } catch (JSONException e) {
                                    }
                                    EventLogger.logEvent(getActivity(), "go_detail", label,
                                            article.groupId, cellRef.articleId, json);
                                }
                                if (AppData.getInstance().getAbSettings().isAppLogNew()) {
                                    sendEventV3("go_detail", article, cellRef);
                                }
                                final Intent intent = new Intent(mContext, BrowserActivity.class);
                                intent.putExtra("use_swipe", true);
                                intent.putExtra("show_toolbar", true);
                                intent.putExtra("ad_id", cellRef.articleId);
                                intent.setData(Uri.parse(article.articleUrl));
                                if (!AppHelpers.isEmpty(article.source)) {
                                    intent.putExtra("title", article.source);
                                }
                                startActivity(intent);
                            } catch (Exception e) {
                                new StringBuilder("open article for natant_level=4 exception: ").append(e);
                            }
                        } else {
                            // For a type-0 article with bit 0x40000 set and no open URL, an
                            // sslocal detail URL is built from its group id and stored on the
                            // article, so the open-URL branch below takes it. The group_flags
                            // value 262144 is that same bit.
                            boolean answerWenda = (article.groupFlags2 & 0x40000) > 0
                                    && article.articleType == 0;
                            if (answerWenda && AppHelpers.isEmpty(article.openUrl)) {
                                UrlBuilder builder = new UrlBuilder("sslocal://wenda_detail");
                                builder.addParam("groupid", article.groupId);
                                builder.addParam("group_flags", 262144);
                                article.openUrl = builder.build();
                            }
                            JSONObject extra = new JSONObject();
                            try {
                                final String logExtra = cellRef.logExtra;
                                if (!AppHelpers.isEmpty(logExtra)) {
                                    extra.put("log_extra", logExtra);
                                }
                            } catch (Exception e) {
                                // do nothing
                            }

                            if (!AppHelpers.isEmpty(article.openUrl)) {
                                boolean flag = canCallSDKSuccess(cellRef);
                                if (flag) {
                                    return;
                                }
                                // The group id is appended as enterfrom_answerid and written back
                                // to article.openUrl. Common parameters and, when non-empty, the
                                // suffix label are added next.
                                UrlBuilder urlBuilder = new UrlBuilder(article.openUrl);
                                urlBuilder.addParam("enterfrom_answerid", article.groupId);
                                article.openUrl = urlBuilder.build();
                                final String url = UrlUtils
                                        .appendCommonParams(article.openUrl);
                                try {
                                    String url2 = url;
                                    String label = getSuffixLabel();
                                    if (!AppHelpers.isEmpty(label)) {
                                        url2 = AppHelpers.appendLabel(url, label);
                                    }
                                    // A "__back_url__" placeholder is replaced by the URL-encoded
                                    // back-flow URL, which carries the ad id and log_extra.
                                    if (url2.contains("__back_url__")) {
                                        UrlBuilder backFlowUrlBuilder = new UrlBuilder(BackFlowConfig.feedBackFlowUrl);
                                        backFlowUrlBuilder.addParam("adId", cellRef.articleId);
                                        backFlowUrlBuilder.addParam("log_extra", cellRef.logExtra);
                                        String backUlr = backFlowUrlBuilder.build();
                                        backUlr = URLEncoder.encode(backUlr, "UTF-8");
                                        url2 = url2.replace("__back_url__", backUlr);
                                    }
                                    // If the app opens, open_url_success is logged, plus
                                    // open_url_app for ad cells, and the tap ends. If the open
                                    // fails or building the URL throws, open_url_fail is logged
                                    // and the tap falls through to doHandleItemClick.
                                    boolean openSuccess = AdUrlHandler.tryOpenUrl(getActivity(), url2);
                                    if (openSuccess) {
                                        EventLogger.logEvent(mContext, "embeded_ad",
                                                "open_url_success",
                                                cellRef.articleId, 1L, extra);
                                        if (cellRef.articleId > 0) {
                                            AdEventLogger.logEvent(mContext,
                                                    "embeded_ad",
                                                    "open_url_app",
                                                    cellRef.articleId, 1L, extra, 2);
                                        }
                                        return;
                                    }

                                    if (cellRef.articleId > 0) {
                                        AdEventLogger.logEvent(mContext,
                                                "embeded_ad",
                                                "open_url_h5",
                                                cellRef.articleId, 1L, extra, 2);
                                    }
                                } catch (Exception e) {
                                    new StringBuilder("open article with open_url ").append(article.openUrl)
                                            .append(" ").append(e);
                                }

                                EventLogger.logEvent(mContext, "embeded_ad", "open_url_fail",
                                        cellRef.articleId, 1L, extra);

                            } else if (cellRef.articleId > 0) {
                                EventLogger
                                        .logEvent(mContext, "embeded_ad", "open_url_h5",
                                                cellRef.articleId, 1L, extra);
                            }

                            // Comments are requested only for display type 0. Any other display
                            // type opens with viewComments false.
                            doHandleItemClick(position, cellRef, convertView,
                                    article.getDisplayType() != 0 ? false
                                            : viewComments, showWriteComment);
                        }
                    }
                }
            }
        }
    }



    /**
     * Does nothing for a null article or cell. The event carries the article's group id, item id
     * and aggregation type, plus the cell's ad id and log_pb. For example, the label "click_tech"
     * sends enter_from "click_category" with category "tech". "click_headline" keeps its label and
     * maps to "__all__". Any other label gives a null category. A staging flag is added when
     * AbSettings asks for it.
     */
    public void sendEventV3(String tag, Article article, CellRef cell) {
        if (null == article || null == cell) {
            return;
        }

        String enterFrom = getGoDetailLabel();

        String categoryName = getCategoryName(enterFrom);

        // 'click_xxx' labels other than 'click_headline' are sent as 'click_category'
        boolean transferEnterFrom = enterFrom != null && enterFrom.startsWith("click_") && !enterFrom.equals(
                "click_headline");

        EventParams eventParams = new EventParams();
        eventParams.put("group_id", article.groupId).put("item_id", article.itemId)
                   .put("ad_id", cell.articleId).put("aggr_type", article.aggrType).put("log_pb",
                cell.logPb);

        eventParams.put("enter_from", transferEnterFrom ? "click_category" : enterFrom)
                   .put("category_name", categoryName);
        if (AppData.getInstance().getAbSettings().isApplogStaging()) {
            eventParams.put("_staging_flag", 1);
        }
        AppHelpers.onEvent(tag, eventParams.params);

    }

    /**
     * Returns null for a null label and for labels that do not start with "click_". replaceFirst
     * takes a regex, but "click_" has no special characters, so only the leading prefix that
     * startsWith found is removed.
     */
    private String getCategoryName(String enterFrom) {
        String category = null;
        //when enterFrom is 'click_xxx', it is one item of category
        if (enterFrom != null) {
            if (enterFrom.equals("click_headline")) {
                category = "__all__";
            } else if (enterFrom.startsWith("click_")) {
                category = enterFrom.replaceFirst("click_", "");
            }
        }

        return category;
    }

    private boolean canCallSDKSuccess(CellRef cellRef) {

        if(cellRef!=null && cellRef.article!=null){
            final Article article = cellRef.article;
            if (!AppHelpers.isEmpty(article.openUrl)
                    && (article.openUrl.startsWith("jdsdk://")
                    || article.openUrl.startsWith("taobaosdk://"))) {

                JSONObject json = new JSONObject();
                try {
                    final String logExtra = cellRef.logExtra;
                    if (!AppHelpers.isEmpty(logExtra)) {
                        json.put("log_extra", logExtra);
                    }
                } catch (Exception e) {
                    // do nothing
                }
                try {
                    String host = Uri.parse(article.articleUrl).getHost();
                    if(!AppHelpers.isEmpty(host)) {
                        AppData.isOpenSdkEnabled();
                        if (host.contains(".jd.com")) {
                            AppData.isJdSdkEnabled();
                        }
                    }
                } catch (Exception err) {
                    err.toString();
                }
            }
        }
        return false;

    }

    /**
     * When non-empty, handleItemClick appends this label to an open URL. It is null here.
     */
    public String getSuffixLabel() {
        return null;
    }

    /**
     * Opens only with a context, a cell and an open URL that ErrorCodeResolver.isValidUrl accepts;
     * otherwise nothing happens. When app ads are enabled, the intent also carries the download
     * URL, app name, ad id as a string and log_extra for the browser.
     */
    public void openDetailPage(final Context context, final ActionAdCell actionAdCell) {
        if (context != null && actionAdCell != null && ErrorCodeResolver
                .isValidUrl(actionAdCell.openUrl)) {

            final Intent intent = new Intent(context, BrowserActivity.class);

            intent.setData(Uri.parse(actionAdCell.openUrl));
            if (!AppHelpers.isEmpty(actionAdCell.title)) {
                intent.putExtra("title", actionAdCell.title);
            }

            if (AppData.getInstance().isAppAdEnabled()) {
                intent.putExtra("bundle_is_from_app_ad", true);
                intent.putExtra("bundle_app_ad_from", 1);
                intent.putExtra("bundle_download_url", actionAdCell.downloadUrl);
                intent.putExtra("bundle_download_app_name", actionAdCell.appName);
                intent.putExtra("bundle_download_app_extra", String.valueOf(actionAdCell.adId));
                intent.putExtra("bundle_download_app_log_extra", actionAdCell.logExtra);
            }

            intent.putExtra("use_swipe", true);

            context.startActivity(intent);
        }
    }


    /**
     * Called for ad-flagged cells that neither the browser shortcut nor an app open consumed.
     * viewComments is already false for non-zero display types.
     */
    public abstract void doHandleItemClick(int position, CellRef cellRef, View view,
            boolean viewComments, boolean showWriteComment);

    /**
     * Reads the same adapter position as handleItemClick. For ad cells with a positive group and
     * ad id it logs an "embeded_ad" click with value 0. log_extra is attached only when non-empty,
     * and a JSON failure sends the event with no extra.
     */
    private void checkAdGroupClick(int position, boolean toComment) {
        if (getActivity() == null) {
            return;
        }
        final Object value = mAdapter.getItemAt(position);
        if (value instanceof CellRef) {
            final CellRef cellRef = (CellRef) value;
            if (cellRef.article != null && cellRef.isAdCell() && cellRef.article.groupId > 0) {
                if (cellRef.articleId > 0) {
                    JSONObject extraObj = null;
                    try {
                        final String logExtra = cellRef.logExtra;
                        if (!AppHelpers.isEmpty(logExtra)) {
                            extraObj = new JSONObject();
                            extraObj.put("log_extra", logExtra);
                        }
                    } catch (Exception e) {
                        extraObj = null;
                    }
                    AdEventLogger
                            .logEvent(mContext, "embeded_ad", "click", cellRef.articleId, 0, extraObj, 2);
                }
            }
        }
    }

    /**
     * Created lazily with the category and concern id at that moment. Later calls only change its
     * feedItem.
     */
    protected ListEventLogger mUgcEventHelper;

    /**
     * Always resets feedItem to mCurrentCellRef, so call it before logging about the current cell.
     * A caller logging about another cell assigns feedItem afterwards.
     */
    void ensureUgcEventHelper() {
        if (mUgcEventHelper == null) {
            mUgcEventHelper =
                    new ListEventLogger(getActivity(), mCurrentCellRef,
                            getCategoryName(), getConcernId(), mReferType);
        }

        mUgcEventHelper.feedItem = mCurrentCellRef;
    }

    @Override
    public void handleMoreActionClick(final int position, final View convertView,
            Object... params) {
        // The pressed cell becomes both mPendingItem and mCurrentCellRef, so later dialog
        // callbacks act on it. A cell with an empty action list gets the dislike popup (the row's
        // pop icon carries this listener over its dislike one).
        if (mAdapter == null || mFeedActionDialogManager == null) {
            return;
        }

        CellRef item = null;
        final Object value = mAdapter.getFeedItem(position);
        if (value instanceof CellRef) {
            item = (CellRef) value;
        }
        if (item != null) {
            List<ActionItem> actionItem = item.actionList;
            if (actionItem != null && actionItem.size() != 0) {

                mPendingItem = item;
                mCurrentCellRef = item;
                mClickedPopIcon = convertView;

                // The margin is the distance from the icon's right edge to the screen's right
                // edge. For example, on a 1080 px wide screen a 60 px icon at x 980 gives 1080 −
                // 60 − 980 = 40. That value becomes the right margin of both dialog arrows, so
                // they point at the icon.
                int[] location = new int[2];
                convertView.getLocationOnScreen(location);

                int margin = DimensUtils.getScreenWidth(getActivity()) - convertView.getWidth() - location[0];
                mFeedActionDialogManager.state = margin;

                final FeedActionDialogHolder dialogHolder = mFeedActionDialogManager;
                // A dialog still open from an earlier press, held weakly by the shared holder, is
                // dismissed first so only one shows.
                if (dialogHolder.dialogRef != null && dialogHolder.dialogRef.get() != null) {
                    dialogHolder.dialogRef.get().dismiss();
                }
                FeedActionDialog dialog = new FeedActionDialog(getActivity(), item, mMoreActionCallback);
                dialog.windowFocusListener = mWindowFocusChangeListener;
                int rightMargin = dialogHolder.state;
                if (dialog.topArrow != null
                        && dialog.topArrow.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) dialog.topArrow.getLayoutParams()).setMargins(0, 0, rightMargin, 0);
                }
                if (dialog.bottomArrow != null
                        && dialog.bottomArrow.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) dialog.bottomArrow.getLayoutParams()).setMargins(0, 0, rightMargin, 0);
                }
                dialogHolder.dialogRef = new WeakReference<>(dialog);
                dialog.show();

                // remove the  message
                mHandler.removeCallbacks(mHideNotifyTask);

                // Logs click_more for the pressed cell, which ensureUgcEventHelper takes from
                // mCurrentCellRef.
                ensureUgcEventHelper();
                mUgcEventHelper.logEvent("click_more");
            } else {
                handlePopIconClick(position, convertView, 0);
            }
        }
    }

    /**
     * FeedActionDialog calls this back. It only logs show_dislike_with_reason for mCurrentCellRef
     * when one is set, and returns null.
     */
    ActionCallback mMoreActionCallback = new ActionCallback() {
        @Override
        public Object onCallback(final Object... params) {
            if (mCurrentCellRef != null) {
                ensureUgcEventHelper();
                mUgcEventHelper.logEvent("show_dislike_with_reason");
            }
            return null;
        }
    };

    @Override
    public void handlePopIconClick(final int position, final View convertView,
            final int style) {

        if (mAdapter == null || dislikeDialogManager == null) {
            return;
        }

        CellRef item = null;
        final Object value = mAdapter.getFeedItem(position);
        if (value instanceof CellRef) {
            item = (CellRef) value;
        }
        if (item != null) {

            // The pending cell and index are set before the style check below.
            mPendingItem = item;
            mPendingIndex = position;

            // style gates the dislike UI. Style 0, which handleMoreActionClick passes, needs an
            // article with a positive group id. Styles 1, 9, 10, 16 and 30 need a positive ad id.
            // Style 44 removes the cell from the data and refreshes at once without any dialog.
            // Every other style goes on.
            switch (style) {
                case 0: {
                    FeedItem feedItem = item.article;
                    if (feedItem != null && feedItem.groupId > 0) {
                        break;
                    }
                    return;
                }
                case 1:
                case 9:
                case 10:
                case 16:
                case 30:
                    if (item != null && item.articleId > 0) {
                        break;
                    }
                    return;
                case 44:
                    getData().remove(mPendingItem);
                    refreshList();
                    return;
                default:
                    break;
            }

            mClickedPopIcon = convertView;

            List<DislikeItem> reasons = item.filterWords;
            // filterWords must be non-null, since size() is called on it. With reasons, the
            // DislikeDialog opens and the notify auto-hide is cancelled. With none, the small
            // no-reason popup is shown instead.
            boolean isEmpty = (item.filterWords.size() == 0);
            if (!isEmpty && dislikeDialogManager != null) {
                final ArticleActivityRef dialogManager = dislikeDialogManager;
                final FragmentActivity activity = getActivity();
                final boolean nightMode = mIsNightMode;
                final DislikePopupPositioner focusListener = mWindowFocusChangeListener;
                final ActivityWrapper clickListener = dislikeBtnClickListener;
                final String categoryName = getCategoryName();
                // Needs the anchor view, the activity and both listeners. If any is missing no
                // dialog opens, but the auto-hide below is still cancelled.
                if (convertView != null && item != null && activity != null && focusListener != null
                        && clickListener != null) {
                    if (dialogManager.activityRef != null && dialogManager.activityRef.get() != null) {
                        dialogManager.activityRef.get().dismiss();
                    }
                    Object sharedTag = DislikeDialog.selectedItems;
                    convertView.getId();
                    DislikeDialog dialog = new DislikeDialog(activity, item, categoryName);
                    dialog.setArrowUp(nightMode);
                    dialog.radius = focusListener;
                    dialog.sViewRestoreOnDetachLis = clickListener;
                    // Stored weakly in the shared holder so the next press, from this or another
                    // list fragment, can dismiss it.
                    dialogManager.activityRef = new WeakReference<>(dialog);
                    dialog.show();
                }
                mHandler.removeCallbacks(mHideNotifyTask);
            } else {
                showDislikePopWindow(convertView);
            }
        }

    }

    /**
     * Places the popup left of the anchor and centred on its padded content height. x = anchor
     * left − popup width + left padding − offset, and y = anchor top − half the popup height + top
     * padding + half the content height, each clamped at 0. For example, an anchor at (900, 500)
     * that is 40 px high with no padding, a 300×80 popup and offset 10 give x = 590 and y = 500 −
     * 40 + 20 = 480.
     */
    private void showDislikePopWindow(View view) {
        Activity act = getActivity();
        if(act == null || view == null){
            return;
        }
        DislikeEmptyPopup popup = new DislikeEmptyPopup(act);
        if (mDislikeListener != null && popup.dislikeTextView != null) {
            // The popup's button runs mDislikeListener through ConfirmClickListener. That listener
            // dismisses the popup and dislikes mPendingItem.
            ConfirmClickListener listener = new ConfirmClickListener(popup, mDislikeListener);
            popup.dislikeTextView.setOnClickListener(listener);
        }

        // Held weakly so that mDislikeListener can dismiss the popup.
        mDislikePopWindowRef = new WeakReference<>(popup);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int offsetX = act.getResources()
                .getDimensionPixelSize(R.dimen.dislike_dialog_horizontal_distance_to_anchor);
        int x = location[0] - (popup.contentView == null ? 0 : popup.contentView.getMeasuredWidth())
                + view.getPaddingLeft() - offsetX;
        int y = location[1] - (popup.contentView == null ? 0 : popup.contentView.getMeasuredHeight()) / 2 +view.getPaddingTop() + (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 2;
        if (x < 0) {
            x = 0;
        }
        if(y<0){
            y = 0;
        }
        if (popup.popupWindow != null) {
            Animation inAnimation = AnimationUtils.loadAnimation(popup.context, R.anim.dislike_pop_slide_in);
            if(inAnimation!=null && popup.contentView!=null){
                popup.contentView.startAnimation(inAnimation);
            }
            // Gravity 0 is no gravity, so x and y are used as screen coordinates from the top
            // left.
            popup.popupWindow.showAtLocation(view, 0
                    , x, y);
            EventLogger.logEvent(popup.context, "dislike", "menu_no_reason");
        }
    }

    /**
     * Weak reference to a dislike PopupWindow that mFavorListener and mOnCloseDlgListener dismiss
     * if it is still alive.
     */
    protected WeakReference<PopupWindow> mDislikePopRef;
    protected WeakReference<DislikeEmptyPopup> mDislikePopWindowRef;
    /**
     * Both shared holders are taken in doOnActivityCreated. Until then they are null, and the
     * pop-icon and more-action handlers return early.
     */
    public ArticleActivityRef dislikeDialogManager;
    public FeedActionDialogHolder mFeedActionDialogManager;
    /**
     * Anchor view of the last more-action or dislike press.
     */
    public View mClickedPopIcon;
    private GroupCommandHandler mCmdHandler;

    /**
     * Dismisses the popup if it is still alive, then toggles favorite on mPendingItem.
     */
    protected View.OnClickListener mFavorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PopupWindow window = null;
            if (mDislikePopRef != null) {
                window = mDislikePopRef.get();
            }
            if (window != null) {
                window.dismiss();
            }
            onFavorClick();
        }
    };

    /**
     * Dismisses the no-reason popup, then dislikes mPendingItem with the undo notify enabled.
     * Nothing happens when no cell is pending.
     */
    protected View.OnClickListener mDislikeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DislikeEmptyPopup popup = null;
            if (mDislikePopWindowRef != null) {
                popup = mDislikePopWindowRef.get();
            }
            if (popup != null) {
                popup.popupWindow.dismiss();
            }
            if (mPendingItem != null) {
                onDislikeClick(true);
            }
        }
    };

    protected View.OnClickListener mOnCloseDlgListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PopupWindow window = null;
            if (mDislikePopRef != null) {
                window = mDislikePopRef.get();
            }
            if (window != null) {
                window.dismiss();
            }
        }
    };

    /**
     * AdapterView positions include the header views, so subtracting them gives data positions. A
     * tap on a header gives a negative result, which is treated as position 0. For example, with
     * one header, list position 3 becomes data position 2.
     */
    protected AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int headerViewsCount = mListView.getHeaderViewsCount();
            if (headerViewsCount > 0) {
                position -= headerViewsCount;
            }
            handleItemClick(position < 0 ? 0 : position, view);
        }
    };

    /**
     * Passed into each DislikeDialog. Both of these objects wrap this fragment.
     */
    DislikePopupPositioner mWindowFocusChangeListener =
            new DislikePopupPositioner(this);
    protected ActivityWrapper dislikeBtnClickListener =
            new ActivityWrapper(this);

    /**
     * Updated on every scroll state change.
     */
    protected int mLastScrollState;

    /**
     * Passes true as the only vararg: viewComments on, write comment off.
     */
    @Override
    public void handleCommentClick(final int position, final View convertView) {
        handleItemClick(position, convertView, true);
    }

    @Override
    public boolean isPrimaryPage() {
        return true;
    }

    /**
     * Needs mAdapter to be set.
     */
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    protected List<CellRef> getData() {
        return mData;
    }

    protected ArticleQueryState getListData() {
        return mListData;
    }

    /**
     * Toggles userRepin on the pending cell's article and keeps repinCount in step. For example,
     * unfavoring with a count of 0 gives −1, which is raised back to 0. It shows a toast and sends
     * action 4 when the article is now favored, 5 otherwise.
     */
    protected void onFavorClick() {
        if (mPendingItem == null) {
            return;
        }
        final FeedItem article = mPendingItem.article;
        long itemId = mPendingItem.articleId;
        // article must be non-null. The toggle comes before any other check.
        article.userRepin = !article.userRepin;
        if (article.userRepin) {
            onCategoryEvent("favorite_menu", false);
        } else {
            onCategoryEvent("unfavorite_menu", false);
        }

        AppData.isGuardPassed();
        int action;
        if (article.userRepin) {
            article.repinCount++;
            action = 4;
            showToast(AppHelpers.themedRes(R.drawable.doneicon_popup_textpage), R.string.toast_favor);
        } else {
            article.repinCount--;
            if (article.repinCount < 0) {
                article.repinCount = 0;
            }
            action = 5;
            showToast(0, R.string.toast_unfavor);
        }
        // Stamps AppData.loadTimestamp with the current time.
        mAppData.loadTimestamp = System.currentTimeMillis();

        List<PlatformItem> logins = mSpipe.getLoginPlatforms();

        if (article.userRepin) {
            // When favoring with shareWhenFavor on and at least one login platform, the action is
            // sent with those platforms. Otherwise it is sent plain, and the ShareHelper config
            // decides the rest: it shares when its shareWhenFavor is set, or prompts when no
            // platform is logged in. Failing that, a one-time prompt is shown and its shown flag
            // is saved in the "app_setting" preferences.
            if (mAppData.shareWhenFavor && !logins.isEmpty()) {
                mActionHelper.sendActionWithPlatforms(action, article, itemId, logins);
            } else {
                mActionHelper.sendActionAt(action, article, itemId);
                final ShareHelper shareHelper = mShareHelper;
                if (article != null && article.userRepin) {
                    if (shareHelper.config.shareWhenFavor) {
                        EventLogger.logEvent(shareHelper.context, "xiangping", "favorite_forward");
                        if (shareHelper.accountManager.hasAnyPlatformLogin()) {
                            shareHelper.shareToPlatforms(article, itemId);
                        } else {
                            shareHelper.promptShareOnFavorite(article, itemId);
                        }
                    } else if (!shareHelper.config.shareWhenFavorShowed) {
                        final AppDataBase appData = shareHelper.config;
                        final Context context = shareHelper.context;
                        appData.shareWhenFavorShowed = true;
                        SharedPreferences.Editor editor = context.getSharedPreferences("app_setting", 0).edit();
                        editor.putBoolean("share_when_favor_showed", appData.shareWhenFavorShowed);
                        EditorCompat.apply(editor);
                        shareHelper.promptShareOnFavorite(article, itemId);
                    }
                }
            }
        } else {
            mActionHelper.sendActionAt(action, article, itemId);
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Cell that the more-action dialog was opened for. ensureUgcEventHelper logs against it and
     * onDislikeClick calls its onDislikeHandled.
     */
    protected CellRef mCurrentCellRef;

    protected void onVideoDislike() {
        // do nothing on the basic list fragment to allow child fragment to impl.
    }

    /**
     * Does nothing without a pending cell. Type 0 toggles the article's hidden flag. Types 1, 9,
     * 10, 16 and 30 toggle isDeleted and send ad feedback and dislike events. Any other type is
     * not marked. The new flag value decides whether the cell leaves the list.
     */
    public void onDislikeClick(boolean needDislikeTips) {
        if (mPendingItem == null) {
            return;
        }

        //点击了不喜欢按钮, 通知播放事件
        onVideoDislike();
        int type = mPendingItem.cellType;

        if (mCurrentCellRef != null) {
            mCurrentCellRef.onDislikeHandled();
        }

        boolean dislike;
        FeedItem article;
        if (type == 0) {
            article = mPendingItem.article;
            if (article == null) {
                return;
            }

            // Because this is a toggle, disliking an already hidden article un-hides it, and
            // dislike becomes false.
            article.hidden = !article.hidden;
            dislike = article.hidden;
        } else if (type != 10 && type != 1 && type != 30 && type != 9 && type != 16) {
            dislike = false;
            article = null;
        } else {
            mPendingItem.isDeleted = !mPendingItem.isDeleted;
            dislike = mPendingItem.isDeleted;
            long itemId = mPendingItem.articleId;
            onCategoryEvent("dislike_menu", false);
            new AdFeedbackTask(mContext, itemId, "dislike").start();
            JSONObject json = new JSONObject();
            try {
                json.put("log_extra", mPendingItem.logExtra);
            } catch (JSONException e) {
            }
            AdEventLogger
                    .logEvent(mContext, "dislike",
                            "confirm_with_reason", itemId, 0, json, 2);
            if (type == 10) {
                AdEventLogger
                        .logEvent(mContext, "feed_download_ad",
                                "dislike", itemId, 0, json, 2);
            } else if (type == 16 && mPendingItem.actionAdCell != null) {
                AdEventLogger
                        .logEvent(mContext, "feed_call",
                                "dislike", itemId, mPendingItem.actionAdCell.actionType, json,
                                2);
            }
            article = null;
        }

        // The dislike action is sent for every type, before any removal below.
        sendDislikeAction();
        boolean refreshed = false;
        if (dislike) {
            // For the ad types article is null, so sendDislikeEvent returns without logging. Only
            // type 0 gets this event.
            sendDislikeEvent(mPendingItem, article);

            if (needDislikeTips) {
                showDislikeNotify(mPendingItem);
            }
            boolean refreshDirectly = true;
            final FeedListAdapter adapter =
                    mAdapter;
            final CellRef pendingItem = mPendingItem;
            final List<CellRef> dataList = adapter.items;
            // A row on screen collapses from its height to 1 px over mAnimationTime, and the
            // refresh waits for mOnRemoveAnmatorFinishListener. Cells that are off screen or
            // missing from the adapter are removed and refreshed at once. For example, with one
            // header, first visible 5 and the cell at 7, the child index is 7 − 5 + 1 = 3.
            int position = dataList.indexOf(pendingItem);
            final int firstVisiblePosition = mListView.getFirstVisiblePosition();
            final int lastVisiblePosition = mListView.getLastVisiblePosition();

            if (position >= 0 && position >= firstVisiblePosition
                    && position <= lastVisiblePosition) {
                int visibleIndex =
                        position - firstVisiblePosition
                                + mListView.getHeaderViewsCount();
                if (visibleIndex >= 0 && visibleIndex < mListView.getChildCount()) {
                    refreshed = true;
                    refreshDirectly = false;

                    final View mView = mListView.getChildAt(visibleIndex);

                    final ValueAnimator animator = ValueAnimator
                            .ofInt(mView.getHeight(), 1)
                            .setDuration(mAnimationTime);
                    //弹窗消失 listview item高度的变化
                    animator.addListener(new CollapseAnimatorListener(mView,
                            mOnRemoveAnmatorFinishListener));
                    animator.addUpdateListener(new HeightUpdateListener(mView));
                    animator.start();
                    // The animator is kept in the adapter, keyed by the row view. The finish
                    // listener removes it.
                    mAdapter.animators.put(mView, animator);
                }
            }

            if (refreshDirectly) {
                // Set just before the refresh. refreshList clears it only after refreshListHook,
                // so the hook can see whether a cellType −1 cell was present.
                mRefreshFromDislike = containsHasMoreRefreshCell();
                getData().remove(mPendingItem);
                refreshList();
                refreshed = true;
            }
        }

        // A cell that was toggled back (dislike false) still needs a redraw.
        if (!refreshed && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        final ArticleCache cache =
                ArticleCache.getInstance(mContext);

        // For known cell types, the operation is recorded in ArticleCache by cell key and id.
        if (cache != null && CellRef.isKnownCellTypeStatic(type)) {
            cache.recordCellOp(type, mPendingItem.cellKey, mPendingItem.cellId);
        }

        // The pending cell is consumed. Another dislike needs a new press.
        mPendingItem = null;
    }

    /**
     * Set only around dislike-driven refreshes and cleared at the end of refreshList.
     */
    protected boolean mRefreshFromDislike;

    /**
     * True when any cell has cellType −1. Empty or null data gives false.
     */
    protected boolean containsHasMoreRefreshCell() {
        if (getData() != null && getData().size() > 0) {
            for (CellRef cellRef: getData()) {
                if (cellRef != null && cellRef.cellType == -1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Selected filter words are read through this.mPendingItem. The label is confirm_no_reason
     * when none is selected and confirm_with_reason otherwise, and the event is logged against the
     * group id. If building the JSON throws, the label stays empty.
     */
    private void sendDislikeEvent(CellRef mPendingItem, ItemKey item) {
        if(mPendingItem == null){
            return;
        }
        List<DislikeItem> dislikeItems = this.mPendingItem.filterWords;
        if(item == null){
            return;
        }

        String filter = "";
        JSONObject extras = new JSONObject();
        try{
            extras.put("category_name", getCategoryName());
            extras.put("itemId", item.itemId);
            extras.put("aggrType", item.aggrType);
            JSONArray dislikeJsons = new JSONArray();
            for(DislikeItem iter : this.mPendingItem.filterWords){
                if(iter.selected){
                    dislikeJsons.put(iter.id);
                }
            }
            extras.put("filter_words", dislikeJsons);
            filter = dislikeJsons.length() == 0 ? "confirm_no_reason" : "confirm_with_reason";
            if(!AppHelpers.isEmpty(mPendingItem.logExtra)){
                extras.put("log_extra", mPendingItem.logExtra);
            }
        }catch (Exception err){
            err.printStackTrace();
        }
        EventLogger.logEvent(mContext, "dislike", filter
                ,item.groupId, 0L, extras);
        if(mCurrentCellRef!=null){
            mCurrentCellRef.onDislikeHandled();
        }
    }

    /**
     * Read by refreshList. While true, hidden ad-flagged type-0 cells are dropped. A subclass can
     * return false to keep them in the list.
     */
    public boolean getRemoveDislikedItem() {
        return true;
    }

    /**
     * Remembers the cell for undo, then shows a 5 s notify with a cancel label. The text depends
     * on whether mSpipe reports a login. Tapping cancel reaches handleCancelDislike through
     * NOTIFY_ACTION_DISLIKE.
     */
    protected void showDislikeNotify(CellRef cellRef) {
        if (!isViewValid() || cellRef == null) {
            return;
        }
        mLastDislikedItem = cellRef;
        int resId = mSpipe == null
                || !mSpipe.isLogin ? R.string.toast_dislike_success_anonymous : R.string.toast_dislike_success;
        doShowNotify(NOTIFY_ACTION_DISLIKE, null, resId, true, 5*1000,
                false, R.string.label_cancel_dislike);
    }

    /**
     * Posted with each notify's duration. It hides the bar using the action stored on the notify
     * view.
     */
    protected Runnable mHideNotifyTask = new Runnable() {
        @Override
        public void run() {
            final int notifyAction = getNotifyAction();
            doHideNotify(notifyAction);
        }
    };


    /**
     * Called at the end of every refreshList after the adapter update, while mRefreshFromDislike
     * is still set.
     */
    public abstract void refreshListHook();

    /**
     * No messages are handled here. The handler only runs posted runnables.
     */
    @Override
    public void handleMsg(Message msg) {

    }

    /**
     * Passed to ListEventLogger. It is 0 here.
     */
    protected long getConcernId() {
        return 0;
    }

    /**
     * −1 means there is no cell to keep in view. true means the adapter gets setItems without
     * first tagging rows for reuse.
     */
    public final int refreshList() {
        return refreshList(-1, true);
    }

    protected final int refreshList(final int visualCellPosition) {
        return refreshList(visualCellPosition, true);
    }

    /**
     * Tags each attached row view with item_reuse_tag set to TRUE.
     */
    public void setItemViewReuseTag(){
        if (null != mListView) {
         // 设置ListView子项的复用Tag
            final int count = mListView.getChildCount();
            for (int ind = 0; ind < count; ind++) {
                final View view = mListView.getChildAt(ind);
                view.setTag(R.id.item_reuse_tag, Boolean.TRUE);
            }
        }
    }

    /**
     * Prunes getData() in place, updates the adapter and returns the visual position corrected for
     * removed cells. For example, if visualCellPosition 5 points at cell C and two cells before it
     * are dropped, C's new index 3 is returned. If C itself is dropped or nothing is removed, the
     * input is returned unchanged.
     */
    public final int refreshList(int visualCellPosition,
                                 boolean jumpWithoutSetTagRecycle) {
        int lastPosition = visualCellPosition;
        if (getData() != null) {
            // Rows are tagged for reuse only when the caller asked for a plain notify. A removal
            // below switches to setItems anyway.
            if (!jumpWithoutSetTagRecycle) {
                setItemViewReuseTag();
            }

            CellRef visualCellItem = null;
            // fix visual_position
            final int index = lastPosition;
            if (index >= 0 && index < getData().size()) {
                visualCellItem = getData().get(index);
            }

            // remove unnecessary
            boolean modified = false;
            final boolean deleteDislikedItem = getRemoveDislikedItem();
            final Iterator<CellRef> it = getData().iterator();
            while (it.hasNext()) {
                CellRef cell = it.next();
                if (cell == null) {
                    continue;
                }

                boolean tobeRemoved = false;

                // Removal rules by cell type. For type 0, ad-flagged cells are dropped when the
                // article is pinned, or hidden while getRemoveDislikedItem() is true;
                // onGroupDeleted marks cells pinned for this. Type 10 drops deleted cells and app
                // ads that shouldSkipDownload. Types 1, 9, 16 and 30 drop deleted cells. Null
                // cells are kept.
                switch (cell.cellType) {

                    case 0:
                        if (cell.isAdCell() && cell.article != null && (cell.article.pinned
                                || deleteDislikedItem
                                && cell.article.hidden)) {
                            it.remove();
                            tobeRemoved = true;
                        }
                        break;
                    case 10:
                        if (cell.isDeleted) {
                            it.remove();
                            tobeRemoved = true;
                        } else {
                            final AppAd adModel = cell.appAdCell;
                            if (adModel != null && adModel.shouldSkipDownload(mContext)) {
                                it.remove();
                                tobeRemoved = true;
                            }
                        }
                        break;
                    case 1:
                    case 9:
                    case 16:
                    case 30:
                        if (cell.isDeleted) {
                            it.remove();
                            tobeRemoved = true;
                        }
                        break;
                }

                // 通用广告到期检查
                cell.adHasExpire = cell.getArticleId() > 0 && cell.expireSeconds > 0
                        && cell.adFetchTime >= 0
                        && cell.adFetchTime + cell.expireSeconds < (System.currentTimeMillis()
                        / 1000);
                // A cell with an ad id expires when fetch time plus expireSeconds is before the
                // current time in seconds. For example, a cell fetched at 1000 with 600 s lasts
                // until 1600. A zero expiry or a negative fetch time never expires. The flag is
                // recomputed for every cell, and expired cells not already removed are dropped and
                // recorded in AppData.
                if (!tobeRemoved && cell.adHasExpire) {
                    it.remove();
                    tobeRemoved = true;
                    mAppData.recordRemovedCell(cell);
                }

                if (!modified && tobeRemoved) {
                    modified = true;
                }
            }
            // After any removal the adapter always gets setItems, and the kept cell's new index is
            // found with indexOf.
            if (modified) {
                jumpWithoutSetTagRecycle = true;
                if (visualCellItem != null) {
                    final int temp = getData().indexOf(visualCellItem);
                    if (temp >= 0) {
                        lastPosition = temp;
                    }
                }
            }

            if (mAdapter != null) {
                // futureResolveData sees the pruned list before the adapter does.
                futureResolveData(getData());
                if (jumpWithoutSetTagRecycle) {
                    mAdapter.setItems(getData());
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }

            refreshListHook();
            mRefreshFromDislike = false;
            // The loading view is hidden only once there is data.
            if (mEmptyView != null && mEmptyView.getVisibility() == View.VISIBLE) {
                if (getData().size() > 0) {
                    mEmptyView.setVisibility(View.GONE);
                }
            }

            // fix no-data/ no-network category combo UI
            if (getData().isEmpty() && !NetworkUtils
                    .isNetworkAvailable(getActivity())) {
                // An empty list with no network shows the no-network view. Every other case hides
                // it.
                showNoNetView();
            } else {
                hideNoNetView();
            }
        }

        return lastPosition;
    }

    /**
     * Hook on the pruned data before the adapter update. It is empty here.
     */
    protected void futureResolveData(final List<CellRef> data) {

    }

    /**
     * Loads list data. The footer's retry runs it through onLoadMoreClick.
     */
    public abstract void queryData();

    /**
     * Creates the PopupToast lazily from the activity; nothing shows without one. The toast is
     * shown only while the list view exists, and onDestroy cancels it.
     */
    protected void showToast(int iconResId, int textResId) {
        if (mPopupToast == null) {
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            mPopupToast = new PopupToast(activity);
        }
        if (mListView != null) {
            mPopupToast.show(iconResId, textResId);
        }
    }

    /**
     * Hides with NOTIFY_ACTION_NONE.
     */
    protected void doHideNotify() {
        doHideNotify(0);
    }


    /**
     * Cancels the pending auto-hide and lets NotifyViewController animate the bar away. Nothing
     * happens without a valid view.
     */
    protected void doHideNotify(int action) {
        if (isViewValid() && mNotifyView != null) {
            mHandler.removeCallbacks(mHideNotifyTask);
            mNotifyViewHelper.dismissViewAboveNotify(mNotifyView);
        }
    }

    /**
     * The notify action is kept as the tag of the notify view.
     */
    protected int getNotifyAction() {
        if (null != mNotifyView) {
            Object tag = mNotifyView.getTag();
            if (tag instanceof Integer) {
                return (int) tag;
            }
        }
        return 0;
    }

    protected Animation mPopAnim;

    /**
     * notifyView相关字段
     */
    protected View mNotifyView;
    protected View mNotifyDivider;
    protected TextView mNotifyViewText;
    protected View mNotifyViewCancelLayout;
    protected View mNotifyViewCancel;
    /**
     * Resource and string notifies default to 2 s, no cancel button and NOTIFY_ACTION_NONE.
     */
    protected void showNotify(int resId) {
        showNotify(resId, true);
    }
    protected void showNotify(int resId, boolean saveLatest) {
        doShowNotify(NOTIFY_ACTION_NONE, null, resId, saveLatest, 2 * 1000, false, 0);
    }

    /**
     * NotifyViewController 辅助类，用于NotifyView动画的控制
     */
    protected NotifyViewController mNotifyViewHelper;




    protected void showNotify(String msg) {
        showNotify(msg, true);
    }

    public void showNotify(String msg, boolean saveLatest) {
        doShowNotify(NOTIFY_ACTION_NONE, msg, 0, saveLatest, 2 * 1000, false, 0);
    }

    /** Shows the message for the duration in milliseconds, or the usual 2 s when it is 0 or less. */
    public void showNotify(String msg, boolean saveLatest, int duration) {
        doShowNotify(NOTIFY_ACTION_NONE, msg, 0, saveLatest, duration > 0 ? duration : 2 * 1000, false, 0);
    }

    protected void doShowNotify(final int action, final String msg, final int msgResId,
                                final boolean saveLatest, final long duration,
                                final boolean showCancel, final int cancelTextId) {
        // The bar over the list shows the text (the action its tag) until mHideNotifyTask hides it;
        // a tip without text (the presenter's no-data one) shows nothing here.
        if (!isViewValid() || mNotifyView == null || (AppHelpers.isEmpty(msg) && msgResId == 0)) {
            return;
        }
        // A new message replaces any pending hide, so its own duration counts from now.
        mHandler.removeCallbacks(mHideNotifyTask);
        mNotifyView.setTag(action);
        // A non-null msg takes priority over msgResId.
        if (msg != null) {
            mNotifyViewText.setText(msg);
        } else {
            mNotifyViewText.setText(msgResId);
        }
        // The cancel area and divider show when showCancel is set or a cancel text id is given.
        // Otherwise both are gone.
        int cancelVisibility = showCancel || cancelTextId != 0 ? View.VISIBLE : View.GONE;
        DimensUtils.setViewVisibility(mNotifyViewCancelLayout, cancelVisibility);
        DimensUtils.setViewVisibility(mNotifyDivider, cancelVisibility);
        DimensUtils.setViewVisibility(mNotifyView, View.VISIBLE);
        mNotifyViewHelper.showNotifyView();
        mHandler.postDelayed(mHideNotifyTask, duration);
    }

    /**
     * −1 means there is no remaining-time data, which selects the default rest message.
     */
    public void showNotify(AdClickHandler ad, boolean isNightMode) {
        showNotify(ad, isNightMode, -1 /*无定时数据*/);
    }

    /**
     * In night mode or with no time left, mDefaultAds (loaded from ss_have_a_rest when empty)
     * shows for 4 s. Otherwise each "%s" in the ad's template is replaced by the seconds left, or
     * its displayInfo is used. A non-empty tip shows for displayDuration seconds as
     * NOTIFY_ACTION_ADS_TIP, logs tips_show and sends the track URLs. For example, "%s s" with 30
     * gives "30 s".
     */
    protected void showNotify(final AdClickHandler ad, final boolean isNightMode,
                              final int remainSeconds) {
        if (!isViewValid()) {
            return;
        }

        mAdsAppItem = ad;
        // Any notify that is showing is hidden at once, without animation.
        if (mNotifyView != null) {
            mNotifyView.setVisibility(View.GONE);
            mHandler.removeCallbacks(mHideNotifyTask);
        }
        if (AppHelpers.isEmpty(mDefaultAds)) {
            mDefaultAds = getString(R.string.ss_have_a_rest);
        }
        if (isNightMode || remainSeconds <= 0) {
            doShowNotify(NOTIFY_ACTION_NONE, mDefaultAds, 0, true, 4 * 1000,
                    false, 0);
        } else {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            if (ad != null) {
                String tips = "";
                if (!AppHelpers.isEmpty(ad.displayTemplate)) {
                    tips = ad.displayTemplate
                            .replace("%s", String.valueOf(remainSeconds));
                } else if (!AppHelpers.isEmpty(ad.displayInfo)) {
                    tips = ad.displayInfo;
                }

                if (!AppHelpers.isEmpty(tips)) {
                    doShowNotify(NOTIFY_ACTION_ADS_TIP, tips, 0, true,
                            ad.displayDuration * 1000L, false, 0);
                    EventLogger.logEvent(activity, "notify", "tips_show",
                            ad.adId, 0L);
                    AdUrlHandler.sendTrackUrls(ad.trackUrls, getActivity());
                }
            }
        }
    }

    /**
     * Stored as the notify view's tag. getNotifyAction reads it back and gives 0 when there is no
     * Integer tag.
     */
    protected static final int NOTIFY_ACTION_NONE = 0;
    protected static final int NOTIFY_ACTION_ADS_TIP = 1;
    protected static final int NOTIFY_ACTION_DISLIKE = 2;

    /**
     * Only the ads tip acts. It tries to open the app from its URL and package, or else opens or
     * downloads it, then logs tips_click. mAdsAppItem is cleared, so a second tap does nothing.
     */
    protected void onClickNotifyText(int action) {
        if (!isViewValid()) {
            return;
        }

        FragmentActivity activity = getActivity();

        switch (action) {
            case NOTIFY_ACTION_ADS_TIP: {
                if (activity != null && mAdsAppItem != null) {
                    if (!AdUrlHandler
                            .tryOpenApp(activity,
                                    mAdsAppItem.openUrl,
                                    mAdsAppItem.appPackageName)) {
                        mAdsAppItem.openOrDownload(activity);
                    }
                    EventLogger.logEvent(activity, "notify", "tips_click",
                            mAdsAppItem.adId, 0L);
                }
                mAdsAppItem = null;
                break;
            }
        }
    }

    /**
     * Only the cancel button of the dislike notify undoes anything.
     */
    protected void onClickNotifyCancel(int action) {
        if (!isViewValid()) {
            return;
        }

        switch (action) {
            case NOTIFY_ACTION_DISLIKE:
                handleCancelDislike();
                break;

        }
    }

    /**
     * Reinserts the last disliked cell by behotTime. It counts the leading cells whose behotTime
     * is not below the item's and inserts there, keeping descending order. For example, with times
     * 90, 80, 60 and an item at 70, it goes to index 2. It stops if the item is found before that
     * point (the same object, or for type 0 the same group) or if a type-0 article is no longer
     * hidden.
     */
    private void handleCancelDislike() {
        CellRef item = mLastDislikedItem;
        mLastDislikedItem = null;

        if (item == null || getData() == null || mAdapter == null) {
            return;
        }

        int index = 0;
        if (item.cellType == 0) {
            final Article article = item.article;
            if (article == null || !article.hidden) {
                return;
            }

            // 搜索被取消的文章在列表中的位置，找到合适的插入位置
            for (CellRef ref : getData()) {
                if (ref.behotTime < item.behotTime) {
                    break;
                }
                if (ref == item
                        || ref.article != null && article != null
                        && ref.article.groupId == item.article.groupId) {
                    return;
                }
                index++;
            }
            if (index > getData().size()) {
                return;
            }

            article.hidden = false;
            // After clearing hidden, action 10 is sent for the article with the cell's ad id.
            mActionHelper.sendActionAt(10,
                    article,
                    item.articleId);
        } else {
            for (CellRef ref : getData()) {
                if (ref.behotTime < item.behotTime) {
                    break;
                }
                if (ref == item) {
                    return;
                }
                index++;
            }
            if (index > getData().size()) {
                return;
            }
            item.isDeleted = false;
        }
        // Type-10 cells must carry appAdCell here, since its fields are read without a check.
        if (item.cellType == 10) {
            AdEventLogger.logEvent(mContext, "feed_download_ad",
                    "undislike", item.appAdCell.adId, item.appAdCell.logExtra);
        } else if (item.cellType == 16 && item.actionAdCell != null) {
            AdEventLogger.logEvent(mContext, "feed_call",
                            "undislike", item.actionAdCell.adId,
                            item.actionAdCell.actionType, item.actionAdCell.logExtra, 2);
        }

        // refreshList keeps the cell now that its hidden or isDeleted flag is cleared.
        getData().add(index, item);
        refreshList();
    }

    /**
     * Any scroll start hides a visible notify that has no cancel button. A notify with cancel,
     * such as the dislike undo, stays until its timer runs out.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mLastScrollState = scrollState;
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mNotifyView != null && mNotifyViewCancelLayout != null && //
                mNotifyView.getVisibility() == View.VISIBLE && mNotifyViewCancelLayout.getVisibility() != View.VISIBLE) {
            mHideNotifyTask.run();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    /**
     * Passes the pull-refresh scroll offsets on so that the header notify follows the pull.
     */
    @Override
    public void onViewScrollChanged(int l, int t, int oldl, int oldt) {
        if (mNotifyViewHelper != null) {
            mNotifyViewHelper.onPullRefreshScroll(mPullRefreshList, t, oldt);
        }
    }

    @Override
    public int contextType() {
        return 0;
    }

    /**
     * Cached rest message for ad notifies, loaded on first use.
     */
    protected String mDefaultAds;

    protected ShareHelper mShareHelper;

    protected CommentDialog mShareDialog;

    protected boolean mLastReadLocalEnable;

    // top-of-section
    protected int mSectionHeight = 0;

    /**
     * True only when the local flag, AppData support and the AB setting all allow it.
     */
    protected boolean IsLastReadEnable() {
        return mLastReadLocalEnable
                && mAppData.isLastReadSupported()
                && AppData.getInstance().getAbSettings().isFeedShowLastReadDocker();
    }

    protected PopupToast mPopupToast;
    public AppData mAppData;
    /**
     * Account manager. Its isLogin picks the dislike toast text, and its login platforms decide
     * how a favor is shared.
     */
    public AccountManager2 mSpipe;
    public NetworkMonitor mNetworkMonitor;

    public ActionController mArticleActionHelper;
    protected ArticleActionHandler mActionHelper;
    protected ActionController batchActionHelper;

    public ArticleShareHelper mArticleShareHelper;

    public com.ss.android.article.base.feature.detail.presenter.NotifyViewController mDetailHelper;

    /**
     * Ad whose tip is in the notify bar. showNotify sets it and a tap on the text clears it.
     */
    public AdClickHandler mAdsAppItem;

    private CollapseListener mOnRemoveAnmatorFinishListener = new CollapseListener() {
        @Override
        public void onCollapseFinished(final View view, final boolean isCanceled) {
            // A finished collapse drops the animator and refreshes the list without the disliked
            // cell. A cancelled one (its row went to the scrap heap, in the list's layout) gives the
            // view its height back and does the same once that layout is done.
            if (isCanceled) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setLayoutParams(lp);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onCollapseFinished(view, false);
                    }
                });
            }
            // deleteDismissedItem refreshes only while the view is valid. refreshList then removes
            // the cell because of the flag that onDislikeClick set.
            if (!isCanceled) {
                if (mAdapter != null) {
                    mAdapter.animators.remove(view);
                }
                mRefreshFromDislike = containsHasMoreRefreshCell();
                deleteDismissedItem();
            }
        }
    };


    // /////////////////////////////////////////////////////////////////////////
    // / feed ui refactor {BEGIN}...

    public DiggAnimationView mDiggAnimationView;

    // ListView
    public FooterHolder mFooter;
    protected TextView mFootLoading;
    protected TextView mLoadMore;

    protected TextView mEmptyNotifyView;

    private LoadingFlashView mEmptyView;

    protected static final boolean SET_ITEM_CLICK_LISTENER = false;

    public NoDataView mNoDataView;
    protected NoDataView mNoNetView;

    /**
     * Footer state helper whose retry reloads through onLoadMoreClick.
     */
    public final class FooterHolder extends LoadingStateHelper {
        public FooterHolder(final View footView) {
            super(footView);
        }

        @Override
        public final void onRetry() {
            onLoadMoreClick();
        }

    }

    /**
     * Load more only runs queryData. Subclasses can override it to add checks.
     */
    protected void onLoadMoreClick() {
        queryData();
    }

    void deleteDismissedItem() {
        if (isViewValid()) {
            refreshList();
        }
    }

    /**
     * Null here. The VisibilityEvent in showNoNetView and showNoDataView is posted only for
     * "__all__", and event logs carry this value.
     */
    @Override
    public String getCategoryName() {
        return null;
    }

    /**
     * For an Article with a positive group id, finds the first type-0 cell of that group and
     * copies the update into its article unless it is the same object. Pinned type-0 cells seen
     * before that match set cleanPinned. The list refreshes only when something was found or
     * pinned and the fragment is active, and cleanPinned selects setItems over a plain notify.
     */
    @Override
    public void onGroupUpdate(FeedItem info) {

        if (info != null && (info instanceof Article)) {
            boolean cleanPinned = false;
            boolean found = false;
            Article article = (Article) info;
            long messageId = article.groupId;
            if (messageId > 0 && getData() != null && !getData().isEmpty()) {
                for (int i = 0; i < getData().size(); i++) {
                    CellRef ref = getData().get(i);
                    if (ref != null && ref.cellType == 0
                            && ref.article != null) {
                        if (ref.article.groupId == messageId) {
                            found = true;
                            if (ref.article != article) {
                                ref.article.copyFrom(article);
                            }
                            break;
                        } else if (ref.article.pinned) {
                            cleanPinned = true;
                        }
                    }
                }
                if (!found && !cleanPinned) {
                    // 没找到,也没在pinned状态中，啥都不干
                    return;
                }
                if (!isActive()) {
                    // fragment 当前不为active, 直接返回
                    return;
                }

                refreshList(mListData.position, cleanPinned);
            }

        }
    }

    /**
     * Marks every unpinned type-0 cell of that group as pinned, which refreshList drops for
     * ad-flagged cells. It then refreshes with setItems while active.
     */
    @Override
    public void onGroupDeleted(FeedItem info) {
        if (info != null && info.groupId > 0 && getData() != null && !getData().isEmpty()) {
            boolean found = false;
            for (CellRef ref : getData()) {
                if (ref != null && ref.cellType == 0
                        && ref.article != null && !ref.article.pinned
                        && ref.article.groupId == info.groupId) {
                    ref.article.pinned = true;
                    found = true;
                }
            }
            if (mAdapter != null) {
                if (found && isActive()) {
                    refreshList(mListData.position, true);
                }
            }
        }
    }

    /**
     * Removes every cell whose ad id matches and records each one in AppData. This happens even
     * when the fragment is inactive; only the refresh is then skipped.
     */
    @Override
    public void onAdDeleted(long adId) {
        if (adId > 0 && getData() != null && !getData().isEmpty()) {
            boolean found = false;
            Iterator<CellRef> it = getData().iterator();
            while (it.hasNext()) {
                CellRef ref = it.next();
                if (ref != null && ref.getArticleId() > 0 && ref.getArticleId() == adId) {
                    // 删除广告
                    it.remove();
                    mAppData.recordRemovedCell(ref);
                    found = true;
                }
            }
            if (mAdapter != null) {
                if (found && isActive()) {
                    refreshList(mListData.position, true);
                }
            }
        }
    }

    /**
     * Starting stamps the current time in milliseconds. Otherwise the stamp is reset to 0.
     */
    protected void enableLoadMoreTimeStamp(boolean start) {
        mLastLoadMoreTimestamp = start ? System.currentTimeMillis() : 0;
    }

    // /////////////////////////////////////////////////////////////////////////
    // / feed ui refactor {END}...

    // /////////////////////////////////////////////////////////////////////////
    // / pop-view-press

    public void setSelectionFromTop(int position) {
        // Scrolls only when the row is off screen. The data position is shifted by the header
        // count, then it must be above the first visible row, or below the last one and inside the
        // list count. It lands mSectionHeight below the top. For example, with one header,
        // position 9 becomes 10, and if rows 2–8 are visible the list scrolls.
        if (mAdapter == null || position < 0
                || position >= getData().size()) {
            return;
        }
        position += mListView.getHeaderViewsCount();
        int fv = mListView.getFirstVisiblePosition();
        int lv = mListView.getLastVisiblePosition();
        if (position < fv || position > lv && position < mListView.getCount()) {
            mListView.setSelectionFromTop(position, mSectionHeight);
        }
    }

    /**
     * Builds a "dislike" ItemAction for inline cell types only. groupId comes from the article for
     * type 0 and from the ad id for types 9, 10 and 16; every other type uses 0. Item id and
     * aggregation type are filled only when isAdCell() is true.
     */
    private void sendDislikeAction() {
        if (this.mPendingItem == null) {
            return;
        }

        if (!CellRef.isInlineCellType(this.mPendingItem.cellType)) {
            return;
        }

        long groupId;
        long itemId = 0;
        int aggrType = 0;

        switch (mPendingItem.cellType) {
            case 0:
                groupId = mPendingItem.article != null ? mPendingItem.article.groupId : 0;
                break;
            case 1:
                groupId = 0;
                break;
            case 9:
            case 10:
            case 16:
                groupId = mPendingItem.articleId;
                break;
            case 25: {
                final CellPagerAdapter extra = mPendingItem.cellExtra;
                groupId = 0;
                break;
            }
            default:
                groupId = 0;
                break;
        }

        if (this.mPendingItem.isAdCell()) {
            // isAdCell() cells must have an article here, since it is read without a check.
            itemId = this.mPendingItem.article.itemId;
            aggrType = this.mPendingItem.article.aggrType;
        }

        // Action type 1 by default. It becomes 3 for type 0 with an ad id and for types 1, 9, 10
        // and 30, 7 for type 25 and 8 for type 32. Type 3 also puts the ad id, clicked (readTime >
        // 0) and log_extra into the payload.
        int type = 1;
        switch (mPendingItem.cellType) {
            case 0:
                if (mPendingItem.articleId > 0) {
                    type = 3;
                }
                break;
            case 1:
            case 9:
            case 10:
            case 30:
                type = 3;
                break;
            case 25:
                type = 7;
                break;
            case 32:
                type = 8;
                break;
        }

        long nowMills = System.currentTimeMillis();
        JSONObject obj = new JSONObject();
        try {
            obj.put("extra", this.mPendingItem.extraData);
            JSONArray jsonArray = new JSONArray();
            for (DislikeItem dislikeItem: this.mPendingItem.filterWords) {
                if (dislikeItem.selected) {
                    jsonArray.put(dislikeItem.id);
                }
            }
            obj.put("filter_words", jsonArray);

            if (type == 3) {
                obj.put("ad_id", this.mPendingItem.getArticleId());
                obj.put("clicked", this.mPendingItem.readTime > 0);
                obj.put("log_extra", this.mPendingItem.logExtra);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.debug(TAG, "exception in sendDislikeAction : " + e.toString());
        }
        final String subData = obj.toString();
        final ItemAction itemAction = new ItemAction("dislike", new ItemKey(groupId, itemId, aggrType),
                type, nowMills, subData);

        ActionController batchActionHelper = this.batchActionHelper;
        CellRef itemForArticle = this.mPendingItem;
        Article article = null;
        switch (itemForArticle.cellType) {
            case 0:
                article = itemForArticle.article;
                break;
            default:
                break;
        }

        // A valid action goes to ActionManager, with the article for type 0 only. When the network
        // is up, it is also sent on a SendActionThread using the batch controller's handler.
        if (itemAction.isValid()) {
            ActionManager.getInstance();
            ActionManager.onActionWithItem(itemAction, article);
            if (batchActionHelper.context != null && NetworkUtils.isNetworkAvailable(batchActionHelper.context)){
                (new SendActionThread(batchActionHelper.context, batchActionHelper.handler, itemAction)).start();
            }
        }
    }

    @Override
    public void onPanelDislike(long cellRefId, boolean needDislikeTips) {
        if (!isViewValid()) {
            return;
        }

        // mPendingItem is cleared before the search, so when nothing matches no cell stays
        // pending. A match marks its extra consumed and the cell deleted, makes it pending and
        // runs onDislikeClick.
        if (cellRefId > 0 && getData() != null && !getData().isEmpty()) {
            boolean found = false;
            mPendingItem = null;
            for (CellRef cellRef: getData()) {
                if (cellRef != null && cellRef.isPlayableVideo()
                        && !cellRef.isDeleted) {
                    CellPagerAdapter extra = cellRef.cellExtra;
                    if (extra != null && !extra.consumed && 0L == cellRefId) {
                        extra.consumed = true;
                        // 删除
                        cellRef.isDeleted = true;
                        mPendingItem = cellRef;
                        found = true;
                        break;
                    }
                }
            }

            if (mAdapter != null && found) {
                    onDislikeClick(needDislikeTips);
            }
        }
    }

    @Override
    public void onPanelRefresh(long cellRefId) {
        if (!isViewValid()) {
            return;
        }
        // Refreshes with setItems at the saved position when a matching unconsumed video cell
        // exists and the fragment is active. Unlike onPanelDislike, it changes no cell.
        if (cellRefId > 0 && getData() != null && !getData().isEmpty()) {
            boolean found = false;
            for (CellRef cellRef: getData()) {
                if (cellRef != null && cellRef.isPlayableVideo() && !cellRef.isDeleted) {
                    CellPagerAdapter extra = cellRef.cellExtra;
                    if (extra != null && !extra.consumed && 0L == cellRefId) {
                        found = true;
                    }
                }
            }
            if (mAdapter != null && found) {
                if (found && isActive()) {
                    refreshList(mListData.position, true);
                }
            }
        }
    }

}
