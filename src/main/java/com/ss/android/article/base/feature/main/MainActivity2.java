/*
 * Hosts the camera and the category feed in one screen and answers the feed pages' questions about
 * that screen. onCreate wires the views, the touch helpers, the pager with its tab strip, and the
 * camera fragment. Categories fill categoryList only after the first draw or right before the feed
 * is shown, and the pager adapter reads that same list. currentCategory carries the selected
 * category across rebuilds, and the back key walks a fixed chain from full-screen video down to
 * the exit helper. The host-interface methods at the end answer from categoryList, the pager
 * adapter and its current page.
 */
package com.ss.android.article.base.feature.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.category.activity.CategoryTabStrip;
import com.ss.android.article.base.feature.category.manager.CategoryManager;
import com.ss.android.article.base.feature.feed.FeedPageView;
import com.ss.android.article.base.feature.feed.activity.ArticleRecentFragment;
import com.ss.android.article.base.feature.feed.presenter.WebArticlePreloadHelper;
import com.ss.android.article.base.feature.model.CategoryItem;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.article.base.feature.video.IMediaViewLayout;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.feature.video.IVideoControllerContext;
import com.ss.android.article.base.feature.video.IVideoFullscreen;
import com.ss.android.article.common.video.VideoManager;
import com.ss.android.common.app.BaseActivity;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.eyeu.camera.CameraFragment;
import com.ss.android.feed.R;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONObject;

/**
 * The app's main page: the camera fills the screen, and the feed's category pages lie below it;
 * pulling up brings the feed over the camera, pulling down dismisses it again.
 */
