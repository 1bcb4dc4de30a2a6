/*
 * Hosts SearchFragment. init copies the Intent extras into the fragment's arguments, records the
 * start time and commits the fragment. A back press is offered to SearchFragment.handleBackPressed
 * first. An unhandled back press, and the fragment's own exit through SearchHost, both go through
 * exitWithStats. That method logs "stay_page_search" and then finishes, after a 100 ms
 * slide-and-fade when the screen was opened from "detail". The "slide_out_left" extra turns off
 * swipe-right.
 */
package com.ss.android.article.base.feature.search;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.JsonBuilder;
import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.feature.splash.SplashAdActivity;
import com.ss.android.common.event.EventLogger;
import com.ss.android.feed.R;
import com.ss.android.newmedia.activity.BaseTitleActivity;
import com.ss.android.newmedia.widget.FinishListener;

import org.json.JSONObject;

public class SearchActivity extends BaseTitleActivity implements SearchHost, FinishListener {
    public static final String TAG = "SearchActivity";
    private String mFrom;
    private SearchFragment mSearchFragment;
    private boolean mSlideOutLeft = false;
    private long mStartTime = 0;

    @Override
    public final void exitWithStats() {
        JsonBuilder builder = new JsonBuilder();
        // The stay time is measured from the moment init set mStartTime.
        long stayTime = System.currentTimeMillis() - this.mStartTime;
        JsonBuilder params = builder.put("enter_from", "click_search").put("category_name", "search")
                .put("stay_time", Long.valueOf(stayTime)).put("source", this.mFrom);
        BaseSearchFragment baseFragment = this.mSearchFragment;
        // The query comes from the fragment's mQuery, and an empty or null value is sent as "".
        params.put("query", !AppHelpers.isEmpty(baseFragment.mQuery) ? baseFragment.mQuery : "");
        AppHelpers.onEvent("stay_page_search", builder.json);
        if ("detail".equals(this.mFrom)) {
            SearchFragment searchFragment = this.mSearchFragment;
            Animator.AnimatorListener finishListener = new Animator.AnimatorListener() {

                @Override // android.animation.Animator.AnimatorListener
                public final void onAnimationRepeat(Animator animator) {
                }

                @Override // android.animation.Animator.AnimatorListener
                public final void onAnimationStart(Animator animator) {
                }

                @Override // android.animation.Animator.AnimatorListener
                public final void onAnimationEnd(Animator animator) {
                    SearchActivity.this.finish();
                }

                @Override // android.animation.Animator.AnimatorListener
                public final void onAnimationCancel(Animator animator) {
                }
            };
            searchFragment.searchTipLayout.animate().translationY(DimensUtils.dip2Px(searchFragment.mContext, 50.0f)).alpha(0.0f).setInterpolator(new DecelerateInterpolator()).setDuration(100).start();
            // Both views animate for 100 ms: the tip layout moves down 50 dp and the input moves
            // right 50 dp, and both fade out. Only the second animation carries the listener, so
            // finish runs when it ends.
            searchFragment.searchInputLayout.animate().translationX(DimensUtils.dip2Px(searchFragment.mContext, 50.0f)).alpha(0.0f).setInterpolator(new DecelerateInterpolator()).setDuration(100).setListener(finishListener).start();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onFinish() {
        // Once finishing starts, swiping on the overlay is turned off, if an overlay exists.
        if (this.mSwipeOverlay != null) {
            this.mSwipeOverlay.setSwipeEnabled(false);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_activity;
    }

    @Override
    public void onCreateHook() {
    }

    @Override
    public int getDayBackgroundRes() {
        return R.color.search_list_bg;
    }

    @Override
    public int getNightBackgroundRes() {
        return R.color.search_list_bg_night;
    }

    @Override
    public boolean useSwipeRight() {
        // When "slide_out_left" was true, swipe-right is disabled.
        return !this.mSlideOutLeft;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestDisableOptimizeViewHierarchy();
        super.onCreate(savedInstanceState);
        // init later also sets the hidden state.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void init() {
        super.init();
        this.mRootView.setBackgroundResource(getDayBackgroundRes());
        this.mTitleView.setText(R.string.title_search);
        this.mTitleBar.setVisibility(View.GONE);
        this.mSearchFragment = new SearchFragment();
        if (this.mStartTime >= 0) {
            this.mStartTime = System.currentTimeMillis();
        }
        Intent intent = getIntent();
        if (intent != null) {
            this.mSlideOutLeft = intent.getBooleanExtra("slide_out_left", false);
            String keyword = intent.getStringExtra("keyword");
            String searchHint = intent.getStringExtra("searchhint");
            this.mFrom = intent.getStringExtra("from");
            int enterSearchFrom = intent.getIntExtra("enter_search_from", 0);
            long groupId = intent.getLongExtra("group_id", 0);
            long itemId = intent.getLongExtra("item_id", 0);
            int aggrType = intent.getIntExtra("aggr_type", 0);
            String homepage_search_suggest = intent.getStringExtra("homepage_search_suggest");
            // The four string extras are added only when non-empty. init_from and init_category
            // are always put, even if null; the fragment reads init_category with a default of "",
            // so a null value becomes "". Missing numbers default to 0.
            Bundle args = new Bundle();
            if (!AppHelpers.isEmpty(homepage_search_suggest)) {
                args.putString("homepage_search_suggest", homepage_search_suggest);
            }
            if (!AppHelpers.isEmpty(keyword)) {
                args.putString("keyword", keyword);
            }
            if (!AppHelpers.isEmpty(searchHint)) {
                args.putString("searchhint", searchHint);
            }
            if (!AppHelpers.isEmpty(this.mFrom)) {
                args.putString("from", this.mFrom);
            }
            args.putString("init_from", intent.getStringExtra("init_from"));
            args.putString("init_category", intent.getStringExtra("init_category"));
            args.putInt("enter_search_from", enterSearchFrom);
            args.putLong("group_id", groupId);
            args.putLong("item_id", itemId);
            args.putInt("aggr_type", aggrType);
            args.putBoolean("extra_hide_tips", intent.getBooleanExtra("extra_hide_tips", false));
            this.mSearchFragment.setArguments(args);
            // A "growth_from" extra logs a search_detail event labelled with its value. If
            // "gd_ext_json" cannot be parsed, the event carries null extra data.
            String forceReport = intent.getStringExtra("growth_from");
            if (!AppHelpers.isEmpty(forceReport)) {
                String ext_json = intent.getStringExtra("gd_ext_json");
                JSONObject object = null;
                if (!AppHelpers.isEmpty(ext_json)) {
                    try {
                        object = new JSONObject(ext_json);
                    } catch (Exception e) {
                        object = null;
                    }
                }
                EventLogger.onEvent(this, "search_detail", forceReport, 0, 0, object);
            }
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, this.mSearchFragment, "search_fragment");
        // Unlike commitAllowingStateLoss, commit throws IllegalStateException if the activity
        // state has already been saved.
        ft.commit();
        // Overrides the SOFT_INPUT_ADJUST_NOTHING set in onCreate with the hidden state.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onResume() {
        super.onResume();
        SplashAdActivity.startSplashIfNeeded(this, false);
    }

    @Override
    public void onBackPressed() {
        boolean isHandled = false;
        // The fragment is found by container id rather than by its tag.
        Fragment curFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (curFragment instanceof SearchFragment) {
            isHandled = ((SearchFragment) curFragment).handleBackPressed();
        }
        if (!isHandled) {
            exitWithStats();
        }
    }
}
