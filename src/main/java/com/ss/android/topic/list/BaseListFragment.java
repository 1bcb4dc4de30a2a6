/*
 * Shows the pages of a DataProvider in a pull-to-refresh list, with a footer for paging state and
 * a notify bar header for refresh errors. Subclasses supply the layout, the adapter and the
 * provider, and the layout must hold a PullToRefreshListView with id list. onViewCreated wraps the
 * subclass adapter in a CommentAdapter that carries the footer, and registers the fragment as the
 * provider's listener. Scrolling to the bottom calls loadMore, and pulling calls refresh. The
 * provider answers through onLoadStart, onLoadFinished and onLoadError, which update tips, footer
 * and notify bar and copy the provider's pages into the adapter. onDestroyView unregisters the
 * listener and drops pending handler work.
 */
package com.ss.android.topic.list;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.OnViewScrollListener;
import com.ss.android.article.base.ui.LoadingFlashView;
import com.ss.android.article.base.ui.NoDataImageFactory;
import com.ss.android.article.base.ui.NoDataTextFactory;
import com.ss.android.article.base.ui.NoDataView;
import com.ss.android.article.base.ui.NoDataViewFactory;
import com.ss.android.article.base.ui.NotifyViewController;
import com.ss.android.article.base.ui.PopInterpolator;
import com.ss.android.article.common.http.ApiError;
import com.ss.android.article.common.provider.DataProvider;
import com.ss.android.article.common.loader.LoadListener;
import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.newmedia.widget.LoadingStateHelper;
import com.ss.android.topic.adapter.CommentAdapter;
import com.ss.android.topic.tips.TipsType;
import com.ss.android.ugc.R;
import com.ss.android.ui.adapter.ItemSink;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListFragment<PAGE, MODEL> extends BaseFragment implements WeakHandler.MessageCallback, OnViewScrollListener, LoadListener {
    /**
     * The subclass adapter, which must implement ItemSink to receive pages; the list itself shows
     * footerAdapter, which wraps it.
     */
    protected BaseAdapter adapter;
    public LoadingStateHelper footer;
    public View footerView;
    /**
     * Runs on the main looper and is used here only to post and cancel hideNotifyRunnable;
     * handleMsg ignores messages.
     */
    WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);
    public ListView listView;
    /**
     * Private and only set here, so onViewCreated always starts a refresh.
     */
    private boolean refreshOnCreate = true;
    NotifyViewController notifyViewController;
    View notifyView;
    private PullToRefreshListView pullToRefreshListView;
    private LoadingFlashView loadingView;
    private TextView notifyTextView;
    protected DataProvider<PAGE, MODEL> dataProvider;
    public CommentAdapter footerAdapter;
    private NoDataView noDataView;
    // Hides the notify bar again after it was shown
    Runnable hideNotifyRunnable = new Runnable() {
        @Override
        public final void run() {
            BaseListFragment<PAGE, MODEL> fragment = BaseListFragment.this;
            // The view may already be destroyed when the delayed post fires, so the bar is only
            // dismissed while the view is valid.
            if (fragment.isViewValid() && fragment.notifyView != null) {
                // Removing the runnable cancels any further pending copy, so a newer timer cannot
                // dismiss the bar a second time.
                fragment.handler.removeCallbacks(fragment.hideNotifyRunnable);
                fragment.notifyViewController.dismissViewAboveNotify(fragment.notifyView);
            }
        }
    };

    protected abstract BaseAdapter createAdapter();

    protected abstract DataProvider<PAGE, MODEL> createDataLoader();

    protected abstract int getLayoutId();

    protected boolean canPullToRefresh() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return AppHelpers.inflate(container, getLayoutId());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notify view is optional; without it notifyTextView stays null and the error bar in
        // onLoadError is skipped.
        this.notifyView = view.findViewById(R.id.notify_view);
        if (this.notifyView != null) {
            this.notifyTextView = (TextView) this.notifyView.findViewById(R.id.notify_view_text);
        }
        // May be null; onLoadStart then shows a loading tip over the list, and onLoadError shows a
        // toast instead of the notify bar.
        this.loadingView = (LoadingFlashView) view.findViewById(R.id.empty_load_view);
        this.pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list);
        this.listView = this.pullToRefreshListView.getRefreshableView();
        this.notifyViewController = new NotifyViewController(view.getContext());
        // The header is added before setAdapter, the order ListView required on older platform
        // versions.
        this.listView.addHeaderView(this.notifyViewController.getNotifyView());
        this.pullToRefreshListView.setOnViewScrollListener(this);
        this.footerView = AppHelpers.inflate(this.listView, R.layout.page_list_footer);
        // The footer's retry action calls loadMore on this fragment's provider; it starts hidden
        // until a paging state is set.
        this.footer = new FooterLoadingHelper(this, this.footerView.findViewById(R.id.ss_footer_content));
        this.footer.hide();
        this.adapter = createAdapter();
        this.footerAdapter = new CommentAdapter(this.adapter);
        // The check keeps the footer from being added twice to the wrapper's footer list.
        if (!this.footerAdapter.footerViews.contains(this.footerView)) {
            this.footerAdapter.footerViews.add(this.footerView);
            this.footerAdapter.notifyDataSetChanged();
        }
        this.listView.setAdapter(this.footerAdapter);
        this.dataProvider = createDataLoader();
        // From here the provider's load callbacks reach this fragment until onDestroyView removes
        // it.
        this.dataProvider.listeners.add(this);
        final BaseListFragment<PAGE, MODEL> baseListFragment = this;
        baseListFragment.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Paging is only considered once the list has items and the provider reports more
                // pages.
                if (baseListFragment.dataProvider != null && baseListFragment.adapter.getCount() > 0 && baseListFragment.dataProvider.hasMore) {
                    if (!NetworkUtils.isNetworkAvailable(baseListFragment.getContext())) {
                        // Switch the footer into its network error state
                        LoadingStateHelper footer = baseListFragment.footer;
                        footer.showError(R.string.ss_error_network_error);
                    } else if (visibleItemCount < baseListFragment.adapter.getCount() || baseListFragment.footer.state == 6) {
                        // totalItemCount includes the notify header and the footer, so with 20
                        // adapter items the total is 22; first 14 plus 8 visible gives 22, meaning
                        // the footer row is on screen and the next page is requested unless one is
                        // already loading.
                        if (visibleItemCount + firstVisibleItem == totalItemCount && !baseListFragment.dataProvider.loading) {
                            baseListFragment.dataProvider.loadMore();
                            // The subclass hook runs only when a page load was just started, not
                            // on every scroll.
                            baseListFragment.onListScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
                        }
                    } else {
                        baseListFragment.footer.showMore();
                    }
                }
            }
        });
        if (canPullToRefresh()) {
            this.pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public final void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // A pull always reloads from the head through the provider; the results come
                    // back through onLoadFinished or onLoadError.
                    baseListFragment.dataProvider.refresh();
                    BaseListFragment.onLoadMoreHook();
                }
            });
        } else {
            // Without pull-to-refresh the list never shows the pull header, and refreshData calls
            // the provider directly.
            this.pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        if (this.refreshOnCreate) {
            refreshData();
        }
    }

    protected void onListScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    protected static void onLoadMoreHook() {
    }

    @Override
    public void onStop() {
        if (this.noDataView != null) {
            this.noDataView.stop();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Unregistering first stops load callbacks from touching views that are being destroyed.
        this.dataProvider.listeners.remove(this);
        // Passing null removes every pending post, including a queued hideNotifyRunnable.
        this.handler.removeCallbacksAndMessages(null);
        if (this.notifyViewController != null) {
            this.notifyViewController.cancelAnimations();
        }
        super.onDestroyView();
    }

    @Override
    public void handleMsg(Message msg) {
    }

    public void refreshData() {
        if (canPullToRefresh()) {
            // Starts the pull header's refreshing state, counting on the refresh listener set in
            // onViewCreated to call refresh on the provider.
            this.pullToRefreshListView.setRefreshing(true);
        } else {
            this.dataProvider.refresh();
        }
    }

    @Override
    public void onLoadStart(boolean isHead, boolean fromCache) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // A head load only shows a loading tip when the list is empty and there is no loading
            // view; a head load over existing items changes nothing.
            if (isHead && this.adapter.isEmpty()) {
                if (this.loadingView == null) {
                    AppHelpers.showTips(this.pullToRefreshListView, TipsType.LOADING);
                }
            } else if (!isHead) {
                // A page load shows the loading state in the footer.
                this.footer.showLoading();
            }
        }
    }

    @Override
    public void onLoadFinished(boolean refreshHead, boolean fromCache) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (refreshHead && canPullToRefresh()) {
                // Ends the pull header animation started by refreshData or a user pull.
                this.pullToRefreshListView.onRefreshComplete();
            }
            if (this.adapter.isEmpty()) {
                hideLoadingView();
                AppHelpers.hideTips(this.pullToRefreshListView, new TipsType[]{TipsType.LOADING});
            }
            hideNoDataView();
            // Once the provider has no more pages the footer shows the end message, which also
            // keeps the scroll listener from loading again.
            if (!this.dataProvider.hasMore) {
                this.footer.showMessage(R.string.no_more_data);
            }
            if (this.adapter instanceof ItemSink) {
                ItemSink selfAdapter = (ItemSink) this.adapter;
                DataProvider<PAGE, MODEL> dataProvider = this.dataProvider;
                // Pages are copied into a new list, so the adapter does not share the provider's
                // own list.
                List pages = new ArrayList<>(dataProvider.pages.size());
                pages.addAll(dataProvider.pages);
                selfAdapter.setItems(pages);
            } else if (Logger.debug()) {
                throw new IllegalArgumentException("origin adapter must implement IPageListAdapter");
            }
            // The wrapper is notified, since it is the adapter the list observes.
            this.footerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onLoadError(boolean refreshHead, Throwable error) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // Head errors show a message; page errors only switch the footer into its error state
            // with retry.
            if (refreshHead) {
                String errorTips = null;
                if (error instanceof ApiError) {
                    // A server-provided tip wins; an empty or missing tip falls back to the
                    // network error text.
                    errorTips = ((ApiError) error).mErrorTips;
                }
                if (TextUtils.isEmpty(errorTips)) {
                    errorTips = getResources().getString(R.string.ss_error_network_error);
                }
                if (canPullToRefresh()) {
                    this.pullToRefreshListView.onRefreshComplete();
                }
                if (this.loadingView != null) {
                    hideLoadingView();
                    // Offline with no pages loaded shows the full no-data view instead of the
                    // notify bar.
                    if (!NetworkUtils.isNetworkAvailable(getActivity()) && this.dataProvider.pages.isEmpty()) {
                        showNoData();
                    } else if (isViewValid() && this.notifyView != null && errorTips != null) {
                        // Cancelling the pending hide lets a repeated error restart the two second
                        // timer instead of being dismissed early.
                        this.handler.removeCallbacks(this.hideNotifyRunnable);
                        if (errorTips != null) {
                            this.notifyTextView.setText(errorTips);
                        } else {
                            this.notifyTextView.setText(0);
                        }
                        DimensUtils.setViewVisibility(this.notifyView, View.VISIBLE);
                        NotifyViewController notifyViewController = this.notifyViewController;
                        final View notifyView = this.notifyView;
                        TextView textView = this.notifyTextView;
                        if (textView != null && notifyView != null) {
                            // Pop the notify bar and its text in
                            DimensUtils.setViewVisibility(textView, View.VISIBLE);
                            DimensUtils.setViewVisibility(notifyView, View.VISIBLE);
                            // The bar scales from 0.95 and fades from 0.7 to full, and its text
                            // pops from 0.8 to full size.
                            ObjectAnimator animtor1 = ObjectAnimator.ofFloat(notifyView, "ScaleX", new float[]{0.95f, 1.0f});
                            ObjectAnimator animator2 = ObjectAnimator.ofFloat(notifyView, "alpha", new float[]{0.7f, 1.0f});
                            ObjectAnimator animator3 = ObjectAnimator.ofFloat(textView, "ScaleY", new float[]{0.8f, 1.0f});
                            ObjectAnimator animator4 = ObjectAnimator.ofFloat(textView, "ScaleX", new float[]{0.8f, 1.0f});
                            animtor1.setInterpolator(new AccelerateInterpolator());
                            animator4.setInterpolator(new PopInterpolator());
                            animator3.setInterpolator(new PopInterpolator());
                            AnimatorSet set1 = new AnimatorSet();
                            set1.playTogether(animtor1, animator2);
                            AnimatorSet set2 = new AnimatorSet();
                            set2.playTogether(animator4, animator3);
                            // The bar settles in 30 ms while the text pops over 300 ms, both
                            // started together.
                            set1.setDuration(30);
                            set2.setDuration(300);
                            set1.start();
                            set2.start();
                            notifyViewController.showNotifyView();
                        }
                        // After 2000 ms hideNotifyRunnable dismisses the bar again.
                        this.handler.postDelayed(this.hideNotifyRunnable, 2000);
                    }
                } else {
                    AppHelpers.hideTips(this.pullToRefreshListView, new TipsType[]{TipsType.LOADING});
                    // Without a loading view the error is shown as a toast over the list.
                    DimensUtils.showToast(getActivity(), R.drawable.close_popup_textpage, errorTips);
                }
            } else {
                this.footer.showError(com.ss.android.common.R.string.ss_error_network_error);
            }
        }
    }

    public final DataProvider<PAGE, MODEL> getDataLoader() {
        return this.dataProvider;
    }

    public void hideNoDataView() {
        // The no-data view is only hidden once the network is back, so an offline failure keeps it
        // on screen.
        if (NetworkUtils.isNetworkAvailable(getActivity()) && this.noDataView != null && this.noDataView.getVisibility() == View.VISIBLE) {
            DimensUtils.setViewVisibility(this.noDataView, View.GONE);
        }
    }

    public final void hideLoadingView() {
        DimensUtils.setViewVisibility(this.loadingView, View.GONE);
    }

    public void showNoData() {
        // Created lazily on the first offline failure and reused afterwards.
        if (this.noDataView == null) {
            this.noDataView = AppHelpers.createNoDataView(getActivity(), getView(), NoDataImageFactory.withImage(NoDataViewFactory.ImgType.NOT_NETWORK), NoDataTextFactory.withText(getString(R.string.not_network_tip)), null);
        }
        // The loading view is hidden first so the two views are not shown together.
        hideLoadingView();
        this.noDataView.refresh();
        this.noDataView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Forwards pull scroll offsets so the header notify view can follow the pull.
        if (this.notifyViewController != null) {
            this.notifyViewController.onPullRefreshScroll(this.pullToRefreshListView, scrollY, oldScrollY);
        }
    }
}
