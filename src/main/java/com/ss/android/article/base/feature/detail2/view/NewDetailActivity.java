package com.ss.android.article.base.feature.detail2.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.base.ui.BaseMvpActivity;
import com.bytedance.article.common.util.LogParams;
import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.frameworks.base.mvp.MvpPresenter;
import com.ss.android.action.comment.data.CommentItem;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.base.feature.detail.model.ArticleDetailModel;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail.presenter.ActivityStackManager;
import com.ss.android.article.base.feature.detail2.DetailPageView;
import com.ss.android.article.base.feature.detail2.DetailUrlProvider;
import com.ss.android.article.base.feature.detail2.DetailView;
import com.ss.android.article.base.feature.detail2.article.NewArticleDetailFragment;
import com.ss.android.article.base.feature.detail2.loader.ArticleDetailParams;
import com.ss.android.article.base.feature.detail2.picgroup.PictureDetailFragment;
import com.ss.android.article.base.feature.detail2.presenter.ArticleDetailPresenter;
import com.ss.android.article.base.feature.detail2.presenter.interactor.DetailInfoPresenter;
import com.ss.android.article.base.feature.detail2.presenter.interactor.FavorPresenter;
import com.ss.android.article.base.feature.detail2.video.VideoDetailFragment;
import com.ss.android.article.base.feature.detail2.widget.DeleteView;
import com.ss.android.article.base.feature.detail2.widget.DetailErrorView;
import com.ss.android.article.base.feature.detail2.widget.DetailStyle;
import com.ss.android.article.base.feature.detail2.widget.DetailTitleBar;
import com.ss.android.article.base.feature.detail2.widget.DetailToolBar;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.update.detail.UpdateManager;
import com.ss.android.article.base.feature.video.IVideoFullscreen;
import com.ss.android.article.base.ui.SwipeBackLayout;
import com.ss.android.article.base.utils.prefs.PrefsStore;
import com.ss.android.common.app.LifeCycleAware;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.ui.view.SwipeOverlayFrameLayout;
import com.ss.android.common.util.StatusBarHelper;
import com.ss.android.common.util.AppUtils;
import com.ss.android.detail.R;
import com.ss.android.messagebus.EventBus;
import com.ss.android.model.FeedItem;
import com.ss.android.model.ItemKey;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for articles, picture galleries and videos. At most one page fragment sits in
 * R.id.frame, and detailFragment points at it. Many callbacks go to that fragment only while it is
 * visible and otherwise fall back to the presenter or to a default value.
 */
