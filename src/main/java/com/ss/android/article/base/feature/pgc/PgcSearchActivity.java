package com.ss.android.article.base.feature.pgc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.feature.feed.FeedHost;
import com.ss.android.article.base.feature.search.SearchFragment;
import com.ss.android.article.base.feature.splash.SplashAdActivity;
import com.ss.android.article.base.feature.subscribe.activity.PgcSearchFragment;
import com.ss.android.feed.R;
import com.ss.android.newmedia.activity.BaseTitleActivity;

/**
 * Hosts the media search fragment with the title bar hidden.
 */
public class PgcSearchActivity extends BaseTitleActivity
  implements FeedHost
{
  public String extraJson;
  private boolean slideOutLeft = false;

  @Override
  public int getDayBackgroundRes()
  {
    return R.color.search_list_bg;
  }

  @Override
  public int getLayout()
  {
    return R.layout.fragment_activity;
  }

  @Override
  public int getNightBackgroundRes()
  {
    return R.color.search_list_bg_night;
  }

  @Override
  public void onCreateHook()
  {
  }

  @Override
  public boolean useSwipeRight()
  {
    // Swipe-right is disabled when the page was opened to slide out left.
    return !this.slideOutLeft;
  }

  public Fragment createFragment()
  {
    return new PgcSearchFragment();
  }

  @Override
  public void init()
  {
    super.init();
    this.mRootView.setBackgroundResource(getDayBackgroundRes());
    this.mTitleView.setText(R.string.title_pgc_search);
    this.mTitleBar.setVisibility(View.GONE);
    Fragment localFragment = createFragment();
    Intent localIntent = getIntent();
    if (localIntent != null)
    {
      // Arguments are only passed when a keyword is given; "from" travels with it and is dropped
      // otherwise.
      this.slideOutLeft = localIntent.getBooleanExtra("slide_out_left", false);
      String str1 = localIntent.getStringExtra("keyword");
      String str2 = localIntent.getStringExtra("from");
      if (!AppHelpers.isEmpty(str1))
      {
        Bundle localBundle = new Bundle();
        localBundle.putString("keyword", str1);
        localBundle.putString("from", str2);
        localFragment.setArguments(localBundle);
      }
      this.extraJson = localIntent.getStringExtra("gd_ext_json");
    }
    FragmentTransaction localFragmentTransaction = getSupportFragmentManager().beginTransaction();
    localFragmentTransaction.replace(R.id.fragment_container, localFragment, "pgc_search_fragment");
    localFragmentTransaction.commit();
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
  }

  @Override
  public void onBackPressed()
  {
    Fragment localFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    // Finish unless the search fragment consumed the back press
    boolean bool1 = true;
    // Any other fragment never consumes back, so the page finishes.
    if (localFragment instanceof SearchFragment)
      bool1 = !((SearchFragment)localFragment).handleBackPressed();
    if (bool1)
      finish();
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    // Must run before the base onCreate builds the view hierarchy.
    requestDisableOptimizeViewHierarchy();
    super.onCreate(paramBundle);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    SplashAdActivity.startSplashIfNeeded(this, false);
  }
}