public class MainActivity2 extends BaseActivity implements MainPageHost, CategoryManager.CategoryListener,
        CameraFragment.FeedHost, FeedPageView, IVideoControllerContext, IVideoFullscreen {
    /**
     * Bound to the main looper; onDestroy removes all its callbacks and messages at once.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public AppData app;
    public CameraFragment cameraFragment;
    public IVideoController videoController;

    public ScrollLayoutForHuoshan scrollLayout;
    public ScrollTopLayout scrollTopLayout;
    public MotionDirectionFrameLayout motionLayout;
    public FeedDirectionCallback motionListener;
    public View floatBottomBar;
    public View feedBigCategoryLayout;
    public ViewPager viewPager;
    public CategoryTabStrip categoryStrip;
    public CategoryPagerAdapter pagerAdapter;
    /**
     * The same list instance is passed to CategoryPagerAdapter, so refreshCategories edits it in
     * place and then notifies the adapter.
     */
    public final List<CategoryItem> categoryList = new ArrayList<>();

    /**
     * True while the feed is dismissed (the camera shows); the feed shows at the top offset.
     */
    public boolean feedOpened = true;
    public boolean feedEnabled = true;
    public int feedOffset = 0;
    public boolean firstDrawDone;
    public boolean tabEnableFloatRefresh;

    // how the current category was entered: 1 flip, 2 tab click, 3 panel
    public int enterType = 0;
    /**
     * selectPage sets this to 1 just before it switches the pager.
     */
    public int pendingEnterType = 0;
    public boolean initTopVideo = true;
    public int switchSource;
    public int switchType;
    public boolean switchBySlide = true;

    /**
     * Category name of the selected page, written by onCategorySelected and setCurrentCategory and
     * read by refreshCategories to keep the selection.
     */
    private String currentCategory;
    private NetworkMonitor networkMonitor;
    /** Preloads the web pages of the web articles the feed's rows show, while the page is resumed. */
    private WebArticlePreloadHelper preloadHelper;
    private MainExitHelper exitHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = AppData.getInstance();
        setContentView(R.layout.main_activity2);
        scrollLayout = (ScrollLayoutForHuoshan) findViewById(R.id.scroll_layout);
        scrollTopLayout = (ScrollTopLayout) findViewById(R.id.banner_view);
        motionLayout = (MotionDirectionFrameLayout) findViewById(R.id.motion_layout);
        floatBottomBar = findViewById(R.id.float_bottom_bar);
        feedBigCategoryLayout = findViewById(R.id.feed_big_category_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        categoryStrip = (CategoryTabStrip) findViewById(R.id.category_strip);
        // initVideoView looks up the video frame, so it must follow setContentView.
        initVideoView();

        motionListener = new FeedDirectionCallback(this);
        // The swipe helper forwards touches to the motion layout and reports directions to
        // motionListener, which is therefore created first.
        motionLayout.touchHandler = new SwipeDirectionHelper(this, motionLayout,
                new SwipeDirectionHelper.LayoutTouchForwarder(motionLayout));
        motionLayout.touchHandler.callback = motionListener;
        scrollLayout.setOnFirstLayoutListener(new ScrollLayoutForHuoshan.FirstLayoutCallback(this));
        scrollTopLayout.setDispatchTouchListener(new TouchDispatcher(this));

        findViewById(R.id.main_filter).setOnClickListener(new FilterClickListener(this));
        findViewById(R.id.main_refresh).setOnClickListener(RefreshClickListener.create(this));
        findViewById(R.id.main_mine).setOnClickListener(new MineClickListener(this));

        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), categoryList, viewPager,
                new CategoryPagerAdapter.PageSelectionTracker(this));
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new MainPageChangeListener(this));
        categoryStrip.setViewPager(viewPager);
        categoryStrip.setOnTabClickListener(new CategoryTabStrip.TabClickHandler(this));

        // Only a fresh start adds the camera fragment. After recreation the fragment manager has
        // restored it under the tag "fragment_camera", so it is looked up instead of being added a
        // second time. commitAllowingStateLoss does not throw if the state was already saved.
        if (savedInstanceState == null) {
            cameraFragment = new CameraFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.banner, cameraFragment, "fragment_camera").commitAllowingStateLoss();
        } else {
            cameraFragment = (CameraFragment) getSupportFragmentManager().findFragmentByTag("fragment_camera");
        }
        networkMonitor = new NetworkMonitor(this);
        preloadHelper = new WebArticlePreloadHelper(this, networkMonitor);
        exitHelper = new MainExitHelper(this);
        registerLifeCycleMonitor(preloadHelper);
        // Paired with the removal in onDestroy; while registered, category changes reach
        // onCategoriesChanged.
        CategoryManager.getInstance(this).mListeners.add(this);
        getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new FirstDrawListener(this));
    }

    @Override
    public void onDestroy() {
        // Unregistered first, so no category callback reaches the activity while it is torn down.
        CategoryManager.getInstance(this).mListeners.remove(this);
        handler.removeCallbacksAndMessages(null);
        networkMonitor.unregister();
        super.onDestroy();
    }

    @Override
    public void onCategoriesChanged(boolean hasNewData) {
        // Changes before the first draw are ignored; prepareForFeedShow loads the list later if it
        // is still empty.
        if (firstDrawDone) {
            refreshCategories();
        }
    }

    /**
     * Shows the subscribed categories as the feed's pages, keeping the selected one.
     */
    public final void refreshCategories() {
        CategoryManager manager = CategoryManager.getInstance(this);
        manager.refreshIfNeeded();
        // The selection is saved before the list is cleared. After the rebuild, the first page
        // with the same category name is selected without animation; for example, a category that
        // moved from index 0 to index 2 stays selected at 2. If the category is gone, the pager
        // keeps whatever index it has.
        String selected = currentCategory;
        categoryList.clear();
        // Pages appear in the iteration order of the manager's subscribed map.
        categoryList.addAll(manager.subscribed.values());
        pagerAdapter.notifyDataSetChanged();
        categoryStrip.populateTabs();
        if (selected != null) {
            for (int i = 0; i < categoryList.size(); i++) {
                if (selected.equals(categoryList.get(i).category)) {
                    viewPager.setCurrentItem(i, false);
                    break;
                }
            }
        }
    }

    public final void onCategorySelected(int position) {
        // Out-of-range positions leave currentCategory unchanged, but switchBySlide is reset
        // either way.
        if (position >= 0 && position < categoryList.size()) {
            currentCategory = categoryList.get(position).category;
        }
        switchBySlide = true;
    }

    public final void refreshCurrentCategory(boolean fromTab) {
        Fragment fragment = getCurrentFragment();
        // Only PrimaryPage fragments refresh: the tab passes 1, and every other caller, refresh()
        // included, passes 2.
        if (fragment instanceof PrimaryPage) {
            ((PrimaryPage) fragment).handleRefreshClick(fromTab ? 1 : 2);
        }
    }

    public final void updateRefreshButton() {
        // GONE rather than INVISIBLE, so the hidden button takes no space.
        findViewById(R.id.main_refresh).setVisibility(tabEnableFloatRefresh ? View.VISIBLE : View.GONE);
    }

    /**
     * Before the feed comes over the camera: the categories are loaded once the page has drawn.
     */
    public final void prepareForFeedShow() {
        // Loads only when no category is shown yet; later changes arrive through
        // onCategoriesChanged.
        if (categoryList.isEmpty()) {
            refreshCategories();
        }
    }

    /**
     * The camera tab: the feed's bar goes and the feed slides off the camera, which starts again
     * once the feed is away (FeedDirectionCallback.dismissFeed).
     */
    public final void hideBottomBarAndStopFling() {
        // Any running animation of the bar is cancelled first, so it stops changing the bar once
        // it is hidden.
        floatBottomBar.animate().cancel();
        floatBottomBar.setVisibility(View.GONE);
        motionListener.onClose();
    }

    /**
     * Back: a full-screen card leaves full screen; a screen above the feed closes; the feed goes off the
     * camera as the Camera tab takes it; then the camera's rating dialog, its sheet (eyeu MainActivity's
     * key 4); then MainExitHelper: a hint, and a second back within two seconds leaves.
     */
    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        // The video controller gets the key first; when it consumes the key, nothing else runs.
        if (videoController != null && videoController.backPress(this)) {
            // the card left full screen
        } else if (count > 0 && !"fragment_feed_dummy".equals(getSupportFragmentManager().getBackStackEntryAt(count - 1).getName())) {
            super.onBackPressed();
        } else if (!feedOpened) {
            hideBottomBarAndStopFling();
        } else if (cameraFragment.ratingDialog != null && cameraFragment.ratingDialog.isShowing()) {
            cameraFragment.ratingDialog.dismiss();
        } else if (cameraFragment.isBottomSheetVisible) {
            cameraFragment.hideBottomSheet();
        } else {
            exitHelper.onBackPressed();
        }
    }

    /**
     * The camera's feed button: the feed comes over the camera.
     */
    @Override
    public void openFeed() {
        motionListener.onOpen();
    }

    /**
     * Moves the page content by offset (negative moves it up), as the screens on top ask.
     */
    public final void setHomeTopOffset(int offset) {
        // Translation shifts where the content is drawn without a new layout pass.
        scrollTopLayout.setTranslationY(offset);
    }

    @Override
    public final IVideoController getVideoController() {
        return videoController;
    }

    /** The feed's list player (isFeed): its frame lies over the feed's pages. */
    @Override
    public void initVideoView() {
        // Created only once; later calls keep the existing controller and its full-screen
        // listener, which is this activity's onFullscreen.
        if (videoController == null) {
            videoController = VideoManager.getInstance().createController(this, (ViewGroup) findViewById(R.id.video_frame),
                    true, EnumSet.noneOf(IMediaViewLayout.CtrlFlag.class));
            videoController.setFullScreenListener(this);
        }
    }

    /** A card's full screen hides the bottom bar over it; leaving it, the bar shows again while the feed is open. */
    @Override
    public void onFullscreen(boolean isFullscreen) {
        floatBottomBar.setVisibility(isFullscreen || feedOpened ? View.GONE : View.VISIBLE);
    }

    /** The main page's category pages are its stream. */
    @Override
    public boolean isStreamTab() {
        return true;
    }

    public final void reportCategoryEvent(String category, String tag, int position) {
        // The position is sent as the event's value, with 0 as its extra value.
        EventLogger.onEvent(this, category, tag, position, 0L);
    }

    public static void reportCategoryEnter(String event, int enterType, CategoryItem item) {
        JSONObject params = new JSONObject();
        try {
            params.put("category_name", item.category);
            // An enter type of 2 maps to "click", 3 to "panel", and every other value, 1 included,
            // to "flip". A failed put still sends the event with the fields set so far.
            params.put("enter_type", enterType == 2 ? "click" : enterType == 3 ? "panel" : "flip");
        } catch (Exception e) {
        }
        AppHelpers.onEvent(event, params);
    }

    // MainPageHost

    @Override
    public void setCurrentCategory(String category) {
        currentCategory = category;
    }

    @Override
    public boolean canRefresh() {
        return !feedOpened;
    }

    @Override
    public int getCurrentIndex() {
        return viewPager.getCurrentItem();
    }

    @Override
    public WebArticlePreloadHelper getPreloadHelper() {
        return preloadHelper;
    }

    @Override
    public boolean addPage(PrimaryPage page) {
        // True only when the given page is the adapter's current page; false before the adapter
        // exists.
        return pagerAdapter != null && pagerAdapter.getCurrentPage() == page;
    }

    /** A page's loading changed: the refresh button is usable while the shown page does not load. */
    @Override
    public void removePage(PrimaryPage page) {
        // Only the shown page's loading state affects the button; calls for other pages are
        // ignored.
        if (pagerAdapter != null && pagerAdapter.getCurrentPage() == page) {
            findViewById(R.id.main_refresh).setEnabled(!page.isLoading());
        }
    }

    @Override
    public boolean hasCategory(String category) {
        // Exact match on the category names of the pages currently shown.
        for (CategoryItem item : categoryList) {
            if (item.category.equals(category)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isInMainTab() {
        return true;
    }

    @Override
    public Fragment getCurrentFragment() {
        // Null before the adapter exists; otherwise the adapter's current page is cast to
        // Fragment.
        return pagerAdapter != null ? (Fragment) pagerAdapter.getCurrentPage() : null;
    }

    @Override
    public void selectPage(PrimaryPage page) {
        for (int i = 0; i < categoryList.size(); i++) {
            // A switch happens only when the page's category is also currentCategory, with the
            // first match winning, so this returns the pager to the selected category's index;
            // otherwise nothing changes.
            if (categoryList.get(i).category.equals(page.getCategory()) && page.getCategory().equals(currentCategory)) {
                pendingEnterType = 1;
                viewPager.setCurrentItem(i, false);
                return;
            }
        }
    }

    // FeedPageView (isActive: BaseActivity's)

    private final List<ActivityHolder> listeners = new ArrayList<>();

    @Override
    public void onStart2() {
    }

    @Override
    public Activity getActivity3() {
        return this;
    }

    /** The shown category page's list takes the items. */
    @Override
    public void setItems(List<CellRef> items) {
        // Only an ArticleRecentFragment page takes the items; its data is replaced wholesale and
        // then its list is redrawn. items must not be null.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof ArticleRecentFragment) {
            ArticleRecentFragment page = (ArticleRecentFragment) fragment;
            page.getData().clear();
            page.getData().addAll(items);
            page.refreshList();
        }
    }

    @Override
    public void refresh() {
        refreshCurrentCategory(false);
    }

    /** The main page asks no back-key refresh (nothing sets a page's back-refresh switch): nothing waits on it. */
    @Override
    public void onBackRefreshHandled() {
    }

    @Override
    public void showDialog(String message, String okButton, String cancelButton) {
        // Neither button has a listener, so either one just dismisses the dialog.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(okButton, null)
                .setNegativeButton(cancelButton, null).show();
    }

    @Override
    public void removeListener(ActivityHolder h) {
        listeners.remove(h);
    }

    @Override
    public void addListener(ActivityHolder h) {
        listeners.add(h);
    }
}
