package com.ss.android.article.base.feature.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.account.AccountManager2;
import com.ss.android.account.listener.AccountListener;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.browser.BrowserFragment;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.event.EventLogger;
import com.ss.android.newmedia.util.AdUrlHandler;

/**
 * Hosts a BrowserFragment showing the discover page, re-skinning its title bar whenever
 * AppData.isGuardPassed() changes between resumes.
 */
public final class DiscoverFragment extends BaseFragment implements AccountListener {
	   private View titleLayout;
	   private ImageView inputView;
	   private TextView hintText;
	   private ImageView discoverIcon;
	   private ImageView backButton;
	   private View titleDivider;
	   private FrameLayout browserContainer;
	   BrowserFragment browserFragment;
	   /**
	    * Read from the "new_arch" argument; picks the new or old title bar colours and input
	    * drawable, and hides the back button when true.
	    */
	   private boolean newArch = false;

	   private boolean dayMode = false;
	   private AccountManager2 accountManager;
	   @Override
	   public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
	      View localView = paramLayoutInflater.inflate(R.layout.base_find_fragment, paramViewGroup, false);
	      this.accountManager = AccountManager2.getInstance();
	      Bundle localBundle = getArguments();
	      if (localBundle != null)
	         this.newArch = localBundle.getBoolean("new_arch", false);

	      this.titleLayout = localView.findViewById(R.id.search_title_layout);
	      this.titleDivider = localView.findViewById(R.id.titlebar_divider);
	      this.inputView = ((ImageView)localView.findViewById(R.id.input));
	      this.backButton = ((ImageView)localView.findViewById(R.id.back_btn));
	      this.backButton.setVisibility(this.newArch ? View.GONE : View.VISIBLE);
	      this.hintText = ((TextView)localView.findViewById(R.id.base_discover_hint_text));
	      this.discoverIcon = ((ImageView)localView.findViewById(R.id.discover_find_icon));
	      this.browserContainer = ((FrameLayout)localView.findViewById(R.id.browser_fragment_container));
	      this.titleLayout.setBackgroundColor(getResources().getColor(this.newArch ? R.color.discover_titlebar_new_bg : R.color.discover_titlebar_old_bg));
	      this.inputView.setBackgroundResource(this.newArch ? R.drawable.base_discover_new_input : R.drawable.base_discover_old_input);
	      // When the layout has no container, browserFragment stays null; onResume and onAccountRefresh
	      // both check for that.
	      if (this.browserContainer != null) {
	         this.browserFragment = new BrowserFragment();
	         Bundle localBundle2 = new Bundle();
	         localBundle2.putString("bundle_url", buildUrl());
	         localBundle2.putBoolean("bundle_use_day_night", true);
	         if (!this.newArch) {
	              AppData appData = AppData.getInstance3();
                  long _localDiscoverLastRefreshTime = appData.discoverLastRefreshTime;
                  // reuse the app cache until the refresh interval has passed
                  if(System.currentTimeMillis()/1000L - _localDiscoverLastRefreshTime < appData.discoverRefreshSeconds){
                      localBundle2.putBoolean("bundle_enable_app_cache", true);
                  }else{
                      localBundle2.putBoolean("bundle_enable_app_cache", false);
                      // Stamping the current time in seconds restarts the window. For example,
                      // with last=1000, interval=600 and now=1700, this load skips the cache and
                      // later loads before 2300 reuse it.
                      appData.discoverLastRefreshTime = System.currentTimeMillis()/1000L;
                  }
	         }

	         this.browserFragment.setArguments(localBundle2);
	         // commitAllowingStateLoss lets the add go through even after state was saved, at the
	         // cost of the transaction not being restored.
	         getFragmentManager().beginTransaction().add(R.id.browser_fragment_container, this.browserFragment, "browser_fragment").commitAllowingStateLoss();
	      }

