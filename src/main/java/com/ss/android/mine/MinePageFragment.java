package com.ss.android.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.frameworks.base.service.ServiceProvider;
import com.bytedance.frameworks.baselib.network.http.util.NetworkTask;
import com.ss.android.account.activity.AuthorizeActivity;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.listener.AccountListener;
import com.ss.android.account.helper.ClickThrottleListener;
import com.ss.android.account.v2.AccountLoginService;
import com.ss.android.account.v2.AccountNavigator;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.feed.FeedPageView;
import com.ss.android.article.base.feature.message.MessageTabActvity;
import com.ss.android.article.base.feature.settings.MoreMenuHelper;
import com.ss.android.article.base.feature.user.account.view.AccountEditActivity;
import com.ss.android.article.base.ui.CircularImageView;
import com.ss.android.common.app.BaseFragment;
import com.ss.android.image.BitmapLoader;
import com.ss.android.image.ImageManager;

import java.util.HashMap;

public class MinePageFragment extends BaseFragment
  implements AccountListener
{
  private AccountManager2 accountManager;
  private Activity activity;
  AppData articleApp;
  private BitmapLoader avatarLoader;
  private CircularImageView avatarView;
  /**
   * One throttled listener handles every clickable row, dispatching by view id. Rows that launch
   * activities by class name skip the launch when the fragment has no activity.
   */
  private ClickThrottleListener clickListener = new ClickThrottleListener()
  {
    @Override
    public final void onSafeClick(View paramAnonymousView)
    {
      int i = paramAnonymousView.getId();
      Intent localIntent;
      FragmentActivity localFragmentActivity;
      if (i == R.id.usr_info_layout)
      {
        localIntent = new Intent(MinePageFragment.this.getActivity(), AccountEditActivity.class);
        MinePageFragment.this.startActivity(localIntent);
      }
      else if (i == R.id.weixin_btn)
      {
        MinePageFragment.this.startLogin("weixin");
      }
      else if (i == R.id.mobile_btn)
      {
        MinePageFragment.this.startLogin("mobile");
      }
      else if (i == R.id.qzone_btn)
      {
        MinePageFragment.this.startLogin("qzone_sns");
      }
      else if (i == R.id.follow_view)
      {
        localFragmentActivity = MinePageFragment.this.getActivity();
        if (localFragmentActivity != null)
        {
          localIntent = new Intent();
          // The target is named by string, so a renamed activity class fails only at runtime.
          localIntent.setClassName(localFragmentActivity, "com.ss.android.article.base.feature.main.SubscriptionActivity");
          MinePageFragment.this.startActivity(localIntent);
        }
      }
      else if (i == R.id.favorite_view)
      {
        localFragmentActivity = MinePageFragment.this.getActivity();
        if (localFragmentActivity != null)
        {
          localIntent = new Intent();
          localIntent.setClassName(localFragmentActivity, "com.ss.android.article.base.feature.favorite.FavoriteActivity");
          MinePageFragment.this.startActivity(localIntent);
        }
      }
      else if (i == R.id.notification_view)
      {
        localFragmentActivity = MinePageFragment.this.getActivity();
        if (localFragmentActivity != null)
          MessageTabActvity.start(localFragmentActivity, "notify");
      }
      else if (i == R.id.settings_view)
      {
        localFragmentActivity = MinePageFragment.this.getActivity();
        if (localFragmentActivity != null)
          AppHelpers.openSettings(localFragmentActivity, "news");
      }
      else if (i == R.id.feedback_view)
      {
        localFragmentActivity = MinePageFragment.this.getActivity();
        if (localFragmentActivity != null)
          new MoreMenuHelper(localFragmentActivity, MinePageFragment.this).openFeedback();
      }
    }
  };
  View debugView;
  EditText detailEdit;
  public RelativeLayout headerLayout;
  EditText hostEdit;
  private BitmapLoader latestAvatarLoader;
  private View loginLayout;
  private ImageView mobileBtn;
  private NetworkTask networkHelper;
  private String pendingPlatform = null;
  private Resources resources;
  private View rootScrollView;
  private ImageView weixinBtn;
  private View weixinBtnSpace;
  private ImageView qzoneBtn;
  private View qzoneBtnSpace;
  private View followView;
  private View favoriteView;
  private View notificationView;
  private View settingsView;
  private View feedbackView;
  private LinearLayout userInfoLayout;
  private TextView userNameView;

  /**
   * Switches between the user-info block and the login buttons. It does nothing until the account
   * manager exists and the view is valid, so it is safe to call from onResume before
   * onActivityCreated has run.
   */
  private void refreshLoginState()
  {
    if ((this.accountManager != null) && (isViewValid()))
    {
      if (this.accountManager.isLogin)
      {
        DimensUtils.setViewVisibility(this.userInfoLayout, View.VISIBLE);
        DimensUtils.setViewVisibility(this.loginLayout, View.GONE);
        // The avatar and name are bound only when logged in. When logged out, the hidden user-info
        // block keeps whatever it showed last.
        this.avatarLoader.loadImage(this.avatarView, this.accountManager.avatarUrl);
        this.userNameView.setText(this.accountManager.userName);
      }
      else
      {
        DimensUtils.setViewVisibility(this.userInfoLayout, View.GONE);
        DimensUtils.setViewVisibility(this.loginLayout, View.VISIBLE);
      }
    }
  }

  /**
   * Remembers which platform the user chose so that onAccountRefresh can tag the result.
   * Nothing happens when the fragment is detached from its activity.
   */
  final void startLogin(String platform)
  {
    Context localActivity = getActivity();
    if (localActivity != null)
    {
      // Must be set before the login screen opens, because the status callback can arrive only
      // after the user returns.
      this.pendingPlatform = platform;
      // Mobile login goes through AccountNavigator with the "mine_tab" source. Every other
      // platform goes through AuthorizeActivity, which receives the platform string as an extra.
      if ("mobile".equals(this.pendingPlatform))
      {
        Bundle localBundle = new Bundle();
        localBundle.putString("extra_source", "mine_tab");
        AccountNavigator.getInstance();
        AccountNavigator.launchLogin(localActivity, localBundle);
      }
      else
      {
        Intent localIntent = new Intent(localActivity, AuthorizeActivity.class);
        localIntent.putExtra("platform", platform);
        localActivity.startActivity(localIntent);
      }
    }
  }

  /**
   * Wires up the loaders and click listeners. It relies on onCreateView having already assigned
   * every view field. A null view there would make these calls throw.
   */
  @Override
  public void onActivityCreated(Bundle paramBundle)
  {
    super.onActivityCreated(paramBundle);
    this.activity = getActivity();
    this.accountManager = AccountManager2.getInstance();
    this.articleApp = AppData.getInstance();
    this.articleApp.attachActivity(getActivity());
    // Paired with removeAccountListener in onDestroy. Without that removal, the singleton would
    // keep this fragment alive.
    this.accountManager.addAccountListener(this);
    this.networkHelper = new NetworkTask();
    ImageManager localAvatarRequestFactory = new ImageManager(this.activity);
    this.resources = this.activity.getResources();
    new HashMap();
    int i = this.resources.getDimensionPixelSize(R.dimen.my_page_max_avatar_size);
    // The main avatar is capped at my_page_max_avatar_size, with 0 passed as the second size. The
    // latest-user loader uses the same value for both sizes.
    this.avatarLoader = new BitmapLoader(R.drawable.social_profile_avatar_bg, this.networkHelper, localAvatarRequestFactory, i, 0, false);
    int j = this.resources.getDimensionPixelSize(R.dimen.my_page_lastest_user_max_avatar_size);
    this.latestAvatarLoader = new BitmapLoader(R.drawable.social_profile_avatar_bg, this.networkHelper, localAvatarRequestFactory, j, j, true);
    // Both loaders share one NetworkTask, so stopping it in onDestroy halts requests from both.
    this.avatarLoader.mListener = new BitmapLoader.ImageLoadListener(this);
    DisplayMetrics localDisplayMetrics = new DisplayMetrics();
    this.activity.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
    TypedValue.applyDimension(1, 80.0F, localDisplayMetrics);
    DimensUtils.getScreenWidth(this.activity);
    this.userInfoLayout.setOnClickListener(this.clickListener);
    this.mobileBtn.setOnClickListener(this.clickListener);
    this.weixinBtn.setOnClickListener(this.clickListener);
    this.qzoneBtn.setOnClickListener(this.clickListener);
    this.followView.setOnClickListener(this.clickListener);
    this.favoriteView.setOnClickListener(this.clickListener);
    this.notificationView.setOnClickListener(this.clickListener);
    this.settingsView.setOnClickListener(this.clickListener);
    this.feedbackView.setOnClickListener(this.clickListener);
  }

  /**
   * Reacts only to request code 100 when it returns with RESULT_OK (-1).
   */
  @Override
  public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
    if ((paramInt1 == 100) && (paramInt2 == Activity.RESULT_OK))
      AppHelpers.refreshUserInfo((Activity)getActivity());
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    ServiceProvider.getService(AccountLoginService.class);
  }

  /**
   * Inflates the page and caches its views. The WeChat and QZone buttons and their spacers start
   * GONE (8), so only mobile login is visible.
   */
  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = paramLayoutInflater.inflate(R.layout.my_page, paramViewGroup, false);
    if (localView != null)
    {
      this.rootScrollView = localView.findViewById(R.id.root_scroll_view);
      this.headerLayout = ((RelativeLayout)localView.findViewById(R.id.my_page_header));
      this.avatarView = ((CircularImageView)localView.findViewById(R.id.user_avatar_iv));
      this.userNameView = ((TextView)localView.findViewById(R.id.user_name_tv));
      this.userInfoLayout = ((LinearLayout)localView.findViewById(R.id.usr_info_layout));
      this.loginLayout = localView.findViewById(R.id.login_layout);
      this.mobileBtn = ((ImageView)localView.findViewById(R.id.mobile_btn));
      this.weixinBtn = ((ImageView)localView.findViewById(R.id.weixin_btn));
      this.weixinBtn.setVisibility(View.GONE);
      this.qzoneBtn = ((ImageView)localView.findViewById(R.id.qzone_btn));
      this.qzoneBtn.setVisibility(View.GONE);
      this.weixinBtnSpace = localView.findViewById(R.id.weixin_btn_space);
      this.weixinBtnSpace.setVisibility(View.GONE);
      this.qzoneBtnSpace = localView.findViewById(R.id.qzone_btn_space);
      this.qzoneBtnSpace.setVisibility(View.GONE);
      this.followView = localView.findViewById(R.id.follow_view);
      localView.findViewById(R.id.follow_tv);
      localView.findViewById(R.id.follow_right_arrow);
      localView.findViewById(R.id.follow_divider);
      this.favoriteView = localView.findViewById(R.id.favorite_view);
      localView.findViewById(R.id.favorite_tv);
      localView.findViewById(R.id.favorite_right_arrow);
      localView.findViewById(R.id.favorite_divider);
      this.notificationView = localView.findViewById(R.id.notification_view);
      localView.findViewById(R.id.notification_tv);
      localView.findViewById(R.id.notification_right_arrow);
      localView.findViewById(R.id.notification_divider);
      this.settingsView = localView.findViewById(R.id.settings_view);
      localView.findViewById(R.id.settings_tv);
      localView.findViewById(R.id.settings_right_arrow);
      localView.findViewById(R.id.settings_divider);
      this.feedbackView = localView.findViewById(R.id.feedback_view);
      localView.findViewById(R.id.feedback_tv);
      localView.findViewById(R.id.feedback_right_arrow);
      localView.findViewById(R.id.feedback_divider);
      this.debugView = localView.findViewById(R.id.debug_view);
      this.hostEdit = ((EditText)localView.findViewById(R.id.host));
      this.detailEdit = ((EditText)localView.findViewById(R.id.detail));
    }
    // When the host activity is a FeedPageView, the content is pushed down by 30dp of top padding.
    if ((getActivity() instanceof FeedPageView))
      this.rootScrollView.setPadding(0, (int)DimensUtils.dipToPx(getContext(), 30.0F), 0, 0);
    // A long press on the feedback row reveals the debug host and detail inputs
    if (AppHelpers.isDebuggable(getActivity()))
    {
      // Only when the AppHelpers.isDebuggable check passes. A long press shows the debug block and
      // returns true so no normal click follows.
      this.feedbackView.setOnLongClickListener(new View.OnLongClickListener()
      {
        @Override
        public final boolean onLongClick(View paramAnonymousView)
        {
          // Each long press attaches another watcher to hostEdit, on top of the one added below.
          // Every edit then reaches getJsValue once per attached watcher.
          MinePageFragment.this.hostEdit.addTextChangedListener(new TextWatcher()
          {
            @Override
            public final void afterTextChanged(Editable paramAnonymous2Editable)
            {
            }

            @Override
            public final void beforeTextChanged(CharSequence paramAnonymous2CharSequence, int paramAnonymous2Int1, int paramAnonymous2Int2, int paramAnonymous2Int3)
            {
            }

            @Override
            public final void onTextChanged(CharSequence paramAnonymous2CharSequence, int paramAnonymous2Int1, int paramAnonymous2Int2, int paramAnonymous2Int3)
            {
              // Empty input is ignored. Otherwise the typed host gets ":10304" appended before it
              // is passed on.
              if (!TextUtils.isEmpty(paramAnonymous2CharSequence))
                MinePageFragment.this.articleApp.getJsValue(paramAnonymous2CharSequence.toString() + ":10304");
            }
          });
          MinePageFragment.this.debugView.setVisibility(View.VISIBLE);
          MinePageFragment.this.hostEdit.setVisibility(View.VISIBLE);
          MinePageFragment.this.detailEdit.setVisibility(View.VISIBLE);
          return true;
        }
      });
      this.hostEdit.addTextChangedListener(new TextWatcher()
      {
        @Override
        public final void afterTextChanged(Editable paramAnonymousEditable)
        {
        }

        @Override
        public final void beforeTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3)
        {
        }

        @Override
        public final void onTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3)
        {
          if (!TextUtils.isEmpty(paramAnonymousCharSequence))
            MinePageFragment.this.articleApp.getJsValue(paramAnonymousCharSequence.toString() + ":10304");
        }
      });
      this.detailEdit.addTextChangedListener(new TextWatcher()
      {
        @Override
        public final void afterTextChanged(Editable paramAnonymousEditable)
        {
        }

        @Override
        public final void beforeTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3)
        {
        }

        @Override
        public final void onTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3)
        {
          // The trimmed text is stored in AppData.unusedText only when it differs from the current
          // value, which avoids rewriting the same string on each keystroke.
          String str = paramAnonymousCharSequence.toString().trim();
          AppData localAppData = MinePageFragment.this.articleApp;
          if ((str != null) && (!str.equals(localAppData.unusedText)))
            localAppData.unusedText = str;
        }
      });
    }
    return localView;
  }

  /**
   * Releases the loaders, stops shared network work and unregisters from the account manager. Each
   * step is null-checked because onActivityCreated may never have run.
   */
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    if (this.avatarLoader != null)
      this.avatarLoader.release();
    if (this.latestAvatarLoader != null)
      this.latestAvatarLoader.release();
    if (this.networkHelper != null)
      this.networkHelper.stop();
    if (this.accountManager != null)
      this.accountManager.removeAccountListener(this);
  }

  /**
   * Runs on every account change. When the user is logged in, a "login_success" event is sent,
   * tagged with the platform recorded by startLogin.
   */
  @Override
  public final void onAccountRefresh(boolean success, int code)
  {
    if (isViewValid())
    {
      if (this.accountManager.isLogin)
      {
        Bundle localBundle = new Bundle();
        // Only these four platform strings are mapped. Any other pending value, including
        // "qzone_sns" from the QZone button or null, sends the event with an empty bundle.
        if ("mobile".equals(this.pendingPlatform))
          localBundle.putString("login_platform", "mobile");
        else if ("qq_weibo".equals(this.pendingPlatform))
          localBundle.putString("login_platform", "qq");
        else if ("sina_weibo".equals(this.pendingPlatform))
          localBundle.putString("login_platform", "weibo");
        else if ("weixin".equals(this.pendingPlatform))
          localBundle.putString("login_platform", "weixin");
        AppHelpers.onEventBundle("login_success", localBundle);
      }
      // Cleared whether or not the login succeeded, so a later unrelated status change is not
      // tagged with this platform.
      this.pendingPlatform = null;
      refreshLoginState();
    }
  }

  /**
   * Resumes image loading and re-reads the login state, which may have changed while another
   * activity was in front.
   */
  @Override
  public void onResume()
  {
    super.onResume();
    if (this.avatarLoader != null)
      this.avatarLoader.resume();
    if (this.latestAvatarLoader != null)
      this.latestAvatarLoader.resume();
    refreshLoginState();
  }

  /**
   * Pauses both loaders. onResume restarts them.
   */
  @Override
  public void onStop()
  {
    super.onStop();
    if (this.avatarLoader != null)
      this.avatarLoader.pause();
    if (this.latestAvatarLoader != null)
      this.latestAvatarLoader.pause();
  }
}
