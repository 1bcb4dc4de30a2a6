/*
 * Hosts a DiscoverFragment in a title-less activity and sends the back key to that fragment first.
 * init adds the fragment under the tag "find_fragment" with "new_arch" set to false. onBackPressed
 * looks the fragment up by the same tag, so the two strings must match. The activity finishes only
 * when the fragment's browserFragment is absent or does not consume the back press.
 */
package com.ss.android.article.base.feature.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.splash.SplashAdActivity;
import com.ss.android.newmedia.activity.BaseTitleActivity;

public class BaseDiscoverActivity extends BaseTitleActivity {
    @Override
    public int getLayout() {
        return R.layout.fragment_activity;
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
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The request is made before super.onCreate so that it is already in place while the base
        // class sets the activity up.
        requestDisableOptimizeViewHierarchy();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        super.init();
        this.mTitleBar.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        bundle.putBoolean("new_arch", false);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = new DiscoverFragment();
        fragment.setArguments(bundle);
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, fragment, "find_fragment");
        // commitAllowingStateLoss lets the transaction run even after the activity state has been
        // saved, instead of throwing.
        ft.commitAllowingStateLoss();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onResume() {
        super.onResume();
        SplashAdActivity.startSplashIfNeeded(this, false);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("find_fragment");
        boolean b = false;
        if (fragment instanceof DiscoverFragment) {
            DiscoverFragment discoverFragment = (DiscoverFragment) fragment;
            // browserFragment may be null. Only a true result from its onBackPressed counts as
            // handled and keeps the activity open.
            if (discoverFragment.browserFragment != null && discoverFragment.browserFragment.onBackPressed()) {
                b = true;
            }
        }
        if (!b) {
            finish();
        }
    }
}