	      // Paired with the removal in onDestroyView; moving one without the other leaves a
	      // listener on a dead view.
	      this.accountManager.addAccountListener(this);
	      return localView;
	   }
	   
	   private static String buildUrl() {
	      // Uses ApiUrls.DiscoverPageUrl when AppHelpers.isEmpty(discoverUrl) holds, otherwise
	      // the configured discoverUrl.
	      StringBuilder localStringBuilder = new StringBuilder(AppHelpers.isEmpty(AppData.getInstance3().discoverUrl) ? ApiUrls.DiscoverPageUrl : AppData.getInstance3().discoverUrl);
          AdUrlHandler.appendCommonParams(localStringBuilder);
	      // Continues an existing fragment with "&" when a '#' sits past index 0, else starts one.
	      // "x#a=1" becomes "x#a=1&tt_daymode=0" when isGuardPassed() is true, and "x" becomes
	      // "x#tt_daymode=1" when false.
	      localStringBuilder.append(localStringBuilder.indexOf("#") > 0 ? "&" : "#").append("tt_daymode=").append(AppData.isGuardPassed() ? 0 : 1);
	      return localStringBuilder.toString();
	   }
	   
	   @Override
	   public final void onActivityCreated(Bundle paramBundle) {
		  super.onActivityCreated(paramBundle);
		  final DiscoverFragment fragment = this;
		  this.inputView.setOnClickListener(new View.OnClickListener() {
		         @Override
		         public final void onClick(View paramAnonymousView) {
		            EventLogger.onEvent(fragment.getActivity(), "explore", "click_search");
		            Intent localIntent = new Intent();
		            localIntent.setClassName(fragment.getActivity(), "com.ss.android.article.base.feature.search.SearchActivity");
		            fragment.startActivity(localIntent);
		         }
		      });
		  this.backButton.setOnClickListener(new View.OnClickListener() {
		         @Override
		         public final void onClick(View paramAnonymousView) {
		            fragment.getActivity().onBackPressed();
		         }
		      });
	   }
	   @Override
	   public final void onResume() {
	      super.onResume();
	      if (isViewValid()) {
	         // dayMode starts false, so the first resume re-skins only if isGuardPassed() is
	         // already true.
	         if (this.dayMode != AppData.isGuardPassed()) {
	            this.dayMode = AppData.isGuardPassed();
	            if (this.newArch)
	            {
	               this.titleLayout.setBackgroundColor(getResources().getColor(AppHelpers.themedRes(R.color.discover_titlebar_new_bg)));
	               this.inputView.setBackgroundResource(AppHelpers.themedRes(R.drawable.base_discover_new_input));
	            }
	            else
	            {
	               this.titleLayout.setBackgroundColor(getResources().getColor(AppHelpers.themedRes(R.color.discover_titlebar_old_bg)));
	               this.inputView.setBackgroundResource(AppHelpers.themedRes(R.drawable.base_discover_old_input));
	            }
	            this.titleDivider.setBackgroundColor(getResources().getColor(AppHelpers.themedRes(R.color.discover_titlebar_divider)));
	            this.backButton.setImageResource(AppHelpers.themedRes(R.drawable.btn_back));
	            this.hintText.setTextColor(getResources().getColor(AppHelpers.themedRes(R.color.discover_text_hint)));
	            this.discoverIcon.setImageResource(AppHelpers.themedRes(R.drawable.search_discover_normal));
	            if (this.browserFragment != null) {
	               // Uses the same 0/1 mapping as tt_daymode in buildUrl, so the page and the
	               // loaded URL agree.
	               this.browserFragment.loadUrl("javascript:TouTiao.setDayMode(" + (this.dayMode ? 0 : 1) + ")", false);
	            }
	         }
	      }
	   }
	   @Override
	   public final void onDestroyView()
	   {
	      super.onDestroyView();
	      this.accountManager.removeAccountListener(this);
	   }

	   @Override
	   public final void onAccountRefresh(boolean success, int code) {
	      // Any account result, whatever its arguments, reloads the page with freshly built
	      // parameters.
	      if (this.browserFragment != null)
	         this.browserFragment.loadUrl(buildUrl(), false);
	   }
	}
