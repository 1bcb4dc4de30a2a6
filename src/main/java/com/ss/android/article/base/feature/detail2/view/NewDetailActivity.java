/*
 * Shows one feed item's detail page inside a single activity, as an article, picture gallery or
 * video page. ArticleDetailPresenter holds the params that every mode check reads. In onCreate it
 * may preload an article fragment and then load the item, and the presenter calls
 * setLoadingVisible to show the error view or attach the page fragment kept in detailFragment.
 * Most title-bar and tool-bar callbacks go to detailFragment while it is visible and otherwise
 * fall back to the presenter. appConfig is assigned only in sendDetailLog, yet onCreate, initViews
 * and onRepostClicked read it, so that log call must run before them.
 */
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
 * Serves as the view ArticleDetailPresenter drives, the URL provider and the click target for both
 * bars. Every cast of getPresenter() in this class relies on the factory below returning
 * ArticleDetailPresenter.
 */
public class NewDetailActivity extends BaseMvpActivity
  implements DetailView, DetailUrlProvider, DetailActivityView, DetailTitleBar.OnChildViewClickCallback, DetailToolBar.ChildViewClickCallback
{
  public static final String TAG = NewDetailActivity.class.getSimpleName();
  /**
   * The page fragment last attached to R.id.frame. It is null until setLoadingVisible attaches or
   * reuses one, and null again after onArticleDeleted. Callers check isVisible() as well as null
   * before delegating to it.
   */
  DetailPageView detailFragment;
  /**
   * Inflated from errorViewStub on the first getErrorView call and cached after that; null until
   * then, which onStop checks.
   */
  private DetailErrorView errorView;
  private ViewStub errorViewStub;
  public boolean hasPendingResult;
  public ViewGroup rootView;
  private SwipeOverlayFrameLayout swipeOverlayLayout;
  public SwipeBackLayout swipeView;
  /**
   * Assigned only in sendDetailLog.
   */
  public AppData appConfig;
  public DetailTitleBar titleBar;
  public DetailToolBar toolBar;
  /**
   * Built in initViews. animateTitleBar, setTitleBarVisible and setToolBarVisible use it without a
   * null check, so they must not run before initViews.
   */
  private DetailBarsController animHelper;
  private DeleteView deleteView;
  /**
   * Built on the first address-bar click and reused, keeping the params object it was given then.
   */
  private DetailLinkHelper addressEditHelper;
  /**
   * True only for a swipe-back gallery page. finish() then plays the slide-out animation instead
   * of the default one.
   */
  private boolean transitionOverridden;
  /**
   * Created before super.onCreate so the immersive status bar is applied before the window content
   * is set up.
   */
  public StatusBarHelper statusBar;

  @Override
  @NonNull
  protected final MvpPresenter getPresenter(Context context)
  {
    // The base class creates the presenter through this factory.
    return new ArticleDetailPresenter(context);
  }

  public final Article getArticleItem()
  {
    // Null until the presenter has an article, which is why initViews and getMode check it.
    return ((ArticleDetailPresenter)getPresenter()).params.article;
  }

  public final ArticleDetailParams getDetailParams()
  {
    return ((ArticleDetailPresenter)getPresenter()).params;
  }

  /**
   * Opens the detail screen for a feed article. Video items go to NewVideoDetailActivity instead.
   * A null article starts nothing.
   */
  public static void openArticle(Context context, Article article, long adId, String category)
  {
    if (article == null)
      return;
    Intent intent = new Intent(context, NewDetailActivity.class);
    // The intent is retargeted rather than rebuilt, so the extras added below go to either class.
    if (AppHelpers.isVideoDetail(article.groupFlags2))
      intent.setClass(context, NewVideoDetailActivity.class);
    intent.putExtra("view_single_id", true);
    intent.putExtra("group_id", article.groupId);
    intent.putExtra("item_id", article.itemId);
    intent.putExtra("aggr_type", article.aggrType);
    intent.putExtra("group_flags", article.groupFlags2);
    // For example, adId 0 adds no ad_id extra at all, and an empty category adds no category
    // extra.
    if (adId > 0L)
      intent.putExtra("ad_id", adId);
    if (!AppHelpers.isEmpty(category))
      intent.putExtra("category", category);
    // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is
    // not an Activity.
    if (!(context instanceof Activity))
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    // requestWindowFeature only works before the content view is set, so it runs ahead of
    // super.onCreate.
    requestWindowFeature(8 | 0x2);
    this.statusBar = new StatusBarHelper(this, new StatusBarHelper.Config());
    this.statusBar.applyImmersive();
    super.onCreate(savedInstanceState);
    // The base class may already be finishing after super.onCreate; loading and transitions are
    // skipped then.
    if (!isFinishing())
    {
      // the article page is preloaded unless a gallery or a video page is going to be shown
      boolean preloadArticle = !(((isGalleryMode()) && (!isWapMode())) || (isVideoMode()));
      // For example, a plain article with preload not disabled gets a NewArticleDetailFragment at
      // once. A native gallery or a video page skips preload and loads directly.
      if ((preloadArticle) && (!this.appConfig.getAppSettings().disableDetailFragmentPreload()))
      {
        NewArticleDetailFragment articleFragment = new NewArticleDetailFragment();
        Intent intent = getIntent();
        if (intent != null)
        {
          ((ArticleDetailPresenter)getPresenter()).putExtrasToIntent(intent);
          // The fragment receives the intent extras after the presenter has added its own values
          // to them.
          articleFragment.setArguments(intent.getExtras());
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, articleFragment);
        // commitAllowingStateLoss does not throw if the activity's state has already been saved;
        // the transaction is simply lost then.
        transaction.commitAllowingStateLoss();
        // The load starts only later through postToMain, after the commit. setLoadingVisible then
        // finds this preloaded fragment in R.id.frame and reuses it.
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
      // A native gallery with swipe-back enabled fades in. It also sets transitionOverridden so
      // finish() uses the matching exit animation.
      if ((AppData.getInstance().getAbSettings().isSwipeBackEnabled()) && (isGalleryMode()) && (!isWapMode()))
      {
        this.transitionOverridden = true;
        this.useCustomTransition = true;
        overridePendingTransition(R.anim.picture_fade_in, 0);
      }
    }
    // Runs even when the activity is finishing, so the status bar color always matches the mode.
    updateStatusBarColor();
    // The activity is registered under DETAIL_ACTIVITY on every create, including one that is
    // finishing.
    ActivityStackManager.addActivity(ActivityStackManager.Type.DETAIL_ACTIVITY, this);
  }

  @Override
  protected final int getLayoutId()
  {
    // The layout must contain every id that bindViews and the later findViewById calls look up,
    // such as R.id.frame and R.id.swipe_overlay_activity.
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
    // Only the stub is looked up here; the error view itself is created on demand in getErrorView.
    this.errorViewStub = ((ViewStub)findViewById(R.id.detail_error_view_stub));
    this.swipeOverlayLayout = ((SwipeOverlayFrameLayout)findViewById(R.id.swipe_overlay_activity));
    this.swipeView = ((SwipeBackLayout)findViewById(R.id.swipe_back_layout));
  }

  @Override
  protected final void sendDetailLog()
  {
    // Besides logging, this is the only place appConfig is set.
    this.appConfig = AppData.getInstance();
    DetailInfoPresenter infoPresenter = ((ArticleDetailPresenter)getPresenter()).infoPresenter;
    // The key is built from the params' group id, item id and aggregation type; both log formats
    // below read their ids from it.
    ItemKey itemKey = new ItemKey(infoPresenter.params.groupId, infoPresenter.params.itemId, infoPresenter.params.aggrType);
    // May be null; each log branch then creates its own object.
    JSONObject extras = infoPresenter.params.toJsonExtras();
    // Pages in gallery mode (isSpecialLayout) never get the featured-comment keys. For example, an
    // article with two featured comments gets has_zz_comment 1 and mid set to the first comment's
    // mediaId. An article with an empty list gets has_zz_comment 0 and no mid.
    if ((!infoPresenter.params.isSpecialLayout()) && (extras != null))
    {
      boolean hasFeaturedComment = (infoPresenter.params.article != null) && (infoPresenter.params.article.featuredComments != null) && (!infoPresenter.params.article.featuredComments.isEmpty());
      try
      {
        extras.put("has_zz_comment", hasFeaturedComment ? 1 : 0);
        if (hasFeaturedComment)
          extras.put("mid", infoPresenter.params.article.featuredComments.get(0).mediaId);
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    // The old and new log formats are separate A/B switches, so one, both or neither go_detail
    // event may be sent.
    if (AppData.getInstance().getAbSettings().isAppLogOld())
    {
      long adId = infoPresenter.params.adId;
      String source = infoPresenter.params.resolveDetailSource();
      if (!AppHelpers.isEmpty("go_detail"))
      {
        long itemId = itemKey.itemId;
        int aggrType = itemKey.aggrType;
        // When extras is not null this is the same object, so item_id and aggr_type added here
        // also appear in the new-format event.
        JSONObject oldLogExtras = extras != null ? extras : new JSONObject();
        try
        {
          // Keys already in the extras are kept; only missing ones are filled from itemKey.
          if (!oldLogExtras.has("item_id"))
            oldLogExtras.put("item_id", itemId);
          if (!oldLogExtras.has("aggr_type"))
            oldLogExtras.put("aggr_type", aggrType);
        }
        catch (Exception e)
        {
        }
        // The old format passes the source as the label and the group id and ad id as separate
        // arguments.
        EventLogger.onEvent(infoPresenter.getContext(), "go_detail", source, itemKey.groupId, adId, oldLogExtras);
      }
    }
    if (AppData.getInstance().getAbSettings().isAppLogNew())
    {
      long adId = infoPresenter.params.adId;
      String source = infoPresenter.params.resolveDetailSource();
      if (!AppHelpers.isEmpty("go_detail"))
      {
        // enter_from and category_name are derived from the source. For example, with category
        // "news_local", source "click_news_local" becomes enter_from "click_category" with
        // category "news_local". Source "click_headline" keeps its value and uses params.category.
        // Source "click_search" keeps its value and gets category "search". A null source leaves
        // params.category as it is.
        String category = infoPresenter.params.category;
        if (source != null)
        {
          if (source.equals("click_" + infoPresenter.params.category))
          {
            source = "click_category";
            category = infoPresenter.params.category;
          }
          else
          {
            category = source.equals("click_headline") ? infoPresenter.params.category : source.replaceFirst("click_", "");
          }
        }
        long itemId = itemKey.itemId;
        int aggrType = itemKey.aggrType;
        // Unlike the old branch, this replaces a null extras with a new object that the new event
        // then uses.
        if (extras == null)
          extras = new JSONObject();
        try
        {
          if (!extras.has("item_id"))
            extras.put("item_id", itemId);
          if (!extras.has("aggr_type"))
            extras.put("aggr_type", aggrType);
        }
        catch (Exception e)
        {
        }
        // The fixed fields go in first, then every extras entry is added with putAll.
        LogParams logParams = new LogParams().put("group_id", Long.valueOf(itemKey.groupId)).put("ad_id", Long.valueOf(adId)).put("log_pb", infoPresenter.params.logPb).put("enter_from", source).put("category_name", category).putAll(extras);
        // The staging flag is added only when the staging A/B setting is on.
        if (AppData.getInstance().getAbSettings().isApplogStaging())
          logParams.put("_staging_flag", Integer.valueOf(1));
        // The search fields are sent only for an item opened from search, that is, when
        // searchResultId is nonzero.
        if (infoPresenter.params.searchResultId != 0L)
          logParams.put("search_result_id", Long.valueOf(infoPresenter.params.searchResultId)).put("source", infoPresenter.params.source).put("query", infoPresenter.params.query);
        AppHelpers.onEvent("go_detail", logParams.params);
      }
    }
  }

  @Override
  protected final void initViews()
  {
    AppData.isNightMode();
    // The background resource is chosen through the theme helper; gallery mode replaces it a few
    // lines below.
    this.rootView.setBackgroundResource(AppHelpers.themedRes(R.color.detail_activity_bg_color));
    this.titleBar.setOnChildViewClickCallback(this);
    this.toolBar.setOnChildViewClickCallback(this);
    this.deleteView.setVisibility(View.GONE);
    // The bars controller must exist before the setTitleBarVisible and setToolBarVisible calls
    // that follow.
    this.animHelper = new DetailBarsController((ArticleDetailPresenter)getPresenter(), this.titleBar, this.toolBar);
    // In a native (non-wap) gallery, the bar styles depend on isNativeMode, and swipe-back follows
    // the A/B setting. Every other page has swipe-back turned off.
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
    // With an article, the favor icon reflects userRepin. Without one, the more button and tool
    // bar stay hidden until setLoadingVisible shows the tool bar.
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
    // The favor presenter gets a reference back to this activity only when the bottom-share
    // setting is on.
    if (AppData.getInstance().getAbSettings().isBottomShare())
    {
      ArticleDetailPresenter presenter = (ArticleDetailPresenter)getPresenter();
      FavorPresenter.DetailActivityRef activityRef = new FavorPresenter.DetailActivityRef(this);
      presenter.favorPresenter.activityRef = activityRef;
    }
  }

  @Override
  protected final void setSwipeListener()
  {
    // A left swipe is never consumed. A right swipe leaves the page only when no visible page
    // fragment could handle the gesture itself.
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
    // titleBar is checked because onDestroy can run without views having been bound.
    if (this.titleBar != null)
      this.titleBar.dismissPopups();
  }

  /**
   * Slides the title bar up and the tool bar down by distance over 200 ms, and animates the root
   * value from fromValue to toValue. toValue is also used directly as the alpha of both bars,
   * so only 0 or 1 makes sense there.
   */
  public final void animateBars(int distance, int fromValue, int toValue)
  {
    // The bars move in opposite directions, the title bar up by distance and the tool bar down by
    // distance.
    this.titleBar.animate().setDuration(200L).translationY(-distance).alpha(toValue);
    this.toolBar.animate().setDuration(200L).translationY(distance).alpha(toValue);
    // The root view's translation is driven frame by frame through this animator, from fromValue
    // to toValue pixels, over the same 200 ms as the bars.
    ValueAnimator animator = ValueAnimator.ofInt(fromValue, toValue);
    animator.setDuration(200L).addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    {
      @Override
      public final void onAnimationUpdate(ValueAnimator animation)
      {
        AppHelpers.setTranslationY((View)NewDetailActivity.this.rootView, ((Integer)animation.getAnimatedValue()).intValue());
      }
    });
    animator.start();
  }

  public final DetailErrorView getErrorView()
  {
    // A ViewStub can be inflated only once, so the inflated view is cached and the retry listener
    // is attached that one time.
    if (this.errorView == null)
    {
      this.errorView = ((DetailErrorView)this.errorViewStub.inflate());
      this.errorView.setOnRetryClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          ArticleDetailPresenter presenter = (ArticleDetailPresenter)NewDetailActivity.this.getPresenter();
          Article article = presenter.params.article;
          // Retry does nothing unless the page is single-item or an article already exists.
          // Otherwise it shows the loading state and reloads through the data loader.
          if ((presenter.params.singleItem) || (article != null))
          {
            if (presenter.hasMvpView())
              presenter.getMvpView().showLoadingView();
            String itemKey;
            Article item;
            // For example, with no article but group id 10 and item id 20, the key comes from
            // Article.buildItemKey(10, 20) and a new Article(10, 20, aggrType) is loaded. The null
            // article is still passed as the second argument.
            if (article != null)
            {
              itemKey = article.getItemKey();
              item = article;
            }
            else
            {
              itemKey = Article.buildItemKey(presenter.params.groupId, presenter.params.itemId);
              item = new Article(presenter.params.groupId, presenter.params.itemId, presenter.params.aggrType);
            }
            presenter.dataLoader.loadArticle(itemKey, article, item, false, presenter.loadCallback);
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

  @Override
  public final void onArticleDeleted(Article article)
  {
    // The deleted placeholder replaces the page: delete view shown, title bar forced visible in
    // style 3, tool bar hidden.
    this.deleteView.setVisibility(View.VISIBLE);
    this.titleBar.setTitleBarStyle(3);
    this.titleBar.applyNightMode();
    setTitleBarVisible(true);
    setToolBarVisible(false);
    if ((isGalleryMode()) && (!isWapMode()))
    {
      // In a native gallery, the content frame is re-anchored between the tool bar and the title
      // bar so the delete view is not covered.
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)((FrameLayout)findViewById(R.id.swipe_overlay_activity)).getLayoutParams();
      layoutParams.addRule(RelativeLayout.ABOVE, R.id.tool_bar);
      layoutParams.addRule(RelativeLayout.BELOW, R.id.title_bar);
    }
    // Whatever fragment holds R.id.frame is removed, whether or not it is the tracked
    // detailFragment.
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame);
    if (fragment != null)
    {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.remove(fragment);
      transaction.commitAllowingStateLoss();
    }
    // Clearing the reference makes later callbacks take their fallback paths.
    this.detailFragment = null;
    ArticleDetailPresenter presenter = (ArticleDetailPresenter)getPresenter();
    if (article != null)
    {
      // The article is changed in place, so other holders of the same object see it as dismissed
      // with a replaced title, an empty abstract and zero comments.
      article.dismissed = true;
      article.title = presenter.getContext().getString(R.string.info_article_deleted);
      article.abstractText = "";
      article.commentCount = 0;
    }
    if (article != null)
      UpdateManager.getInstance(presenter.getContext()).refreshDetails(article.groupId);
  }

  public final ArticleDetailModel getArticleData()
  {
    return ((ArticleDetailPresenter)getPresenter()).params.detailInfo;
  }

  @Override
  public void onBackPressed()
  {
    // A non-null fragment handles back even when it is not visible; exitDetail runs only when
    // there is none.
    if (this.detailFragment != null)
    {
      this.detailFragment.handleBackPressed();
      return;
    }
    exitDetail();
  }

  /**
   * Leaves the page in one of four ways: a plain finish with RESULT_OK for lists, a relaunch of
   * the app when this is the task root, a return to the task this page came from, or a plain
   * finish.
   */
  public final void exitDetail()
  {
    boolean launchedPreviousTask = false;
    if (!isGalleryMode())
      isVideoMode();
    ArticleDetailPresenter presenter = (ArticleDetailPresenter)getPresenter();
    // Nothing happens when the presenter has no view attached.
    if (!presenter.hasMvpView())
      return;
    // A page opened from a list (not single-item) reports RESULT_OK with an empty intent and
    // finishes.
    if (!presenter.params.singleItem)
    {
      Intent resultIntent = new Intent();
      presenter.getMvpView().setResult(Activity.RESULT_OK, resultIntent);
      presenter.getMvpView().finish();
      return;
    }
    // stayTt is true exactly when params.stayTt equals 0.
    boolean stayTt = presenter.params.stayTt == 0;
    Intent launchIntent;
    // Only a task-root page with a nonzero params.stayTt relaunches the app's launch intent. For
    // example, a page opened alone from a push, with stayTt 1, restarts the app flagged
    // quick_launch instead of closing to the home screen.
    if ((presenter.getMvpView().isTaskRoot()) && (!stayTt))
      launchIntent = AppUtils.getLaunchIntent(presenter.getContext(), presenter.getMvpView().getPackageName());
    else
      launchIntent = null;
    if (launchIntent != null)
    {
      presenter.getMvpView().finish();
      // The exit time is recorded only when the presenter has an app instance.
      if (presenter.appInstance != null)
      {
        System.currentTimeMillis();
        AppData.recordExitTime();
      }
      launchIntent.putExtra("quick_launch", true);
      presenter.getMvpView().startActivity(launchIntent);
      return;
    }
    // go back to the task this page was opened from, if it is the previous recent task
    if ((stayTt) && (presenter.params.previousTaskId > 0L) && (!AppHelpers.isEmpty(presenter.params.previousTaskIntent)))
    {
      try
      {
        // At most two recent tasks are requested; index 1 is the task before the current one.
        List<ActivityManager.RecentTaskInfo> recentTasks = ((ActivityManager)presenter.getContext().getSystemService(Context.ACTIVITY_SERVICE)).getRecentTasks(2, 2);
        ActivityManager.RecentTaskInfo previousTask;
        if ((recentTasks != null) && (recentTasks.size() > 1))
          previousTask = recentTasks.get(1);
        else
          previousTask = null;
        // The stored task is brought back only if its id still matches the second recent task.
        if ((previousTask != null) && (previousTask.id == presenter.params.previousTaskId))
        {
          // The stored intent string is parsed back into an Intent, the selector is cleared and
          // the URI grant flags are stripped. The relaunch then carries none of them from the
          // stored string.
          Intent previousIntent = Intent.parseUri(presenter.params.previousTaskIntent, 1);
          previousIntent.setSelector(null);
          previousIntent.setFlags(previousIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
              | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
          ComponentName baseComponent = previousTask.baseIntent != null ? previousTask.baseIntent.getComponent() : null;
          // only the activity that started the previous task is brought back
          if ((baseComponent != null) && (baseComponent.equals(previousIntent.getComponent())))
          {
            presenter.getMvpView().finish();
            presenter.getMvpView().startActivity(previousIntent);
            launchedPreviousTask = true;
          }
        }
      }
      catch (Exception e)
      {
      }
    }
    // Any failure or mismatch above, including an exception swallowed by the catch, ends in a
    // plain finish.
    if (!launchedPreviousTask)
      presenter.getMvpView().finish();
  }

  @Override
  public final int getItemType()
  {
    // This getter and the ones below answer from the visible page fragment and otherwise return 0,
    // false or a fallback value.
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
  public final boolean canShowArticle(Article article)
  {
    boolean canShow = false;
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()))
      canShow = this.detailFragment.canShowArticle(article);
    return canShow;
  }

  @Override
  public final boolean canShowArticleAt(Article article, int position)
  {
    boolean canShow = false;
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()))
      canShow = this.detailFragment.canShowArticleAt(article, position);
    return canShow;
  }

  @Override
  public final void setVideoFullscreen(IVideoFullscreen videoFullscreen)
  {
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()))
      this.detailFragment.setVideoFullscreen(videoFullscreen);
  }

  @Override
  public final FeedItem getItem()
  {
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()))
      return this.detailFragment.getItem();
    // Without a visible page, the presenter's article is returned; it may be null.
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
    // The fallback is the article's display type, or 0 when no article is loaded yet.
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()))
      return this.detailFragment.getMode();
    if (getArticleItem() == null)
      return 0;
    return getArticleItem().getDisplayType();
  }

  @Override
  public final void onPosted(CommentItem comment)
  {
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()))
      this.detailFragment.onPosted(comment);
  }

  /**
   * Called after loading. With loaded false and no article, no detail info or an empty
   * source URL, the error view is shown. Otherwise the page fragment for the current mode is
   * attached.
   */
  @Override
  public final void setLoadingVisible(boolean loaded)
  {
    // The presenter can report after the activity has gone away; no fragment transaction is
    // attempted then.
    if ((isFinishing()) || (isDestroyed()))
      return;
    ArticleDetailParams params = ((ArticleDetailPresenter)getPresenter()).params;
    // Data counts as present only when there is an article, detail info and a non-empty source
    // URL. For example, an article whose detailInfo.sourceUrl is "" is missing data, and with
    // loaded false the error view is shown. When loaded is true the page is built even with data
    // missing.
    boolean dataMissing = !((params.article != null) && (params.detailInfo != null) && (!TextUtils.isEmpty(params.detailInfo.sourceUrl)));
    if ((!loaded) && (dataMissing))
    {
      getErrorView().showError(isGalleryMode());
      return;
    }
    getErrorView().setVisibility(View.GONE);
    // The tool bar becomes visible for every mode that gets this far.
    setToolBarVisible(true);
    Fragment fragment;
    // The mode checks run in order video, then native gallery, then article, so an item that is
    // both video and gallery gets the video page.
    if (isVideoMode())
    {
      fragment = new VideoDetailFragment();
      setTitleBarVisible(false);
    }
    else if ((isGalleryMode()) && (!isWapMode()))
    {
      this.rootView.setBackgroundColor(-16777216);
      // The gallery page makes the content frame fill the root, applies the picture style, and
      // registers the fragment as the avatar listener. PictureDetailFragment must implement that
      // listener or this cast throws.
      fragment = new PictureDetailFragment();
      ((FrameLayout)findViewById(R.id.swipe_overlay_activity)).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      ((RelativeLayout)findViewById(R.id.root)).requestLayout();
      applyDetailStyle(isNativeMode() ? DetailStyle.NATIVE_PICGROUP_STYLE : DetailStyle.WAP_PICGROUP_STYLE);
      this.titleBar.setOnUserAvatarClickListener((DetailTitleBar.OnUserAvatarClickListener)fragment);
    }
    else
    {
      ((ArticleDetailPresenter)getPresenter()).resolveArticleUrl();
      // When the preloaded article page is still attached, it is adopted as is: no new arguments,
      // no status bar update and no transaction.
      Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame);
      if ((currentFragment instanceof NewArticleDetailFragment))
      {
        // the preloaded article page is reused
        this.detailFragment = ((DetailPageView)currentFragment);
        ((NewArticleDetailFragment)currentFragment).hideTitleBarMenu();
        return;
      }
      fragment = new NewArticleDetailFragment();
    }
    // The status bar color is refreshed only when a new fragment is attached.
    updateStatusBarColor();
    Intent intent = getIntent();
    if (intent != null)
    {
      ((ArticleDetailPresenter)getPresenter()).putExtrasToIntent(intent);
      fragment.setArguments(intent.getExtras());
    }
    // The new fragment is tracked before the transaction commits, so callbacks may see it before
    // it is visible.
    this.detailFragment = ((DetailPageView)fragment);
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.frame, fragment);
    transaction.commitAllowingStateLoss();
  }

  @Override
  public final void showErrorView()
  {
    // Unlike the error shown from setLoadingVisible, the gallery look here also requires a non-wap
    // page.
    getErrorView().showError((isGalleryMode()) && (!isWapMode()));
  }

  @Override
  public final void showLoadingView()
  {
    getErrorView().showLoading();
  }

  private void updateStatusBarColor()
  {
    // The native gallery is checked before video, and every other page gets a white status bar.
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

  public final void applyDetailStyle(DetailStyle style)
  {
    // Only the two picture-group styles change the title bar; every style is passed to the tool
    // bar.
    switch (style)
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
    this.toolBar.setToolBarStyle(style);
  }

  public final void setCommentCount(int count)
  {
    // Negative counts and a missing tool bar are ignored.
    if ((count >= 0) && (this.toolBar != null))
      this.toolBar.saveShareWay(count);
  }

  public final void setDiggCount(int count)
  {
    this.toolBar.updateCommentCount(count);
  }

  public final int getTitleBarHeight()
  {
    // Returns 0 whenever the title bar is missing or not visible, so callers can use it directly
    // as an offset.
    if ((this.titleBar == null) || (this.titleBar.getVisibility() != View.VISIBLE))
      return 0;
    return this.titleBar.getHeight();
  }

  public final void setWriteCommentEnabled2(boolean enabled)
  {
    this.toolBar.setWriteCommentEnabled(enabled);
  }

  @Override
  public final void setBottomBarVisible(boolean favored)
  {
    this.toolBar.setFavorIconSelected(favored);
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
   * The listeners and the two 400 ms animators are created on first use and then reused on later
   * calls. A true argument fades the bars from 1 to 0, false fades them from 0 to 1.
   */
  public final void animateTitleBar(boolean fadeOut)
  {
    DetailBarsController barsController = this.animHelper;
    if (barsController.fadeInListener == null)
      barsController.fadeInListener = new DetailBarsController$1(barsController);
    if (barsController.fadeOutListener == null)
      barsController.fadeOutListener = new DetailBarsController$2(barsController);
    if (fadeOut)
    {
      if (barsController.fadeOutAnimator == null)
      {
        barsController.fadeOutAnimator = ValueAnimator.ofFloat(new float[] { 1.0F, 0.0F });
        barsController.fadeOutAnimator.addUpdateListener(new DetailBarsController$4(barsController));
        barsController.fadeOutAnimator.setDuration(400L);
        barsController.fadeOutAnimator.addListener(barsController.fadeOutListener);
      }
      barsController.fadeOutAnimator.start();
      return;
    }
    if (barsController.fadeInAnimator == null)
    {
      barsController.fadeInAnimator = ValueAnimator.ofFloat(new float[] { 0.0F, 1.0F });
      barsController.fadeInAnimator.addUpdateListener(new DetailBarsController$3(barsController));
      barsController.fadeInAnimator.setDuration(400L);
      barsController.fadeInAnimator.addListener(barsController.fadeInListener);
    }
    barsController.fadeInAnimator.start();
  }

  public final void setUserAvatar2(String avatarUrl)
  {
    this.titleBar.setUserAvatar(avatarUrl);
  }

  public final void setShareVisible(boolean visible)
  {
    // The title bar's verified view follows visible only while neither top-share A/B setting is
    // on; otherwise it is always hidden.
    if ((!AppData.getInstance().getAbSettings().isTopShare()) && (!AppData.getInstance().getAbSettings().isQQTopShare()))
    {
      this.titleBar.setUserVerifiedVisible(visible);
      return;
    }
    this.titleBar.setUserVerifiedVisible(false);
  }

  public final void setTitleBarVisible(boolean visible)
  {
    DetailBarsController barsController = this.animHelper;
    // A running fade-out is cancelled first, so it stops before the title bar's visibility is set
    // directly.
    if ((barsController.fadeOutAnimator != null) && (barsController.fadeOutAnimator.isRunning()))
      barsController.fadeOutAnimator.cancel();
    DimensUtils.setViewVisibility(barsController.titleBar, visible ? View.VISIBLE : View.GONE);
  }

  public final void setToolBarVisible(boolean visible)
  {
    DetailBarsController barsController = this.animHelper;
    // The same cancellation applies before the tool bar's visibility is set.
    if ((barsController.fadeOutAnimator != null) && (barsController.fadeOutAnimator.isRunning()))
      barsController.fadeOutAnimator.cancel();
    DimensUtils.setViewVisibility(barsController.toolBar, visible ? View.VISIBLE : View.GONE);
  }

  public final void setRelatedButtonState(boolean showRelated)
  {
    boolean changed = false;
    AppData.isNightMode();
    DetailToolBar detailToolBar = this.toolBar;
    // Nothing changes unless the related-video button setting is on. Then showRelated swaps the
    // comment layout for the related icon, and false swaps them back.
    if (AppData.getInstance().getAbSettings().isVideoDetailRelatedButtonEnabled())
    {
      if (showRelated)
      {
        if ((detailToolBar.viewUpIcon.getVisibility() != View.VISIBLE) || (detailToolBar.commentLayout.getVisibility() != View.GONE))
        {
          DimensUtils.setViewVisibility(detailToolBar.viewUpIcon, View.VISIBLE);
          DimensUtils.setViewVisibility(detailToolBar.commentLayout, View.GONE);
          changed = true;
        }
        detailToolBar.viewUpIcon.setImageResource(AppHelpers.themedRes(R.drawable.ic_action_relatedvideo));
        // The slide animations play only when the views actually changed and the comment button
        // had been clicked. For example, calling with true twice animates at most once.
        if ((detailToolBar.commentClicked) && (changed))
        {
          detailToolBar.viewUpIcon.startAnimation(detailToolBar.slideInFromBottom);
          detailToolBar.commentLayout.startAnimation(detailToolBar.slideOutToTop);
        }
      }
      else
      {
        if ((detailToolBar.viewUpIcon.getVisibility() != View.GONE) || (detailToolBar.commentLayout.getVisibility() != View.VISIBLE))
        {
          DimensUtils.setViewVisibility(detailToolBar.viewUpIcon, View.GONE);
          DimensUtils.setViewVisibility(detailToolBar.commentLayout, View.VISIBLE);
          changed = true;
        }
        // Going back to the comment layout also refreshes the count text and the comment icon.
        detailToolBar.commentCountView.setText(String.valueOf(detailToolBar.commentCount));
        detailToolBar.viewCommentIcon.setImageResource(AppHelpers.themedRes(R.drawable.ic_action_comment));
        if ((detailToolBar.commentClicked) && (changed))
        {
          detailToolBar.viewUpIcon.startAnimation(detailToolBar.slideOutToBottom);
          detailToolBar.commentLayout.startAnimation(detailToolBar.slideInFromTop);
        }
      }
    }
  }

  @Override
  public final void onBackClicked()
  {
    if (this.detailFragment != null)
    {
      // Like onBackPressed, this checks only for null and not for visibility.
      this.detailFragment.handleBack();
      return;
    }
    exitDetail();
  }

  @Override
  public final void onMoreClicked()
  {
    ((ArticleDetailPresenter)getPresenter()).reportEnterEvent("click_more", "detail_top_bar");
    // A visible page other than the article page shows its own menu. Otherwise the presenter's
    // setFavorite(true) runs after the click is reported.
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

  public final void logBarEvent(String event, JSONObject extra)
  {
    // The same routing is used by the three bar loggers: a visible non-article page logs the event
    // itself. Otherwise the presenter records refer and extra, then updates the article with 2, 3
    // or 1 depending on the bar.
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()) && (!(this.detailFragment instanceof NewArticleDetailFragment)))
    {
      this.detailFragment.logBarEvent(event, extra);
      return;
    }
    ((ArticleDetailPresenter)getPresenter()).setRefer(event);
    ((ArticleDetailPresenter)getPresenter()).setExtra(extra);
    ((ArticleDetailPresenter)getPresenter()).updateItem(2, getArticleItem());
  }

  public final void logToolBarEvent(String event, JSONObject extra)
  {
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()) && (!(this.detailFragment instanceof NewArticleDetailFragment)))
    {
      this.detailFragment.logToolBarEvent(event, extra);
      return;
    }
    ((ArticleDetailPresenter)getPresenter()).setRefer(event);
    ((ArticleDetailPresenter)getPresenter()).setExtra(extra);
    ((ArticleDetailPresenter)getPresenter()).updateItem(3, getArticleItem());
  }

  public final void logTitleBarEvent(String event, JSONObject extra)
  {
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()) && (!(this.detailFragment instanceof NewArticleDetailFragment)))
    {
      this.detailFragment.logTitleBarEvent(event, extra);
      return;
    }
    ((ArticleDetailPresenter)getPresenter()).setRefer(event);
    ((ArticleDetailPresenter)getPresenter()).setExtra(extra);
    ((ArticleDetailPresenter)getPresenter()).updateItem(1, getArticleItem());
  }

  @Override
  public final void onShareClicked()
  {
    PrefsStore.getInstance();
    // The share way stored in preferences as recent_share_way is reused for the one-tap share.
    int shareWay = PrefsStore.getInt2("recent_share_way");
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()) && (!(this.detailFragment instanceof NewArticleDetailFragment)))
    {
      this.detailFragment.shareWithWay(shareWay);
      return;
    }
    ((ArticleDetailPresenter)getPresenter()).setRefer("detail_top_bar_out");
    ((ArticleDetailPresenter)getPresenter()).updateItem(shareWay, getArticleItem());
  }

  /**
   * A share panel's platform item (1 to 4): the visible page other than the article page shares
   * it itself, else the presenter shares the article there.
   */
  public final void onShareItemClick(int shareWay)
  {
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()) && (!(this.detailFragment instanceof NewArticleDetailFragment)))
    {
      this.detailFragment.shareWithWay(shareWay);
      return;
    }
    ((ArticleDetailPresenter)getPresenter()).updateItem(shareWay, getArticleItem());
  }

  @Override
  public void onAddressEditClicked(View view)
  {
    // The helper is created on the first click and keeps the presenter params it was given then.
    if (this.addressEditHelper == null)
      this.addressEditHelper = new DetailLinkHelper(this, ((ArticleDetailPresenter)getPresenter()).params);
    DetailLinkHelper linkHelper = this.addressEditHelper;
    // the address editor is only offered in debug or local test environments
    if ((Logger.isLoggable()) || ((linkHelper.appContext != null) && (linkHelper.appContext.isLocalTestEnv())))
    {
      Dialog dialog = new Dialog(linkHelper.activity, R.style.address_bar_dialog);
      View dialogView = LayoutInflater.from(linkHelper.activity).inflate(R.layout.addr_edit_dialog, null);
      View addressLayout = dialogView.findViewById(R.id.address_layout);
      EditText addressEdit = (EditText)dialogView.findViewById(R.id.address_edit);
      ImageView stopButton = (ImageView)dialogView.findViewById(R.id.address_stop_btn);
      TextView cancelButton = (TextView)dialogView.findViewById(R.id.addr_bar_cancel);
      String url;
      // The address shown prefers displayUrl, then url, then articleUrl; it is "" when there is no
      // article.
      if ((linkHelper.presenter != null) && (linkHelper.presenter.article != null))
      {
        if (!TextUtils.isEmpty(linkHelper.presenter.article.displayUrl))
          url = linkHelper.presenter.article.displayUrl;
        else if (!TextUtils.isEmpty(linkHelper.presenter.article.url))
          url = linkHelper.presenter.article.url;
        else
          url = linkHelper.presenter.article.articleUrl;
      }
      else
      {
        url = "";
      }
      String urlText = String.valueOf(url == null ? "" : url);
      addressEdit.setText(urlText);
      addressEdit.selectAll();
      // setSelection replaces the selectAll selection, leaving the cursor after the last
      // character. For example, a 30-character URL gets the cursor at 30.
      addressEdit.setSelection(urlText.length());
      AppData.isNightMode();
      dialogView.setBackgroundResource(AppHelpers.themedRes(R.drawable.detail_bg_titlebar));
      DimensUtils.setViewBackground(addressLayout, AppHelpers.themedRes(R.drawable.detail_titlebar_edit_bg));
      addressEdit.setTextColor(linkHelper.activity.getResources().getColor(AppHelpers.themedRes(R.color.detail_title_bar_url)));
      stopButton.setImageResource(AppHelpers.themedRes(R.drawable.titlebar_refresh_detail_cancel));
      cancelButton.setCompoundDrawablesWithIntrinsicBounds(AppHelpers.themedRes(R.drawable.btn_back), 0, 0, 0);
      // The editor action, stop button and cancel button each get their own listener, built with
      // the views and dialog they need.
      addressEdit.setOnEditorActionListener(new DetailLinkHelper$1(linkHelper, addressEdit, dialog));
      stopButton.setOnClickListener(new DetailLinkHelper$2(addressEdit));
      cancelButton.setOnClickListener(new DetailLinkHelper$3(dialog));
      // Top gravity, full width with wrap-content height. The keyboard stays
      // visible while the dialog is shown.
      dialog.getWindow().setGravity(Gravity.TOP);
      dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
      dialog.setContentView(dialogView);
      // The dialog closes on an outside touch.
      dialog.setCanceledOnTouchOutside(true);
      dialog.show();
    }
  }

  @Override
  public final void onCloseWebpageClicked()
  {
    // Only a visible page is asked to close its web page; otherwise the click does nothing.
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()))
      this.detailFragment.closeWebpage();
  }

  @Override
  public final void onWriteCommentClicked()
  {
    // Without a visible page, a network-unavailable toast is shown instead of the comment input.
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
    // The default is the article key, also used when no page is visible or the page is some other
    // type.
    String favorKey = "article_detail_favor";
    if ((this.detailFragment != null) && (this.detailFragment.isVisible()))
    {
      if ((this.detailFragment instanceof NewArticleDetailFragment))
        favorKey = "article_detail_favor";
      else if ((this.detailFragment instanceof VideoDetailFragment))
        favorKey = "video_detail_favor";
      else if ((this.detailFragment instanceof PictureDetailFragment))
        favorKey = "photo_detail_favor";
    }
    return favorKey;
  }

  @Override
  public final ArticleInfo getArticleInfo()
  {
    // Always null here.
    return null;
  }

  @Override
  public final DetailPageView getDetailData()
  {
    return this.detailFragment;
  }

  private boolean isGalleryMode()
  {
    // The four mode helpers below read only the presenter and its params, so they give current
    // answers before and after loading.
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
    // A visible page other than the article page shares itself. Otherwise the QQ top-share setting
    // decides whether setFavorite gets true or false.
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
    // A constant identifier, the same for every item.
    return "detail";
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    // The error view's loading animation is stopped when the activity stops, if that view was ever
    // inflated.
    if (this.errorView != null)
    {
      DetailErrorView view = this.errorView;
      if (view.loadingView != null)
        view.loadingView.stopAnimation();
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    this.titleBar.animateChildrenSlideIn();
    // The title bar is registered on the event bus in onResume and unregistered in onPause, so it
    // is registered only while the activity is in the foreground.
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
    // overridePendingTransition has to follow finish() to replace its exit animation.
    super.finish();
    if (this.transitionOverridden)
      overridePendingTransition(0, R.anim.slide_out_bottom);
  }

  @Override
  public void startActivityForResult(final Intent intent, int requestCode, Bundle options)
  {
    super.startActivityForResult(intent, requestCode, options);
    // One second after starting an activity, this page finishes if the intent targeted
    // AdsAppActivity with host "detail" and the loaded detail has ad info. intent is final so
    // the Runnable can read it.
    this.rootView.postDelayed(new Runnable()
    {
      @Override
      public final void run()
      {
        // an ad page opened through the app schema replaces this page
        ArticleDetailPresenter presenter = (ArticleDetailPresenter)NewDetailActivity.this.getPresenter();
        // A null intent, or one without both data and a component, is ignored.
        Intent startedIntent = intent;
        if (startedIntent != null)
        {
          Uri uri = startedIntent.getData();
          ComponentName component = startedIntent.getComponent();
          if ((uri != null) && (component != null))
          {
            String host = uri.getHost();
            String className = component.getClassName();
            if ((!TextUtils.isEmpty(host)) && (!TextUtils.isEmpty(className)) && (host.equals("detail"))
                && (className.equals(AdsAppActivity.class.getName())) && (presenter.params.detailInfo != null)
                && (presenter.params.detailInfo.adInfo != null) && (presenter.hasMvpView()))
              presenter.getMvpView().finish();
          }
        }
      }
    }
    , 1000L);
  }

  public final void setPictureTitle(String title)
  {
    // Ignored when the title bar has not been bound.
    if (this.titleBar != null)
      this.titleBar.setPictureTitleText(title);
  }
}