public class NewDetailActivity extends BaseMvpActivity
  implements DetailView, DetailUrlProvider, DetailActivityView, DetailTitleBar.OnChildViewClickCallback, DetailToolBar.ChildViewClickCallback
{
  public static final String TAG = NewDetailActivity.class.getSimpleName();
  DetailPageView detailFragment;
  private DetailErrorView errorView;
  private ViewStub errorViewStub;
  public boolean hasPendingResult;
  public ViewGroup rootView;
  private SwipeOverlayFrameLayout swipeOverlayLayout;
  public SwipeBackLayout swipeView;
  public AppData appConfig;
  public DetailTitleBar titleBar;
  public DetailToolBar toolBar;
  private DetailBarsController animHelper;
  private DeleteView deleteView;
  private DetailLinkHelper addressEditHelper;
  private boolean transitionOverridden;
  public StatusBarHelper statusBar;

  @Override
  @NonNull
  protected final MvpPresenter getPresenter(Context paramContext)
  {
    return new ArticleDetailPresenter(paramContext);
  }

  public final Article getArticleItem()
  {
    return ((ArticleDetailPresenter)getPresenter()).params.article;
  }

  public final ArticleDetailParams getDetailParams()
  {
    return ((ArticleDetailPresenter)getPresenter()).params;
  }

  /**
   * Opens a single article by its ids rather than passing the Article object. A null article does
   * nothing. The ad id is added only when it is positive, and the category only when the check on
   * it passes.
   */
  public static void openArticle(Context paramContext, Article paramArticle, long paramLong, String paramString)
  {
    if (paramArticle == null)
      return;
    Intent localIntent = new Intent(paramContext, NewDetailActivity.class);
    // Articles that pass this check open in the video subclass instead. All the extras below are
    // the same for both screens.
    if (AppHelpers.isVideoDetail(paramArticle.groupFlags2))
      localIntent.setClass(paramContext, NewVideoDetailActivity.class);
    localIntent.putExtra("view_single_id", true);
    localIntent.putExtra("group_id", paramArticle.groupId);
    localIntent.putExtra("item_id", paramArticle.itemId);
    localIntent.putExtra("aggr_type", paramArticle.aggrType);
    localIntent.putExtra("group_flags", paramArticle.groupFlags2);
    if (paramLong > 0L)
      localIntent.putExtra("ad_id", paramLong);
    if (!AppHelpers.isEmpty(paramString))
      localIntent.putExtra("category", paramString);
    if (!(paramContext instanceof Activity))
      localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    paramContext.startActivity(localIntent);
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    // FLAG_HARDWARE_ACCELERATED can only be set on the window from API 17 on, and it must be set
    // before the window content is created.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    // Window features have to be requested before super.onCreate sets the content view, or the
    // platform throws.
    requestWindowFeature(8 | 0x2);
    this.statusBar = new StatusBarHelper(this, new StatusBarHelper.Config());
    this.statusBar.applyImmersive();
    super.onCreate(paramBundle);
    if (!isFinishing())
    {
      // the article page is preloaded unless a gallery or a video page is going to be shown
      boolean bool = !(((isGalleryMode()) && (!isWapMode())) || (isVideoMode()));
      // The article fragment is added before the data arrives so its view can be built while
      // loading runs. loadArticle is posted so the fragment transaction is queued first.
      // setLoadingVisible later reuses this fragment rather than replacing it.
      if ((bool) && (!this.appConfig.getAppSettings().disableDetailFragmentPreload()))
      {
        NewArticleDetailFragment localNewArticleDetailFragment = new NewArticleDetailFragment();
        Intent localIntent = getIntent();
        if (localIntent != null)
        {
          ((ArticleDetailPresenter)getPresenter()).putExtrasToIntent(localIntent);
          localNewArticleDetailFragment.setArguments(localIntent.getExtras());
        }
        FragmentTransaction localFragmentTransaction = getSupportFragmentManager().beginTransaction();
        localFragmentTransaction.replace(R.id.frame, localNewArticleDetailFragment);
        // State loss is allowed because this can run after the state has been saved. The fragment
        // can be rebuilt from the intent.
        localFragmentTransaction.commitAllowingStateLoss();
        postToMain(new Runnable()
        {
          @Override
          public final void run()
          {
            ((ArticleDetailPresenter)NewDetailActivity.this.getPresenter()).loadArticle();
          }
        });
      }
      else
      {
        ((ArticleDetailPresenter)getPresenter()).loadArticle();
      }
      // A swiped-back gallery fades in. finish() then plays the matching exit animation, because
      // transitionOverridden is set here.
      if ((AppData.getInstance().getAbSettings().isSwipeBackEnabled()) && (isGalleryMode()) && (!isWapMode()))
      {
        this.transitionOverridden = true;
        this.useCustomTransition = true;
        overridePendingTransition(R.anim.picture_fade_in, 0);
      }
    }
    updateStatusBarColor();
    ActivityStackManager.addActivity(ActivityStackManager.Type.DETAIL_ACTIVITY, this);
  }

  @Override
  protected final int getLayoutId()
  {
    return R.layout.new_detail_activity;
  }

  @Override
  public final void showLoading()
  {
    super.showLoading();
  }

  @Override
  protected final void bindViews()
  {
    this.rootView = ((ViewGroup)findViewById(R.id.root));
    this.titleBar = ((DetailTitleBar)findViewById(R.id.title_bar));
    this.toolBar = ((DetailToolBar)findViewById(R.id.tool_bar));
    this.deleteView = ((DeleteView)findViewById(R.id.delete_layout));
    this.errorViewStub = ((ViewStub)findViewById(R.id.detail_error_view_stub));
    this.swipeOverlayLayout = ((SwipeOverlayFrameLayout)findViewById(R.id.swipe_overlay_activity));
    this.swipeView = ((SwipeBackLayout)findViewById(R.id.swipe_back_layout));
  }

  @Override
  protected final void sendDetailLog()
  {
    // appConfig is assigned here, not in onCreate. Code that reads appConfig in onCreate and
    // initViews relies on this running first.
    this.appConfig = AppData.getInstance();
    DetailInfoPresenter localDetailInfoPresenter = ((ArticleDetailPresenter)getPresenter()).infoPresenter;
    ItemKey localItemKey = new ItemKey(localDetailInfoPresenter.params.groupId, localDetailInfoPresenter.params.itemId, localDetailInfoPresenter.params.aggrType);
    JSONObject localJSONObject1 = localDetailInfoPresenter.params.toJsonExtras();
    // The featured-comment fields are added only for pages that are not galleries and only when
    // the params produce extras.
    if ((!localDetailInfoPresenter.params.isSpecialLayout()) && (localJSONObject1 != null))
    {
      boolean hasFeaturedComment = (localDetailInfoPresenter.params.article != null) && (localDetailInfoPresenter.params.article.featuredComments != null) && (!localDetailInfoPresenter.params.article.featuredComments.isEmpty());
      try
      {
        // Sent as 1 or 0. mid comes from the first featured comment only.
        localJSONObject1.put("has_zz_comment", hasFeaturedComment ? 1 : 0);
        if (hasFeaturedComment)
          localJSONObject1.put("mid", localDetailInfoPresenter.params.article.featuredComments.get(0).mediaId);
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
      }
    }
    // The old and new log formats are separate A/B switches, so go_detail may be sent twice, once
    // in each format.
    if (AppData.getInstance().getAbSettings().isAppLogOld())
    {
      long l1 = localDetailInfoPresenter.params.adId;
      String str1 = localDetailInfoPresenter.params.resolveDetailSource();
      if (!AppHelpers.isEmpty("go_detail"))
      {
        long itemId = localItemKey.itemId;
        int aggrType = localItemKey.aggrType;
        // When the params give no extras, a fresh object is used. Item id and aggr type are added
        // only if the extras do not already carry them, so values from the params win.
        JSONObject localJSONObject2 = localJSONObject1 != null ? localJSONObject1 : new JSONObject();
        try
        {
          if (!localJSONObject2.has("item_id"))
            localJSONObject2.put("item_id", itemId);
          if (!localJSONObject2.has("aggr_type"))
            localJSONObject2.put("aggr_type", aggrType);
        }
        catch (Exception localException)
        {
        }
        EventLogger.onEvent(localDetailInfoPresenter.getContext(), "go_detail", str1, localItemKey.groupId, l1, localJSONObject2);
      }
    }
    if (AppData.getInstance().getAbSettings().isAppLogNew())
    {
      long l2 = localDetailInfoPresenter.params.adId;
      String str2 = localDetailInfoPresenter.params.resolveDetailSource();
      if (!AppHelpers.isEmpty("go_detail"))
      {
        String str3 = localDetailInfoPresenter.params.category;
        // Remaps the source for the new format. "click_<own category>" becomes click_category with
        // the category kept. "click_headline" keeps the category. Any other "click_x" becomes
        // category x. For example, "click_video" on the "news" channel gives category "video".
        if (str2 != null)
        {
          if (str2.equals("click_" + localDetailInfoPresenter.params.category))
          {
            str2 = "click_category";
            str3 = localDetailInfoPresenter.params.category;
          }
          else
          {
            str3 = str2.equals("click_headline") ? localDetailInfoPresenter.params.category : str2.replaceFirst("click_", "");
          }
        }
        long itemId = localItemKey.itemId;
        int aggrType = localItemKey.aggrType;
        // The new-format block fills the same extras object that the old block may already have
        // filled, so the has() checks keep it from adding the keys twice.
        if (localJSONObject1 == null)
          localJSONObject1 = new JSONObject();
        try
        {
          if (!localJSONObject1.has("item_id"))
            localJSONObject1.put("item_id", itemId);
          if (!localJSONObject1.has("aggr_type"))
            localJSONObject1.put("aggr_type", aggrType);
        }
        catch (Exception localException)
        {
        }
        LogParams localLogParams = new LogParams().put("group_id", Long.valueOf(localItemKey.groupId)).put("ad_id", Long.valueOf(l2)).put("log_pb", localDetailInfoPresenter.params.logPb).put("enter_from", str2).put("category_name", str3).putAll(localJSONObject1);
        if (AppData.getInstance().getAbSettings().isApplogStaging())
          localLogParams.put("_staging_flag", Integer.valueOf(1));
        // Search fields are sent only when the page was opened from a search result, marked by a
        // non-zero id.
        if (localDetailInfoPresenter.params.searchResultId != 0L)
          localLogParams.put("search_result_id", Long.valueOf(localDetailInfoPresenter.params.searchResultId)).put("source", localDetailInfoPresenter.params.source).put("query", localDetailInfoPresenter.params.query);
        AppHelpers.onEvent("go_detail", localLogParams.params);
      }
    }
  }

  @Override
  protected final void initViews()
  {
    AppData.isNightMode();
    this.rootView.setBackgroundResource(AppHelpers.themedRes(R.color.detail_activity_bg_color));
    this.titleBar.setOnChildViewClickCallback(this);
    this.toolBar.setOnChildViewClickCallback(this);
    this.deleteView.setVisibility(View.GONE);
    this.animHelper = new DetailBarsController((ArticleDetailPresenter)getPresenter(), this.titleBar, this.toolBar);
    // Gallery layout applies only when the page is a special layout and not flat WAP. Style 1 is
    // used for native pictures and style 2 for WAP pictures, matching applyDetailStyle.
    if ((isGalleryMode()) && (!isWapMode()))
    {
      this.rootView.setBackgroundResource(R.color.gallery_detail_item_bg);
      if (isNativeMode())
      {
        this.titleBar.setTitleBarStyle(1);
        this.toolBar.setToolBarStyle(DetailStyle.NATIVE_PICGROUP_STYLE);
      }
      else
      {
        this.titleBar.setTitleBarStyle(2);
        this.toolBar.setToolBarStyle(DetailStyle.WAP_PICGROUP_STYLE);
      }
      this.swipeView.setEnabled(this.appConfig.getAbSettings().isSwipeBackEnabled());
    }
    else
    {
      this.swipeView.setEnabled(false);
    }
    // With no article yet, the more button and the tool bar are hidden until loading succeeds.
    if (getArticleItem() != null)
    {
      setBottomBarVisible(getArticleItem().userRepin);
    }
    else
    {
      hideMoreButton();
      setToolBarVisible(false);
    }
    this.titleBar.updateShareLayout();
    if (AppData.getInstance().getAbSettings().isBottomShare())
    {
      ArticleDetailPresenter localArticleDetailPresenter = (ArticleDetailPresenter)getPresenter();
      FavorPresenter.DetailActivityRef localDetailActivityRef = new FavorPresenter.DetailActivityRef(this);
      localArticleDetailPresenter.favorPresenter.activityRef = localDetailActivityRef;
    }
  }

  @Override
  protected final void setSwipeListener()
  {
    this.swipeOverlayLayout.setOnSwipeListener(new SwipeOverlayFrameLayout.OnSwipeListener()
    {
      @Override
      public final boolean onSwipeLeft()
      {
        return false;
      }

      @Override
      public final boolean onSwipeRight()
      {
        // While a page fragment is visible, it handles the right swipe itself.
        if ((NewDetailActivity.this.detailFragment != null) && (NewDetailActivity.this.detailFragment.isVisible()))
          return false;
        NewDetailActivity.this.exitDetail();
        return true;
      }
    });
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    if (this.titleBar != null)
      this.titleBar.dismissPopups();
  }

  /**
   * Slides the title bar up and the tool bar down by paramInt1 over 200 ms, and animates the root
   * value from paramInt2 to paramInt3. paramInt3 is also used directly as the alpha of both bars,
   * so only 0 or 1 makes sense there.
   */
  public final void animateBars(int paramInt1, int paramInt2, int paramInt3)
  {
    this.titleBar.animate().setDuration(200L).translationY(-paramInt1).alpha(paramInt3);
    this.toolBar.animate().setDuration(200L).translationY(paramInt1).alpha(paramInt3);
    ValueAnimator localValueAnimator = ValueAnimator.ofInt(paramInt2, paramInt3);
    localValueAnimator.setDuration(200L).addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    {
      @Override
      public final void onAnimationUpdate(ValueAnimator paramValueAnimator)
      {
        AppHelpers.setTranslationY((View)NewDetailActivity.this.rootView, ((Integer)paramValueAnimator.getAnimatedValue()).intValue());
      }
    });
    localValueAnimator.start();
  }

  /**
   * The error view is inflated from its stub on first use and cached. A ViewStub can be inflated
   * only once, so every caller must go through this getter.
   */
  public final DetailErrorView getErrorView()
  {
    if (this.errorView == null)
    {
      this.errorView = ((DetailErrorView)this.errorViewStub.inflate());
      this.errorView.setOnRetryClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View paramView)
        {
          ArticleDetailPresenter localArticleDetailPresenter = (ArticleDetailPresenter)NewDetailActivity.this.getPresenter();
          Article localArticle1 = localArticleDetailPresenter.params.article;
          // A retry needs either a single-item page or an article already known. Otherwise the
          // click is ignored.
          if ((localArticleDetailPresenter.params.singleItem) || (localArticle1 != null))
          {
            if (localArticleDetailPresenter.hasMvpView())
              localArticleDetailPresenter.getMvpView().showLoadingView();
            String itemKey;
            Article localArticle2;
            if (localArticle1 != null)
            {
              itemKey = localArticle1.getItemKey();
              localArticle2 = localArticle1;
            }
            else
            {
              itemKey = Article.buildItemKey(localArticleDetailPresenter.params.groupId, localArticleDetailPresenter.params.itemId);
              localArticle2 = new Article(localArticleDetailPresenter.params.groupId, localArticleDetailPresenter.params.itemId, localArticleDetailPresenter.params.aggrType);
            }
            localArticleDetailPresenter.dataLoader.loadArticle(itemKey, localArticle1, localArticle2, false, localArticleDetailPresenter.loadCallback);
          }
        }
      });
    }
    return this.errorView;
  }

  @Override
  public final Activity getActivity2()
  {
    return this;
  }

  @Override
  public final LifeCycleAware getTitleBarHost()
  {
    return this;
  }

  /**
   * Replaces the page with the deleted notice. The page fragment is removed and detailFragment
   * cleared, so later callbacks take the fallback paths.
   */
  @Override
  public final void onArticleDeleted(Article paramArticle)
  {
    this.deleteView.setVisibility(View.VISIBLE);
    this.titleBar.setTitleBarStyle(3);
    this.titleBar.applyNightMode();
    setTitleBarVisible(true);
    setToolBarVisible(false);
    if ((isGalleryMode()) && (!isWapMode()))
    {
      RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)((FrameLayout)findViewById(R.id.swipe_overlay_activity)).getLayoutParams();
      // In the gallery layout the content frame fills the screen. These rules (ABOVE and BELOW)
      // keep the deleted notice between the two bars.
      localLayoutParams.addRule(RelativeLayout.ABOVE, R.id.tool_bar);
      localLayoutParams.addRule(RelativeLayout.BELOW, R.id.title_bar);
    }
    Fragment localFragment = getSupportFragmentManager().findFragmentById(R.id.frame);
    if (localFragment != null)
    {
      FragmentTransaction localFragmentTransaction = getSupportFragmentManager().beginTransaction();
      localFragmentTransaction.remove(localFragment);
      localFragmentTransaction.commitAllowingStateLoss();
    }
    this.detailFragment = null;
    ArticleDetailPresenter localArticleDetailPresenter = (ArticleDetailPresenter)getPresenter();
    if (paramArticle != null)
    {
      paramArticle.dismissed = true;
      paramArticle.title = localArticleDetailPresenter.getContext().getString(R.string.info_article_deleted);
      paramArticle.abstractText = "";
      paramArticle.commentCount = 0;
    }
    if (paramArticle != null)
      UpdateManager.getInstance(localArticleDetailPresenter.getContext()).refreshDetails(paramArticle.groupId);
  }

  public final ArticleDetailModel getArticleData()
  {
    return ((ArticleDetailPresenter)getPresenter()).params.detailInfo;
  }

  @Override
  public void onBackPressed()
  {
    // A page fragment, if any, handles back itself, including leaving the screen.
    if (this.detailFragment != null)
    {
      this.detailFragment.handleBackPressed();
      return;
    }
    exitDetail();
  }

  /**
   * Leaves the page. A page not opened as a single item finishes with RESULT_OK. A task-root
   * single item may relaunch the app. Otherwise the page may return to the task it came from, or
   * just finishes.
   */
  public final void exitDetail()
  {
    boolean launchedPreviousTask = false;
    if (!isGalleryMode())
      isVideoMode();
    ArticleDetailPresenter localArticleDetailPresenter = (ArticleDetailPresenter)getPresenter();
    // Does nothing once the presenter no longer holds a valid activity.
    if (!localArticleDetailPresenter.hasMvpView())
      return;
    if (!localArticleDetailPresenter.params.singleItem)
    {
      Intent localIntent2 = new Intent();
      localArticleDetailPresenter.getMvpView().setResult(Activity.RESULT_OK, localIntent2);
      localArticleDetailPresenter.getMvpView().finish();
      return;
    }
    // stayTt is true when the param equals 0. The launch intent is used only if this screen is the
    // task root and stayTt is false, so leaving does not close the app outright.
    boolean stayTt = localArticleDetailPresenter.params.stayTt == 0;
    Intent localIntent1;
    if ((localArticleDetailPresenter.getMvpView().isTaskRoot()) && (!stayTt))
      localIntent1 = AppUtils.getLaunchIntent(localArticleDetailPresenter.getContext(), localArticleDetailPresenter.getMvpView().getPackageName());
    else
      localIntent1 = null;
    if (localIntent1 != null)
    {
      localArticleDetailPresenter.getMvpView().finish();
      if (localArticleDetailPresenter.appInstance != null)
      {
        System.currentTimeMillis();
        AppData.recordExitTime();
      }
      // quick_launch is put on the launch intent used to reopen the app after this page.
      localIntent1.putExtra("quick_launch", true);
      localArticleDetailPresenter.getMvpView().startActivity(localIntent1);
      return;
    }
    // go back to the task this page was opened from, if it is the previous recent task
    if ((stayTt) && (localArticleDetailPresenter.params.previousTaskId > 0L) && (!AppHelpers.isEmpty(localArticleDetailPresenter.params.previousTaskIntent)))
    {
      try
      {
        // RECENT_IGNORE_UNAVAILABLE, max 2. Entry 0 is the current task and entry 1 the previous
        // one. The previous task is used only if it is still the one recorded.
        List<ActivityManager.RecentTaskInfo> localList = ((ActivityManager)localArticleDetailPresenter.getContext().getSystemService(Context.ACTIVITY_SERVICE)).getRecentTasks(2, 2);
        ActivityManager.RecentTaskInfo localRecentTaskInfo;
        if ((localList != null) && (localList.size() > 1))
          localRecentTaskInfo = localList.get(1);
        else
          localRecentTaskInfo = null;
        if ((localRecentTaskInfo != null) && (localRecentTaskInfo.id == localArticleDetailPresenter.params.previousTaskId))
        {
          // URI_INTENT_SCHEME parsing. The selector and all URI grant flags are removed, so the
          // stored string cannot route elsewhere or pass on URI permissions.
          Intent localIntent3 = Intent.parseUri(localArticleDetailPresenter.params.previousTaskIntent, 1);
          localIntent3.setSelector(null);
          localIntent3.setFlags(localIntent3.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
              | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
          ComponentName baseComponent = localRecentTaskInfo.baseIntent != null ? localRecentTaskInfo.baseIntent.getComponent() : null;
          // only the activity that started the previous task is brought back
          if ((baseComponent != null) && (baseComponent.equals(localIntent3.getComponent())))
          {
            localArticleDetailPresenter.getMvpView().finish();
            localArticleDetailPresenter.getMvpView().startActivity(localIntent3);
            launchedPreviousTask = true;
          }
        }
      }
      catch (Exception localException)
      {
      }
    }
    // If the previous task was started, finish() has already run, so it is not called a second
    // time.
    if (!launchedPreviousTask)
      localArticleDetailPresenter.getMvpView().finish();
  }

  /**
   * These getters forward to the visible page fragment and otherwise return 0 or the preset value.
   */
  @Override
  public final int getItemType()
  {
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()))
      return this.detailFragment.getItemType();
    return 0;
  }

  @Override
  public final long getStayTime()
  {
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()))
      return this.detailFragment.getStayTime();
    return 0L;
  }

  @Override
  public final int getSourceType()
  {
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()))
      return this.detailFragment.getSourceType();
    return 0;
  }

  @Override
  public final boolean canShowArticle(Article paramArticle)
  {
    boolean bool = false;
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()))
      bool = this.detailFragment.canShowArticle(paramArticle);
    return bool;
  }

  @Override
  public final boolean canShowArticleAt(Article paramArticle, int paramInt)
  {
    boolean bool = false;
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()))
      bool = this.detailFragment.canShowArticleAt(paramArticle, paramInt);
    return bool;
  }

  @Override
  public final void setVideoFullscreen(IVideoFullscreen paramIVideoFullscreen)
  {
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()))
      this.detailFragment.setVideoFullscreen(paramIVideoFullscreen);
  }

  @Override
  public final FeedItem getItem()
  {
    // Without a visible fragment the feed item is the article from the params, and it may be null.
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()))
      return this.detailFragment.getItem();
    return getArticleItem();
  }

  @Override
  public final long getThreadId()
  {
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()))
      return this.detailFragment.getThreadId();
    return 0L;
  }

  @Override
  public final long getAdId()
  {
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()))
      return this.detailFragment.getAdId();
    return 0L;
  }

  @Override
  public final int getMode()
  {
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()))
      return this.detailFragment.getMode();
    if (getArticleItem() == null)
      return 0;
    return getArticleItem().getDisplayType();
  }

  @Override
  public final void onPosted(CommentItem paramCommentItem)
  {
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()))
      this.detailFragment.onPosted(paramCommentItem);
  }

  /**
   * Called after loading. With paramBoolean false and no article, no detail info or an empty
   * source URL, the error view is shown. Otherwise the page fragment for the current mode is
   * attached.
   */
  @Override
  public final void setLoadingVisible(boolean paramBoolean)
  {
    // Fragment transactions on a finishing or destroyed activity must be avoided.
    if ((isFinishing()) || (isDestroyed()))
      return;
    ArticleDetailParams localArticleDetailParams = ((ArticleDetailPresenter)getPresenter()).params;
    boolean dataMissing = !((localArticleDetailParams.article != null) && (localArticleDetailParams.detailInfo != null) && (!TextUtils.isEmpty(localArticleDetailParams.detailInfo.sourceUrl)));
    if ((!paramBoolean) && (dataMissing))
    {
      getErrorView().showError(isGalleryMode());
      return;
    }
    getErrorView().setVisibility(View.GONE);
    setToolBarVisible(true);
    Fragment localFragment;
    if (isVideoMode())
    {
      localFragment = new VideoDetailFragment();
      setTitleBarVisible(false);
    }
    else if ((isGalleryMode()) && (!isWapMode()))
    {
      // Opaque black background for galleries. The content frame is reset to match parent so
      // pictures run under both bars.
      this.rootView.setBackgroundColor(-16777216);
      localFragment = new PictureDetailFragment();
      ((FrameLayout)findViewById(R.id.swipe_overlay_activity)).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      ((RelativeLayout)findViewById(R.id.root)).requestLayout();
      applyDetailStyle(isNativeMode() ? DetailStyle.NATIVE_PICGROUP_STYLE : DetailStyle.WAP_PICGROUP_STYLE);
      // The picture fragment is assumed to implement the avatar listener, and the cast throws
      // otherwise.
      this.titleBar.setOnUserAvatarClickListener((DetailTitleBar.OnUserAvatarClickListener)localFragment);
    }
    else
    {
      ((ArticleDetailPresenter)getPresenter()).resolveArticleUrl();
      Fragment localFragment1 = getSupportFragmentManager().findFragmentById(R.id.frame);
      // Reuses the article fragment preloaded in onCreate. It returns early, so the status bar
      // color and fragment arguments are not set again here.
      if ((localFragment1 instanceof NewArticleDetailFragment))
      {
        // the preloaded article page is reused
        this.detailFragment = ((DetailPageView)localFragment1);
        ((NewArticleDetailFragment)localFragment1).hideTitleBarMenu();
        return;
      }
      localFragment = new NewArticleDetailFragment();
    }
    updateStatusBarColor();
    Intent localIntent = getIntent();
    if (localIntent != null)
    {
      ((ArticleDetailPresenter)getPresenter()).putExtrasToIntent(localIntent);
      localFragment.setArguments(localIntent.getExtras());
    }
    this.detailFragment = ((DetailPageView)localFragment);
    FragmentTransaction localFragmentTransaction = getSupportFragmentManager().beginTransaction();
    localFragmentTransaction.replace(R.id.frame, localFragment);
    localFragmentTransaction.commitAllowingStateLoss();
  }

  @Override
  public final void showErrorView()
  {
    // The gallery form of the error view is used only when the gallery is not flat WAP.
    // setLoadingVisible passes the gallery flag alone.
    getErrorView().showError((isGalleryMode()) && (!isWapMode()));
  }

  @Override
  public final void showLoadingView()
  {
    getErrorView().showLoading();
  }

  /**
   * Gallery is checked before video. A page that matches both gets the gallery color.
   */
  private void updateStatusBarColor()
  {
    if ((isGalleryMode()) && (!isWapMode()))
    {
      this.statusBar.setStatusBarColorRes(R.color.status_bar_color_gallery);
      return;
    }
    if (isVideoMode())
    {
      this.statusBar.setStatusBarColorRes(R.color.status_bar_color_black);
      return;
    }
    this.statusBar.setStatusBarColorRes(R.color.status_bar_color_white);
  }

  /**
   * Only the two picture-group styles change the title bar style. Every style is applied to the
   * tool bar.
   */
  public final void applyDetailStyle(DetailStyle paramDetailStyle)
  {
    switch (paramDetailStyle)
    {
    case NATIVE_PICGROUP_STYLE:
      this.titleBar.setTitleBarStyle(1);
      break;
    case WAP_PICGROUP_STYLE:
      this.titleBar.setTitleBarStyle(2);
      break;
    default:
      break;
    }
    this.toolBar.setToolBarStyle(paramDetailStyle);
  }

  public final void setCommentCount(int paramInt)
  {
    // Negative counts are ignored, and so is a call made before the tool bar is bound.
    if ((paramInt >= 0) && (this.toolBar != null))
      this.toolBar.saveShareWay(paramInt);
  }

  public final void setDiggCount(int paramInt)
  {
    this.toolBar.updateCommentCount(paramInt);
  }

  public final int getTitleBarHeight()
  {
    // Returns 0 unless the title bar is VISIBLE, so layout offsets ignore a hidden bar.
    if ((this.titleBar == null) || (this.titleBar.getVisibility() != View.VISIBLE))
      return 0;
    return this.titleBar.getHeight();
  }

  public final void setWriteCommentEnabled2(boolean paramBoolean)
  {
    this.toolBar.setWriteCommentEnabled(paramBoolean);
  }

  @Override
  public final void setBottomBarVisible(boolean paramBoolean)
  {
    this.toolBar.setFavorIconSelected(paramBoolean);
  }

  @Override
  public final void clearFavorAnimation()
  {
    this.toolBar.favorView.clearAnimation();
  }

  public final void hideMoreButton()
  {
    this.titleBar.setMoreBtnVisibility(false);
  }

  /**
   * true fades the bars out and false fades them in, each over 400 ms. The animators and listeners
   * are created lazily once and reused, so calling start again restarts the same animator.
   */
  public final void animateTitleBar(boolean paramBoolean)
  {
    DetailBarsController localDetailBarsController = this.animHelper;
    if (localDetailBarsController.fadeInListener == null)
      localDetailBarsController.fadeInListener = new DetailBarsController$1(localDetailBarsController);
    if (localDetailBarsController.fadeOutListener == null)
      localDetailBarsController.fadeOutListener = new DetailBarsController$2(localDetailBarsController);
    if (paramBoolean)
    {
      if (localDetailBarsController.fadeOutAnimator == null)
      {
        localDetailBarsController.fadeOutAnimator = ValueAnimator.ofFloat(new float[] { 1.0F, 0.0F });
        localDetailBarsController.fadeOutAnimator.addUpdateListener(new DetailBarsController$4(localDetailBarsController));
        localDetailBarsController.fadeOutAnimator.setDuration(400L);
        localDetailBarsController.fadeOutAnimator.addListener(localDetailBarsController.fadeOutListener);
      }
      localDetailBarsController.fadeOutAnimator.start();
      return;
    }
    if (localDetailBarsController.fadeInAnimator == null)
    {
      localDetailBarsController.fadeInAnimator = ValueAnimator.ofFloat(new float[] { 0.0F, 1.0F });
      localDetailBarsController.fadeInAnimator.addUpdateListener(new DetailBarsController$3(localDetailBarsController));
      localDetailBarsController.fadeInAnimator.setDuration(400L);
      localDetailBarsController.fadeInAnimator.addListener(localDetailBarsController.fadeInListener);
    }
    localDetailBarsController.fadeInAnimator.start();
  }

  public final void setUserAvatar2(String paramString)
  {
    this.titleBar.setUserAvatar(paramString);
  }

  public final void setShareVisible(boolean paramBoolean)
  {
    // With either top-share variant on, the verified mark is always hidden. Otherwise it follows
    // the argument.
    if ((!AppData.getInstance().getAbSettings().isTopShare()) && (!AppData.getInstance().getAbSettings().isQQTopShare()))
    {
      this.titleBar.setUserVerifiedVisible(paramBoolean);
      return;
    }
    this.titleBar.setUserVerifiedVisible(false);
  }

  public final void setTitleBarVisible(boolean paramBoolean)
  {
    // A running fade-out is cancelled first, so it cannot override the visibility set here.
    DetailBarsController localDetailBarsController = this.animHelper;
    if ((localDetailBarsController.fadeOutAnimator != null) && (localDetailBarsController.fadeOutAnimator.isRunning()))
      localDetailBarsController.fadeOutAnimator.cancel();
    DimensUtils.setViewVisibility(localDetailBarsController.titleBar, paramBoolean ? View.VISIBLE : View.GONE);
  }

  public final void setToolBarVisible(boolean paramBoolean)
  {
    DetailBarsController localDetailBarsController = this.animHelper;
    if ((localDetailBarsController.fadeOutAnimator != null) && (localDetailBarsController.fadeOutAnimator.isRunning()))
      localDetailBarsController.fadeOutAnimator.cancel();
    DimensUtils.setViewVisibility(localDetailBarsController.toolBar, paramBoolean ? View.VISIBLE : View.GONE);
  }

  public final void setRelatedButtonState(boolean paramBoolean)
  {
    boolean changed = false;
    AppData.isNightMode();
    DetailToolBar localDetailToolBar = this.toolBar;
    // Has effect only when the A/B switch is on. true shows the related-video icon in place of the
    // comment count, and false does the reverse.
    if (AppData.getInstance().getAbSettings().isVideoDetailRelatedButtonEnabled())
    {
      if (paramBoolean)
      {
        if ((localDetailToolBar.viewUpIcon.getVisibility() != View.VISIBLE) || (localDetailToolBar.commentLayout.getVisibility() != View.GONE))
        {
          DimensUtils.setViewVisibility(localDetailToolBar.viewUpIcon, View.VISIBLE);
          DimensUtils.setViewVisibility(localDetailToolBar.commentLayout, View.GONE);
          // Slide animations play only if the visibility actually changed and the user has clicked
          // comment before.
          changed = true;
        }
        localDetailToolBar.viewUpIcon.setImageResource(AppHelpers.themedRes(R.drawable.ic_action_relatedvideo));
        if ((localDetailToolBar.commentClicked) && (changed))
        {
          localDetailToolBar.viewUpIcon.startAnimation(localDetailToolBar.slideInFromBottom);
          localDetailToolBar.commentLayout.startAnimation(localDetailToolBar.slideOutToTop);
        }
      }
      else
      {
        if ((localDetailToolBar.viewUpIcon.getVisibility() != View.GONE) || (localDetailToolBar.commentLayout.getVisibility() != View.VISIBLE))
        {
          DimensUtils.setViewVisibility(localDetailToolBar.viewUpIcon, View.GONE);
          DimensUtils.setViewVisibility(localDetailToolBar.commentLayout, View.VISIBLE);
          changed = true;
        }
        localDetailToolBar.commentCountView.setText(String.valueOf(localDetailToolBar.commentCount));
        localDetailToolBar.viewCommentIcon.setImageResource(AppHelpers.themedRes(R.drawable.ic_action_comment));
        if ((localDetailToolBar.commentClicked) && (changed))
        {
          localDetailToolBar.viewUpIcon.startAnimation(localDetailToolBar.slideOutToBottom);
          localDetailToolBar.commentLayout.startAnimation(localDetailToolBar.slideInFromTop);
        }
      }
    }
  }

  @Override
  public final void onBackClicked()
  {
    if (this.detailFragment != null)
    {
      this.detailFragment.handleBack();
      return;
    }
    exitDetail();
  }

  @Override
  public final void onMoreClicked()
  {
    ((ArticleDetailPresenter)getPresenter()).reportEnterEvent("click_more", "detail_top_bar");
    // The article fragment is left out on purpose, so those pages go through the presenter path
    // below. The same check is used by the logging, share and repost handlers.
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()) && (!(this.detailFragment instanceof NewArticleDetailFragment)))
    {
      this.detailFragment.showMoreMenu();
      return;
    }
    ((ArticleDetailPresenter)getPresenter()).setFavorite(true);
  }

  @Override
  public final void onInfoBackClicked()
  {
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()))
      this.detailFragment.handleInfoBack();
  }

  @Override
  public final void onWechatShareClicked()
  {
    logBarEvent("detail_top_bar_out", null);
  }

  @Override
  public final void onQqShareClicked()
  {
    logToolBarEvent("detail_top_bar_out", null);
  }

  @Override
  public final void onWxTimelineShareClicked()
  {
    logTitleBarEvent("detail_top_bar_out", null);
  }

  public final void logBarEvent(String paramString, JSONObject paramJSONObject)
  {
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()) && (!(this.detailFragment instanceof NewArticleDetailFragment)))
    {
      this.detailFragment.logBarEvent(paramString, paramJSONObject);
      return;
    }
    ((ArticleDetailPresenter)getPresenter()).setRefer(paramString);
    ((ArticleDetailPresenter)getPresenter()).setExtra(paramJSONObject);
    ((ArticleDetailPresenter)getPresenter()).updateItem(2, getArticleItem());
  }

  public final void logToolBarEvent(String paramString, JSONObject paramJSONObject)
  {
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()) && (!(this.detailFragment instanceof NewArticleDetailFragment)))
    {
      this.detailFragment.logToolBarEvent(paramString, paramJSONObject);
      return;
    }
    ((ArticleDetailPresenter)getPresenter()).setRefer(paramString);
    ((ArticleDetailPresenter)getPresenter()).setExtra(paramJSONObject);
    ((ArticleDetailPresenter)getPresenter()).updateItem(3, getArticleItem());
  }

  public final void logTitleBarEvent(String paramString, JSONObject paramJSONObject)
  {
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()) && (!(this.detailFragment instanceof NewArticleDetailFragment)))
    {
      this.detailFragment.logTitleBarEvent(paramString, paramJSONObject);
      return;
    }
    ((ArticleDetailPresenter)getPresenter()).setRefer(paramString);
    ((ArticleDetailPresenter)getPresenter()).setExtra(paramJSONObject);
    ((ArticleDetailPresenter)getPresenter()).updateItem(1, getArticleItem());
  }

  @Override
  public final void onShareClicked()
  {
    PrefsStore.getInstance();
    // The last share channel is read from prefs. For non-article fragments it picks the share
    // target, and otherwise it is passed to sendEvent as the event kind.
    int i = PrefsStore.getInt2("recent_share_way");
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()) && (!(this.detailFragment instanceof NewArticleDetailFragment)))
    {
      this.detailFragment.shareWithWay(i);
      return;
    }
    ((ArticleDetailPresenter)getPresenter()).setRefer("detail_top_bar_out");
    ((ArticleDetailPresenter)getPresenter()).updateItem(i, getArticleItem());
  }

  /**
   * A share panel's platform item (1 to 4): the visible page other than the article page shares
   * it itself, else the presenter shares the article there.
   */
  public final void onShareItemClick(int paramInt)
  {
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()) && (!(this.detailFragment instanceof NewArticleDetailFragment)))
    {
      this.detailFragment.shareWithWay(paramInt);
      return;
    }
    ((ArticleDetailPresenter)getPresenter()).updateItem(paramInt, getArticleItem());
  }

  @Override
  public void onAddressEditClicked(View paramView)
  {
    if (this.addressEditHelper == null)
      this.addressEditHelper = new DetailLinkHelper(this, ((ArticleDetailPresenter)getPresenter()).params);
    DetailLinkHelper localDetailLinkHelper = this.addressEditHelper;
    // the address editor is only offered in debug or local test environments
    if ((Logger.isLoggable()) || ((localDetailLinkHelper.appContext != null) && (localDetailLinkHelper.appContext.isLocalTestEnv())))
    {
      Dialog localDialog = new Dialog(localDetailLinkHelper.activity, R.style.address_bar_dialog);
      View localView2 = LayoutInflater.from(localDetailLinkHelper.activity).inflate(R.layout.addr_edit_dialog, null);
      View localView3 = localView2.findViewById(R.id.address_layout);
      EditText localEditText = (EditText)localView2.findViewById(R.id.address_edit);
      ImageView localImageView = (ImageView)localView2.findViewById(R.id.address_stop_btn);
      TextView localTextView = (TextView)localView2.findViewById(R.id.addr_bar_cancel);
      String localObject;
      // The URL is taken in order from display URL, url and article URL. Null becomes an empty
      // string.
      if ((localDetailLinkHelper.presenter != null) && (localDetailLinkHelper.presenter.article != null))
      {
        if (!TextUtils.isEmpty(localDetailLinkHelper.presenter.article.displayUrl))
          localObject = localDetailLinkHelper.presenter.article.displayUrl;
        else if (!TextUtils.isEmpty(localDetailLinkHelper.presenter.article.url))
          localObject = localDetailLinkHelper.presenter.article.url;
        else
          localObject = localDetailLinkHelper.presenter.article.articleUrl;
      }
      else
      {
        localObject = "";
      }
      String str = String.valueOf(localObject == null ? "" : localObject);
      localEditText.setText(str);
      // Selecting all and then setting the selection to the end leaves the cursor after the text.
      localEditText.selectAll();
      localEditText.setSelection(str.length());
      AppData.isNightMode();
      localView2.setBackgroundResource(AppHelpers.themedRes(R.drawable.detail_bg_titlebar));
      DimensUtils.setViewBackground(localView3, AppHelpers.themedRes(R.drawable.detail_titlebar_edit_bg));
      localEditText.setTextColor(localDetailLinkHelper.activity.getResources().getColor(AppHelpers.themedRes(R.color.detail_title_bar_url)));
      localImageView.setImageResource(AppHelpers.themedRes(R.drawable.titlebar_refresh_detail_cancel));
      localTextView.setCompoundDrawablesWithIntrinsicBounds(AppHelpers.themedRes(R.drawable.btn_back), 0, 0, 0);
      localEditText.setOnEditorActionListener(new DetailLinkHelper$1(localDetailLinkHelper, localEditText, localDialog));
      localImageView.setOnClickListener(new DetailLinkHelper$2(localEditText));
      localTextView.setOnClickListener(new DetailLinkHelper$3(localDialog));
      // Top gravity, full width with wrap-content height. The keyboard stays
      // visible while the dialog is shown.
      localDialog.getWindow().setGravity(Gravity.TOP);
      localDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      localDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
      localDialog.setContentView(localView2);
      localDialog.setCanceledOnTouchOutside(true);
      localDialog.show();
    }
  }

  @Override
  public final void onCloseWebpageClicked()
  {
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()))
      this.detailFragment.closeWebpage();
  }

  @Override
  public final void onWriteCommentClicked()
  {
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()))
    {
      this.detailFragment.openCommentInput();
      return;
    }
    AppHelpers.showToast(this, R.string.network_unavailable);
  }

  @Override
  public final void onFavorClicked()
  {
    ((ArticleDetailPresenter)getPresenter()).favorPresenter.handleFavorClick();
  }

  @Override
  public final String getFavorKey()
  {
    // The key defaults to the article key when no page is visible or the fragment type is not
    // matched.
    String str = "article_detail_favor";
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()))
    {
      if ((this.detailFragment instanceof NewArticleDetailFragment))
        str = "article_detail_favor";
      else if ((this.detailFragment instanceof VideoDetailFragment))
        str = "video_detail_favor";
      else if ((this.detailFragment instanceof PictureDetailFragment))
        str = "photo_detail_favor";
    }
    return str;
  }

  @Override
  public final ArticleInfo getArticleInfo()
  {
    return null;
  }

  @Override
  public final DetailPageView getDetailData()
  {
    return this.detailFragment;
  }

  /**
   * isSpecialLayout is treated as gallery mode throughout this screen.
   */
  private boolean isGalleryMode()
  {
    return ((ArticleDetailPresenter)getPresenter()).params.isSpecialLayout();
  }

  private boolean isWapMode()
  {
    return ((ArticleDetailPresenter)getPresenter()).isGalleryFlat2();
  }

  private boolean isVideoMode()
  {
    return ((ArticleDetailPresenter)getPresenter()).params.isInterceptable();
  }

  private boolean isNativeMode()
  {
    return ((ArticleDetailPresenter)getPresenter()).params.isTypeZeroFlagged();
  }

  @Override
  public final void onViewCommentClicked()
  {
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()))
    {
      this.detailFragment.openComments();
      return;
    }
    AppHelpers.showToast(this, R.string.network_unavailable);
  }

  @Override
  public final void onRepostClicked()
  {
    ((ArticleDetailPresenter)getPresenter()).reportEnterEvent("detail_share_button", "detail_bottom_bar");
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()) && (!(this.detailFragment instanceof NewArticleDetailFragment)))
    {
      this.detailFragment.sharePage();
      return;
    }
    if (this.appConfig.getAbSettings().isQQTopShare())
    {
      ((ArticleDetailPresenter)getPresenter()).setFavorite(true);
      return;
    }
    ((ArticleDetailPresenter)getPresenter()).setFavorite(false);
  }

  @Override
  public final String getUrl()
  {
    return "detail";
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    // The loading animation stops while the screen is stopped. The error view exists only once it
    // has been inflated.
    if (this.errorView != null)
    {
      DetailErrorView localDetailErrorView = this.errorView;
      if (localDetailErrorView.loadingView != null)
        localDetailErrorView.loadingView.stopAnimation();
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // EventBus registration is paired with onPause, so the title bar gets events only while the
    // screen is in the foreground.
    this.titleBar.animateChildrenSlideIn();
    EventBus.register(this.titleBar);
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    EventBus.unregister(this.titleBar);
  }

  @Override
  public void finish()
  {
    super.finish();
    // Exit animation paired with the fade-in set in onCreate. It must be called after
    // super.finish() to take effect.
    if (this.transitionOverridden)
      overridePendingTransition(0, R.anim.slide_out_bottom);
  }

  @Override
  public void startActivityForResult(final Intent paramIntent, int paramInt, Bundle paramBundle)
  {
    super.startActivityForResult(paramIntent, paramInt, paramBundle);
    // One second after starting an activity, this page finishes if the intent targeted
    // AdsAppActivity with host "detail" and the loaded detail has ad info. paramIntent is final so
    // the Runnable can read it.
    this.rootView.postDelayed(new Runnable()
    {
      @Override
      public final void run()
      {
        // an ad page opened through the app schema replaces this page
        ArticleDetailPresenter localArticleDetailPresenter = (ArticleDetailPresenter)NewDetailActivity.this.getPresenter();
        Intent localIntent = paramIntent;
        if (localIntent != null)
        {
          Uri localUri = localIntent.getData();
          ComponentName localComponentName = localIntent.getComponent();
          if ((localUri != null) && (localComponentName != null))
          {
            String host = localUri.getHost();
            String className = localComponentName.getClassName();
            if ((!TextUtils.isEmpty(host)) && (!TextUtils.isEmpty(className)) && (host.equals("detail"))
                && (className.equals(AdsAppActivity.class.getName())) && (localArticleDetailPresenter.params.detailInfo != null)
                && (localArticleDetailPresenter.params.detailInfo.adInfo != null) && (localArticleDetailPresenter.hasMvpView()))
              localArticleDetailPresenter.getMvpView().finish();
          }
        }
      }
    }
    , 1000L);
  }

  public final void setPictureTitle(String paramString)
  {
    // Null-checked because this may be called before the views are bound.
    if (this.titleBar != null)
      this.titleBar.setPictureTitleText(paramString);
  }
}
