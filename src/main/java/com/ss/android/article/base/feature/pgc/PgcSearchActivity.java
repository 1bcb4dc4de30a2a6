/*
 * Hosts a pgc search fragment in a plain container with the title bar hidden. init creates the
 * fragment through createFragment and forwards keyword and from as arguments when a keyword is
 * given. It also keeps gd_ext_json in extraJson and reads slide_out_left to decide the swipe
 * behaviour. Back presses are offered to the fragment first when it is a SearchFragment.
 */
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
    // Swiping right is turned off when the intent asked to slide out left. Before init runs,
    // slideOutLeft is false.
    return !this.slideOutLeft;
  }

  /**
   * Factory for the hosted fragment. init attaches whatever it returns.
   */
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
    Fragment fragment = createFragment();
    Intent intent = getIntent();
    if (intent != null)
    {
      this.slideOutLeft = intent.getBooleanExtra("slide_out_left", false);
      String keyword = intent.getStringExtra("keyword");
      String from = intent.getStringExtra("from");
      // Arguments are set only for a non-empty keyword, so a from value alone is not passed on.
      if (!AppHelpers.isEmpty(keyword))
      {
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("from", from);
        fragment.setArguments(args);
      }
      this.extraJson = intent.getStringExtra("gd_ext_json");
    }
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    // replace swaps out any fragment already in the container and tags the new one
    // pgc_search_fragment.
    transaction.replace(R.id.fragment_container, fragment, "pgc_search_fragment");
    transaction.commit();
    // The soft keyboard starts hidden.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
  }

  @Override
  public void onBackPressed()
  {
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    // Finish unless the search fragment consumed the back press
    boolean shouldFinish = true;
    if (fragment instanceof SearchFragment)
      shouldFinish = !((SearchFragment)fragment).handleBackPressed();
    if (shouldFinish)
      finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    requestDisableOptimizeViewHierarchy();
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Each resume gives SplashAdActivity the chance to show its splash, with false as its flag.
    SplashAdActivity.startSplashIfNeeded(this, false);
  }
}
