package com.ss.android.article.base.feature.search;

import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.browser.BrowserFragment;
import com.ss.android.article.base.feature.app.cache.ArticleCache;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.common.location.LocationHelper;
import com.ss.android.feed.R;
import com.ss.android.newmedia.util.AdUrlHandler;
import com.ss.android.newmedia.widget.WebFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Search screen. When web search is enabled, suggestions and results load in one WebFragment
 * inside searchWebView.
 */
public final class SearchFragment extends BaseSearchFragment
{
  private boolean firstLoad = true;
  boolean hideTips = false;
  private FrameLayout webContainer;
  private WebFragment webFragment;
  String source;
  View searchInputLayout;
  View searchTipLayout;

  @Override
  public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle){
      View view = super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
      this.webContainer = ((FrameLayout)view.findViewById(R.id.searchWebView));
      this.searchInputLayout = view.findViewById(R.id.search_input_layout);
      this.searchTipLayout = view.findViewById(R.id.search_tip_layout);
      return view;
  }

  @Override
  public final int getLayoutId()
  {
    return R.layout.search_fragment;
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // webContainer may be absent from the layout, so the web path also needs it to be non-null.
    if ((AppData.getInstance3().getAbSettings().isWebSearchEnable()) && (this.webContainer != null)) {
      DimensUtils.setViewVisibility(this.webContainer, View.VISIBLE);
      DimensUtils.setViewVisibility(this.searchTipLayout, View.GONE);
      UrlBuilder urlParams = new UrlBuilder(ApiUrls.SearchSuggestInitialUrl);
      // The homepage suggestion is sent only when set and recommendation is off; otherwise the
      // parameter is an empty string.
      urlParams.addParam("homepage_search_suggest", ((this.mHomepageSearchSuggest != null) && (!isRecommendEnabled())) ? this.mHomepageSearchSuggest : "");
      urlParams.addParam("from", "feed");
      if (!TextUtils.isEmpty(this.mInitCategory)) {
        urlParams.addParam("sug_category", this.mInitCategory);
      }
      StringBuilder urlBuilder = new StringBuilder(urlParams.build());
      AdUrlHandler.appendCommonParams(urlBuilder);
      urlBuilder.append(urlBuilder.indexOf("#") > 0 ? "&" : "#").append("tt_daymode=").append(AppData.isGuardPassed() ? 0 : 1);
      String url = urlBuilder.toString();
      // Created once and shared with dismissSuggestions; later calls only reload the URL into the
      // existing fragment.
      if (this.webFragment == null) {
    	  this.webFragment = createSuggestionProvider();
          Bundle localBundle2 = new Bundle();
          localBundle2.putString("bundle_url", url);
          localBundle2.putBoolean("bundle_use_day_night", true);
          this.webFragment.setArguments(localBundle2);
          getFragmentManager().beginTransaction().replace(R.id.searchWebView, this.webFragment, "search_webview").commitAllowingStateLoss();
      }
      this.webFragment.loadUrl(url, true);
    }
    Bundle bundle = getArguments();
    if (bundle != null) {
      this.hideTips = bundle.getBoolean("extra_hide_tips");
      this.source = bundle.getString("from");
    }
    this.firstLoad = true;

    // Buttons are updated before fillKeyword, because fillKeyword may start a search straight
    // away.
    updateSearchButtons();
    fillKeyword();

    final SearchFragment fragment = this;
    // Posted so the animations and input state run after the view has been laid out.
    this.mSearchInput.post(new Runnable() {
      @Override
      public final void run() {
        if ("detail".equals(fragment.source)) {
          // Coming from "detail", the input slides in from 50dp to the right while fading in: 100
          // ms delay, 200 ms run.
          fragment.searchInputLayout.setTranslationX(DimensUtils.dip2Px(fragment.mContext, 50.0F));
          fragment.searchInputLayout.setAlpha(0.0F);
          fragment.searchInputLayout.animate().translationX(0.0F).alpha(1.0F).setDuration(200L).setInterpolator(new DecelerateInterpolator()).setStartDelay(100L).start();
        }

        if (AppHelpers.isEmpty(fragment.mQuery) && AppHelpers.isEmpty(fragment.mKeyword)) {
          // Despite its name, isEmpty is true when search history has entries.
          boolean isEmpty = !fragment.isHistoryEmpty();
          // With no history, tips show unless hideTips is set. With history, the text is reapplied
          // and the cursor restored.
          if ((fragment.mSearchInput == null) || (!isEmpty)) {
        	  if (fragment.mSearchInput != null && isEmpty == false && !fragment.hideTips ) {

                    if (!AppData.getInstance3().getAbSettings().isWebSearchEnable()) {
                      fragment.searchTipLayout.setVisibility(View.VISIBLE);
                    }

                    if ("detail".equals(fragment.source)) {
                      fragment.searchTipLayout.setTranslationY(DimensUtils.dip2Px(fragment.mContext, 50.0F));
                      fragment.searchTipLayout.setAlpha(0.0F);
                      fragment.searchTipLayout.animate().translationY(0.0F).alpha(1.0F).setDuration(200L).setInterpolator(new DecelerateInterpolator()).setStartDelay(100L).start();
                    }
              }
          } else {
              String textString = fragment.mSearchInput.getText().toString();
              int selectionStart = fragment.mSearchInput.getSelectionStart();
              // setText resets the cursor, so the saved selection is put back right after.
              fragment.mSearchInput.setText(textString);
              fragment.mSearchInput.setSelection(selectionStart);
          }
        }
      }
    });
  }

  @Override
  public final int getSearchType() {
      return 0;
  }

  final boolean isHistoryEmpty() {
      boolean isEmpty = true;
      try {
          // Any failure reading the cache counts as empty history.
          isEmpty = ArticleCache.getInstance(getActivity()).getSearchWords(0).isEmpty();
      } catch (Exception e) {
      }
      return isEmpty;
  }

  @Override
  public final void fillKeyword()
  {
    super.fillKeyword();
    // A passed-in keyword triggers an immediate search, showing tips only when web search is off.
    if (!AppHelpers.isEmpty(this.mKeyword)) {
      if (!AppData.getInstance3().getAbSettings().isWebSearchEnable()) {
        this.searchTipLayout.setVisibility(View.VISIBLE);
      }
      if (this.firstLoad) {
        dismissSuggestions();
      }
      doSearch(this.mKeyword, false);
    }
  }

  @Override
  public final void onResume()
  {
    super.onResume();

    final SearchFragment fragment = this;
    // Waits 400 ms, then re-checks that the fragment is active and the input still exists and is
    // empty before opening the dropdown and requesting focus.
    this.mSearchInput.postDelayed(new Runnable()
    {
      @Override
      public final void run() {
        if ((fragment.isActive()) && (fragment.mSearchInput != null) && (fragment.mSearchInput.getText() != null) && (fragment.mSearchInput.getText().length() == 0)) {
          fragment.mSearchInput.showDropDown();
          fragment.mSearchInput.setFocusable(true);
          fragment.mSearchInput.setFocusableInTouchMode(true);
          fragment.mSearchInput.requestFocus();
          AppHelpers.showSoftInput(fragment.mContext, fragment.mSearchInput);
        }
      }
    }
    , 400L);
  }

  @Override
  public final void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  public final void updateSearchButtons()
  {
    super.updateSearchButtons();

    if (AppHelpers.isEmpty(this.mSearchInput.getText().toString())) {
      this.mQuery = "";
      if ((this.firstLoad) && (!AppData.getInstance3().getAbSettings().isWebSearchEnable())) {
        this.webContainer.setVisibility(View.GONE);
      }
      // INVISIBLE keeps the clear button's space so the layout does not shift.
      this.mCancelSearchButton.setVisibility(View.INVISIBLE);
    } else {
      this.mCancelSearchButton.setVisibility(View.VISIBLE);
    }

    // Lets the user search on the suggested hint alone, without typing.
    if ((isRecommendEnabled()) && (this.mHomepageSearchSuggest.equals(this.mSearchInput.getHint().toString()))) {
      this.mSearchButton.setEnabled(true);
      this.mRightSearchButton.setEnabled(true);
    }
  }

  public final boolean handleBackPressed() {
	 boolean isHandled = false;
	 if (this.mSearchInput != null && this.mInputMethodManager != null){
		// The keyboard is hidden on every back press. True is returned only when the web fragment
		// consumed it.
		this.mInputMethodManager.hideSoftInputFromWindow(this.mSearchInput.getWindowToken(), 0);
	 }
	 if (this.firstLoad && this.webFragment != null) {
		 isHandled = this.webFragment.onBackPressed();
	 }
	 return isHandled;
  }

  @Override
  public final String buildSearchUrl() {
      String url = null;
      if (!AppHelpers.isEmpty(this.mQuery)) {
          try {
              // mFrom fills the first format slot and the UTF-8 encoded query the second. The
              // method returns null when AppHelpers.isEmpty(mQuery) holds or encoding throws.
              StringBuilder builder = new StringBuilder(String.format(ApiUrls.SearchUrl, mFrom, URLEncoder.encode(this.mQuery, "UTF-8")));
              AdUrlHandler.appendCommonParams(builder);
              // Article context is sent only for a positive group id.
              if (this.mGroupId > 0L) {
              	builder.append("&gid=").append(this.mGroupId);
            	  builder.append("&item_id=").append(this.mItemId);
            	  builder.append("&aggr_type=").append(this.mAggrType);
              }
              builder.append("&search_sug=1");
              builder.append("&forum=1");
              Address localAddress = LocationHelper.getInstance(getActivity()).getAddress();
              if ((localAddress != null) && (localAddress.hasLatitude()) && (localAddress.hasLongitude())) {
                  String latitude = formatCoordinate(localAddress.getLatitude());
                  String longitude = formatCoordinate(localAddress.getLongitude());
                  // Both coordinates must pass the formatted-string check before either is
                  // appended.
                  if ((!AppHelpers.isEmpty(latitude)) && (!AppHelpers.isEmpty(longitude))) {
                      builder.append("&latitude=").append(localAddress.getLatitude());
                      builder.append("&longitude=").append(localAddress.getLongitude());
                  }
              }
              // Added last, so with no '#' in the URL it opens a fragment after all query
              // parameters.
              builder.append(builder.indexOf("#") > 0 ? "&" : "#").append("tt_daymode=").append(AppData.isGuardPassed() ? 0 : 1);
              url = builder.toString();
          } catch (UnsupportedEncodingException e) {
        	  e.printStackTrace();
          }
      }
      return url;
  }

  private static String formatCoordinate(double coordinate) {
      String result = null;
      try {
    	  // Five decimals, e.g. 39.9042 becomes "39.90420". Returns null if formatting throws.
    	  result = String.format("%.5f", new Object[] { Double.valueOf(coordinate) });
      } catch (Exception e) {
      }
      return result;
  }

  @Override
  public final WebFragment createSuggestionProvider()
  {
    BrowserFragment browserFragment = new BrowserFragment();
    browserFragment.searchCallback = new BrowserFragment.SearchCallback(this);
    return browserFragment;
  }

  @Override
  protected final void onHistoryCleared()
  {
    if ((!this.hideTips) && (!AppData.getInstance3().getAbSettings().isWebSearchEnable())) {
      this.searchTipLayout.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public final void onHistoryEmpty()
  {
    if ((!this.hideTips) && (!AppData.getInstance3().getAbSettings().isWebSearchEnable())) {
      this.searchTipLayout.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public final void doSearch(String query, boolean suggestion) {
      super.doSearch(query, suggestion);
      this.searchTipLayout.setVisibility(View.GONE);
      // An empty query falls back to the trimmed input text. Only a non-empty result is stored in
      // mQuery.
      if (AppHelpers.isEmpty(query)) {
          query = this.mSearchInput.getText().toString().trim();
      }
      if (query.length() > 0) {
          this.mQuery = query;
          if (this.firstLoad) {
              dismissSuggestions();
          }
      }
  }

  @Override
  public final void onSearchStarted() {
      super.onSearchStarted();
      this.mKeyword = null;
      // mFrom is "search_tab" when AppHelpers.isEmpty(mFromOrigin) holds, otherwise it keeps the
      // original source.
      if (AppHelpers.isEmpty(this.mFromOrigin)) {
          this.mFrom = "search_tab";
      } else {
          this.mFrom = this.mFromOrigin;
      }
  }

  @Override
  public final void dismissSuggestions() {
      super.dismissSuggestions();
      // Shows the web container and loads the result URL, creating the shared web fragment on
      // first use.
      if (this.webContainer != null) {
          this.webContainer.setVisibility(View.VISIBLE);
          String url = buildSearchUrl();
          if (this.webFragment == null) {
        	  this.webFragment = createSuggestionProvider();
              Bundle localBundle = new Bundle();
              localBundle.putString("bundle_url", url);
              localBundle.putBoolean("bundle_use_day_night", true);
              this.webFragment.setArguments(localBundle);
              getFragmentManager().beginTransaction().replace(R.id.searchWebView, this.webFragment, "search_webview").commitAllowingStateLoss();
          }
          this.webFragment.loadUrl(url, true);
      }
  }

}
