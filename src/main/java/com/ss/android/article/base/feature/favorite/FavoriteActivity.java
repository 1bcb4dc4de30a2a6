/*
 * Hosts a view pager of favorites, reading history, push history and, when a settings flag is on,
 * a fourth refresh-history page, under a row of clickable tabs. init wires the title bar, login
 * banner, tabs and pager, then opens the page named by the intent. Tab clicks and swipes both end
 * in onPageSelected, which recolors the tabs, shows or hides the edit button and logs a swipe
 * unless skipTabSwipeLog marks the change as programmatic. Edit mode exists only on the first page
 * and is pushed into the current FavoriteArticleFragment. Login changes arrive through
 * AccountListener, registered in init and removed in onDestroy, and refresh the login banner.
 */
package com.ss.android.article.base.feature.favorite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.compat.EditorCompat;
import com.bytedance.frameworks.base.service.ServiceProvider;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.listener.AccountListener;
import com.ss.android.account.v2.AccountLoginService;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.splash.SplashAdActivity;
import com.ss.android.article.common.TabLinearLayout;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.AppUtils;
import com.ss.android.feed.R;
import com.ss.android.newmedia.activity.BaseTitleActivity;

/**
 * Favorite activity.
 */
public class FavoriteActivity extends BaseTitleActivity implements ViewPager.OnPageChangeListener,
        AccountListener {

    /**
     * Assigned in init; the tab listeners, the right button and the posted onPageSelected call all
     * read it, so none of them may fire before init has run.
     */
    ViewPager pager;

    /**
     * Adapter of favorite and history list view pager.
     */
    FavoritePagerAdapter pagerAdapter;
    private AccountManager2 accountManager;
    AppData appConfig;
    private TextView historyTab;
    private TextView favoriteTab;
    private TextView pushHistoryTab;
    private TextView refreshHistoryTab;
    private FrameLayout tabContainer;
    private TextView tipLoginBtn;
    private ImageView tipCloseBtn;
    /**
     * Set from the from_notification intent extra, either in init or in onNewIntent, and consumed
     * by the next onResume, which hands it to the splash check and then clears it so later resumes
     * count as ordinary ones.
     */
    private boolean fromNotification = false;
    protected View loginTipView;
    /**
     * True between a tap on the banner's login button and the next login reported to
     * onAccountRefresh, so only logins started from the banner log a success event.
     */
    boolean loginTipClicked = false;
    /**
     * Edit state of the favorites page: toggled by the right button on page 0, and forced off
     * whenever another page is selected or the button is hidden in night mode.
     */
    boolean editMode = false;
    /**
     * Set before each programmatic page change (tab click or opening page) so the next
     * onPageSelected clears it instead of logging a swipe; a real swipe finds it false and logs
     * tab_swipe.
     */
    boolean skipTabSwipeLog;
    private TabLinearLayout tabLayout;

    /**
     * Only the notification flag is taken from the new intent; the shown page and bundle_position
     * are left as they are.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null && intent.getBooleanExtra("from_notification", false)) {
            this.fromNotification = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SplashAdActivity.startSplashIfNeeded(this, this.fromNotification);
        this.fromNotification = false;
    }

    @Override
    public void onDestroy() {
        // Pairs with addAccountListener in init, dropping the manager's reference to this activity
        // before it is destroyed.
        this.accountManager.removeAccountListener(this);
        super.onDestroy();
    }

    @Override
    public void init() {
        super.init();
        // Both singletons must be set here before updateLoginTip runs at the end of init, since it
        // reads each of them.
        this.appConfig = AppData.getInstance3();
        this.accountManager = AccountManager2.getInstance();
        this.accountManager.addAccountListener(this);
        this.mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("back_button");
                onBackBtnClick();
            }
        });
        this.mTitleView.setText(R.string.title_favorite_history);
        this.mRightBtn.setVisibility(View.VISIBLE);
        // Only page 0 reacts: each tap flips editMode, swaps the label between cancel and edit,
        // and passes the new state to the current fragment if it is a visible
        // FavoriteArticleFragment. On other pages the switch has no matching case and nothing
        // happens.
        this.mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (FavoriteActivity.this.pager.getCurrentItem()) {
                    case 0:
                        FavoriteActivity.this.editMode = !FavoriteActivity.this.editMode;
                        if (FavoriteActivity.this.editMode)  {
                            EventLogger.onEvent(v.getContext(), "favorite", "edit");
                            FavoriteActivity.this.mRightBtn.setText(R.string.favorite_btn_cancel);
                        } else {
                            FavoriteActivity.this.mRightBtn.setText(R.string.favorite_btn_edit);
                        }
                        if (FavoriteActivity.this.pagerAdapter != null) {
                            Fragment fragment = FavoriteActivity.this.pagerAdapter
                                    .getCurrentFragment();
                            if (fragment instanceof FavoriteArticleFragment
                                    && !fragment.isHidden()) {
                                ((FavoriteArticleFragment) fragment)
                                        .setEditMode(FavoriteActivity.this.editMode);
                            }
                        }
                        break;
                }
            }
        });
        // The button starts hidden; onPageSelected shows it once page 0 is selected.
        updateEditButton(false);
        this.tipCloseBtn = (ImageView) findViewById(R.id.tip_close_btn);
        this.tipLoginBtn = (TextView) findViewById(R.id.tip_login_btn);
        this.loginTipView = findViewById(R.id.show_login_tip);
        findViewById(R.id.tip_text);
        // Records the tap so onAccountRefresh can log a success for this banner when the login
        // completes.
        this.tipLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("login_tip_banner_click");
                FavoriteActivity.this.loginTipClicked = true;
                ServiceProvider.getService(AccountLoginService.class)
                        .startLogin((Context) FavoriteActivity.this, AppHelpers.loginExtras("title_favor", "favor_bottom"));
            }
        });
        // Clearing showLoginTip on the shared AppData makes later updateLoginTip calls take the
        // hide branch instead of showing the banner again.
        this.tipCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteActivity.this.loginTipView.setVisibility(View.GONE);
                logEvent("login_tip_banner_close");
                FavoriteActivity.this.appConfig.showLoginTip = false;
            }
        });
        this.tabContainer = (FrameLayout) findViewById(R.id.tab_layout_container);
        // When the flag is on, the default tab row is replaced by a layout that also holds the
        // refresh_history tab; the findViewById lookups below then resolve against whichever row
        // is present, which leaves refreshHistoryTab null otherwise.
        if (isRefreshTabEnabled()) {
            this.tabContainer.removeAllViews();
            this.tabContainer.addView(LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.favorite_tab_with_refresh_tab, null));
        }
        this.tabLayout = (TabLinearLayout) findViewById(R.id.tab_layout);
        this.favoriteTab = (TextView) findViewById(R.id.favorite);
        // Each tab click sets skipTabSwipeLog before moving the pager, so the resulting
        // onPageSelected logs no tab_swipe, and the click is logged here as tab_click instead.
        this.favoriteTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FavoriteActivity.this.skipTabSwipeLog = true;
                FavoriteActivity.this.pager.setCurrentItem(0);
                EventLogger.onEvent(view.getContext(), "favorite", "tab_click");
            }
        });
        this.historyTab = (TextView) findViewById(R.id.history);
        this.historyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FavoriteActivity.this.skipTabSwipeLog = true;
                FavoriteActivity.this.pager.setCurrentItem(1);
                EventLogger.onEvent(view.getContext(), "read_history", "tab_click");
            }
        });
        this.pushHistoryTab = (TextView) findViewById(R.id.push_history);
        this.pushHistoryTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FavoriteActivity.this.skipTabSwipeLog = true;
                FavoriteActivity.this.pager.setCurrentItem(2);
                EventLogger.onEvent(view.getContext(), "push_history", "tab_click");
            }
        });
        this.refreshHistoryTab = (TextView) findViewById(R.id.refresh_history);
        // Present only in the refresh layout; unlike the other tabs, its click logs no event.
        if (this.refreshHistoryTab != null) {
            this.refreshHistoryTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FavoriteActivity.this.skipTabSwipeLog = true;
                    FavoriteActivity.this.pager.setCurrentItem(3);
                }
            });
        }
        this.pager = (ViewPager) findViewById(R.id.pager);
        this.pager.setOffscreenPageLimit(2);
        // Horizontal padding becomes 7dp left and 15dp right, converted to pixels for this device;
        // top and bottom keep their current values.
        this.mRightBtn.setPadding((int) DimensUtils.dip2Px(this.mRightBtn.getContext(), 7.0F),
                this.mRightBtn.getPaddingTop(),
                (int) DimensUtils.dip2Px(this.mRightBtn.getContext(), 15.0F),
                this.mRightBtn.getPaddingBottom());
        // bundle_position picks the opening page and falls back to 0 when there is no intent or no
        // extra; for example, an extra of 1 opens the second page, the history tab.
        Intent intent = getIntent();
        int intExtra;
        if (intent != null) {
            if (intent.getBooleanExtra("from_notification", false)) {
                this.fromNotification = true;
            }
            intExtra = intent.getIntExtra("bundle_position", 0);
        } else {
            intExtra = 0;
        }
        // Marks the opening jump as programmatic, so the posted onPageSelected below consumes the
        // flag rather than logging a swipe.
        this.skipTabSwipeLog = true;
        this.pagerAdapter = new FavoritePagerAdapter(getSupportFragmentManager(), this.pager, this);
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setCurrentItem(intExtra);
        this.pager.setOffscreenPageLimit(3);
        // The listener is added after setCurrentItem, so the jump to intExtra does not reach
        // onPageSelected; the posted call runs after init returns and applies the tab colors and
        // edit button for the opening page.
        this.pager.addOnPageChangeListener(this);
        this.pager.post(new Runnable() {
            @Override
            public void run() {
                onPageSelected(intExtra);
            }
        });
        // Runs last because it reads pager.getCurrentItem, which is set just above.
        updateLoginTip();
    }

    @Override
    public int getLayout() {
        return R.layout.favorite_activity;
    }

    @Override
    public int getDayBackgroundRes() {
        return R.color.activity_bg_color;
    }

    @Override
    public int getNightBackgroundRes() {
        return R.color.activity_bg_color;
    }

    /**
     * 显示编辑按钮
     */
    public void updateEditButton(boolean show) {
        // Hiding the button in night mode also clears editMode and uses a fixed grey; every other
        // case uses the common button color list. The label is reset to the edit text each time,
        // so a button that is shown always starts out reading edit.
        if (!show && this.mIsNightMode) {
            editMode = false;
            mRightBtn.setTextColor(Color.parseColor("#4b4b4b"));
        } else {
            mRightBtn.setTextColor(getResources().getColorStateList(R.color.btn_common_text));
        }
        DimensUtils.setViewVisibility(this.mRightBtn, show ? View.VISIBLE : View.GONE);
        this.mRightBtn.setText(R.string.action_edit);
    }

    private void logEvent(String key) {
        EventLogger.onEvent(this, "favorite_tab", key);
    }

    @Override
    public void onBackPressed() {
        // If this is the task's root activity, the package's launch intent is fetched before
        // finish and started after it, so backing out opens the app's launch entry; otherwise it
        // just finishes. Repeated presses while finishing do nothing.
        if (!isFinishing()) {
            Intent newIntent = null;
            if (isTaskRoot()) {
                newIntent = AppUtils.getLaunchIntentForPackage(this, getPackageName());
            }
            finish();
            if (newIntent != null) {
                startActivity(newIntent);
            }
        }
    }

    @Override
    public final void onAccountRefresh(boolean isLogin, int loginState) {
        // Only a login matters here, and only while the views are valid; a logout leaves the
        // banner as it is.
        if (isViewValid() && isLogin) {
            updateLoginTip();
            if (this.loginTipClicked) {
                this.loginTipClicked = false;
                logEvent("login_tip_banner_success");
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionPixels) {
        // The tab indicator follows the drag: position is the left page and positionOffset is the
        // fraction toward the next one, so 0 and 0.5 draw it halfway between the first two tabs.
        // Invalidating triggers the redraw.
        this.tabLayout.selectedIndex = position;
        this.tabLayout.positionOffset = positionOffset;
        this.tabLayout.invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        Fragment fragment;
        // Leaving page 0 hides the login banner and turns edit mode off, and the current fragment
        // also gets edit mode off if it is a visible FavoriteArticleFragment.
        if (position != 0) {
            DimensUtils.setViewVisibility(this.loginTipView, View.GONE);
            this.editMode = false;
            if (this.pagerAdapter != null) {
                fragment = this.pagerAdapter.getCurrentFragment();
                if (fragment instanceof FavoriteArticleFragment) {
                    if (!fragment.isHidden()) {
                        ((FavoriteArticleFragment) fragment).setEditMode(this.editMode);
                    }
                }
            }
        }
        // The selected page's tab gets the ssxinzi4 color and every other tab gets ssxinzi1. Only
        // page 0 shows the edit button.
        switch (position) {
            case 0:
                this.favoriteTab.setTextColor(ContextCompat.getColor(this, R.color.ssxinzi4));
                this.historyTab.setTextColor(ContextCompat.getColor(this, R.color.ssxinzi1));
                this.pushHistoryTab.setTextColor(ContextCompat.getColor(this, R.color.ssxinzi1));
                if (this.refreshHistoryTab != null) {
                    this.refreshHistoryTab
                            .setTextColor(ContextCompat.getColor(this, R.color.ssxinzi1));
                }
                updateEditButton(true);
                // A pending skip flag is consumed here, so only a real swipe reaches the tab_swipe
                // event below.
                if (this.skipTabSwipeLog) {
                    this.skipTabSwipeLog = false;
                    break;
                }
                EventLogger.onEvent(this, "favorite", "tab_swipe");
                break;
            case 1:
                this.favoriteTab.setTextColor(ContextCompat.getColor(this, R.color.ssxinzi1));
                this.historyTab.setTextColor(ContextCompat.getColor(this, R.color.ssxinzi4));
                this.pushHistoryTab.setTextColor(ContextCompat.getColor(this, R.color.ssxinzi1));
                if (this.refreshHistoryTab != null) {
                    this.refreshHistoryTab
                            .setTextColor(ContextCompat.getColor(this, R.color.ssxinzi1));
                }
                updateEditButton(false);
                if (this.skipTabSwipeLog) {
                    this.skipTabSwipeLog = false;
                    break;
                }
                EventLogger.onEvent(this, "read_history", "tab_swipe");
                break;
            case 2:
                this.favoriteTab.setTextColor(ContextCompat.getColor(this, R.color.ssxinzi1));
                this.historyTab.setTextColor(ContextCompat.getColor(this, R.color.ssxinzi1));
                this.pushHistoryTab.setTextColor(ContextCompat.getColor(this, R.color.ssxinzi4));
                if (this.refreshHistoryTab != null) {
                    this.refreshHistoryTab
                            .setTextColor(ContextCompat.getColor(this, R.color.ssxinzi1));
                }
                updateEditButton(false);
                if (this.skipTabSwipeLog) {
                    this.skipTabSwipeLog = false;
                    break;
                }
                EventLogger.onEvent(this, "push_history", "tab_swipe");
                break;
            case 3:
                // Page 3 exists only with the refresh layout; without refreshHistoryTab this case
                // changes nothing.
                if (this.refreshHistoryTab != null) {
                    updateEditButton(false);
                    this.favoriteTab.setTextColor(ContextCompat.getColor(this, R.color.ssxinzi1));
                    this.historyTab.setTextColor(ContextCompat.getColor(this, R.color.ssxinzi1));
                    this.pushHistoryTab.setTextColor(ContextCompat.getColor(this, R.color.ssxinzi1));
                    this.refreshHistoryTab
                            .setTextColor(ContextCompat.getColor(this, R.color.ssxinzi4));
                    if (this.skipTabSwipeLog) {
                        this.skipTabSwipeLog = false;
                        break;
                    }
                    EventLogger.onEvent(this, "push_history", "tab_swipe");
                    break;
                }
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing
    }

    private void updateLoginTip() {
        // Acts only while page 0 is showing, since onPageSelected already hides the banner on the
        // other pages.
        if (this.pager != null && this.pager.getCurrentItem() == 0) {
            // While logged out, the first visit opens the login flow once and persists
            // favor_first_unlogin as false in the app_setting preferences, so later visits skip
            // this branch. Control then falls through, and the banner is hidden on that first
            // visit.
            if (!this.accountManager.isLogin && this.appConfig.favorFirstUnlogin) {
                AccountManager2.startAccountV2(this,
                        AppHelpers.loginExtras("title_favor", "favor_popup"));
                AppData appConfig = this.appConfig;
                appConfig.favorFirstUnlogin = false;
                boolean favorFirstUnlogin = appConfig.favorFirstUnlogin;
                SharedPreferences.Editor editor = appConfig.appContext
                        .getSharedPreferences("app_setting", 0).edit();
                editor.putBoolean("favor_first_unlogin", favorFirstUnlogin);
                EditorCompat.apply(editor);
            } else if (!this.accountManager.isLogin && this.appConfig.showLoginTip) {
                DimensUtils.setViewVisibility(this.loginTipView, View.VISIBLE);
                return;
            }
            DimensUtils.setViewVisibility(this.loginTipView, View.GONE);
        }
    }

    private static boolean isRefreshTabEnabled() {
        // Read when init picks the tab layout; the page handlers go by the tab views that layout
        // holds, so a later settings change leaves them as they are.
        return AppData.getInstance3().getAbSettings().isFeedClearAllRefreshEnable();
    }
}
