/*
 * Shows one question-and-answer detail page. It reads what to show from the launch Intent, asks a
 * DetailDataLoader for the detail, and then puts an AnswerDetailFragment, an error view or a
 * deleted view in place. Load results come back through the presenter listener callbacks, which
 * fill detailData and answerModel and choose between the fragment and the error view. Title-bar
 * and tool-bar clicks go to the fragment while it is visible; otherwise they are handled here
 * against answerModel for sharing, favouriting and closing. loadIntentData must succeed before any
 * helper is built, because later code reads the ids and the model it sets.
 */
package com.ss.android.wenda.answer.detail2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.article.common.util.EventParamsBuilder;
import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.model.PlatformItem;
import com.ss.android.action.ActionController;
import com.ss.android.action.comment.data.CommentItem;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.base.feature.detail.model.ArticleDetailModel;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail.presenter.ActivityStackManager;
import com.ss.android.article.base.feature.detail.presenter.ArticleDetailPresenter;
import com.ss.android.article.base.feature.detail.presenter.CommentLoadRequest;
import com.ss.android.article.base.feature.detail.presenter.NotifyViewController;
import com.ss.android.article.base.feature.detail2.DetailPageView;
import com.ss.android.article.base.feature.detail2.DetailUrlProvider;
import com.ss.android.article.base.feature.detail2.DetailView;
import com.ss.android.article.base.feature.detail2.widget.DeleteView;
import com.ss.android.article.base.feature.detail2.widget.DetailErrorView;
import com.ss.android.article.base.feature.detail2.widget.DetailTitleBar;
import com.ss.android.article.base.feature.detail2.widget.DetailToolBar;
import com.ss.android.article.base.feature.feed.presenter.ArticleQueryState;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.article.base.feature.share.ArticleShareHelper;
import com.ss.android.article.base.feature.update.detail.UpdateManager;
import com.ss.android.article.base.feature.video.IVideoFullscreen;
import com.ss.android.article.base.utils.TimeFormatter;
import com.ss.android.article.base.utils.prefs.PrefsStore;
import com.ss.android.article.common.share.entry.ShareActionArgs;
import com.ss.android.article.common.share.handlers.CopyShareHandler;
import com.ss.android.article.share.dialog.ShareDialog2;
import com.ss.android.article.share.entity.ShareItem;
import com.ss.android.article.share.listener.ShareActionListener;
import com.ss.android.common.dialog.alert.AlertDialogBuilder;
import com.ss.android.common.bus.EventBus;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.ui.view.SwipeOverlayFrameLayout;
import com.ss.android.common.util.AppUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StatusBarHelper;
import com.ss.android.common.util.json.JsonArticleParser;
import com.ss.android.model.FeedItem;
import com.ss.android.model.ItemKey;
import com.ss.android.model.ItemType;
import com.ss.android.newmedia.activity.BaseToastActivity;
import com.ss.android.newmedia.net.ImageResult;
import com.ss.android.newmedia.jsbridge.ShareHelper;
import com.ss.android.newmedia.widget.SchemeRouteActivity;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.ugc.R;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers query this activity as their DetailView and DetailUrlProvider. It answers from the
 * visible detail fragment when there is one, and from its own fields otherwise.
 */
public class NewAnswerDetailActivity extends BaseToastActivity implements WeakHandler.MessageCallback, ArticleDetailPresenter.DetailLoadListener, DetailTitleBar.OnChildViewClickCallback, DetailToolBar.ChildViewClickCallback, DetailView, DetailUrlProvider {

    public final static String TAG = NewAnswerDetailActivity.class.getSimpleName();

    /**
     * Handler passed to NotifyViewController and DetailDataLoader, with this activity as its
     * message callback.
     */
    private final WeakHandler weakHandler = new WeakHandler(this);

    private View rootView;
    AppData app;
    protected AccountManager2 accountManager;
    DetailTitleBar titleBar;
    DetailToolBar toolBar;
    private DeleteView deleteView;
    DetailErrorView errorView;
    private SwipeOverlayFrameLayout swipeLayout;

    /**
     * Raw flags extra, read only on the single-id path. When it is non-zero, only its 0x40000 bit
     * is carried into groupFlags.
     */
    private long flags;

    DetailDataLoader answerPresenter;
    private ArticleShareHelper actionHelper;
    private String downloadAppExtra;
    private ShareHelper shareHelper;
    ArticleDetailModel detailData;
    private ActionController favorHandler;
    /**
     * The answer being shown. On the list path it comes from the feed cell and is non-null once
     * loadIntentData succeeds. On the single-id path it may start null and is then filled from the
     * first loaded ArticleDetailModel that carries an article.
     */
    Article answerModel;
    /**
     * Set only by showAnswerFragment and cleared by onAnswerDeleted. Most delegating methods also
     * require isVisible() before forwarding, and fall back to this activity's own handling
     * otherwise.
     */
    DetailPageView detailFragment;
    NotifyViewController detailPresenter;

    private String category;
    long groupId;
    private int groupFlags = 0;
    long itemId;
    int aggrType;
    long adId;
    private long fromGid;
    private int listType;
    private String searchSource;
    private String searchQuery;
    private long searchResultId = 0;
    /**
     * Stays 1 unless a stay_tt extra is present. A value of 0 makes closeWithEvent try to return
     * to the task recorded in previousTaskId and previousTaskIntent, instead of starting the app's
     * launch activity.
     */
    private int stayMode = 1;
    private String gdExtJson = null;
    private String enterFrom = null;
    private String apiParam = null;
    private int previousTaskId = -1;
    private String previousTaskIntent = null;

    /**
     * True when the page was opened by ids through the view_single_id extra, not from a position
     * in a feed list. It decides how loading, retrying and closing behave.
     */
    boolean viewSingleId;
    /**
     * Once onAnswerDeleted sets this, both the system back key and the title-bar back button close
     * the page instead of going to a fragment.
     */
    private boolean articleDeleted;
    private String deletedHint;

    /**
     * Hands the URL to SchemeRouteActivity.openUrl with a null third argument.
     */
    public static void openUrl(Context context, String url) {
        SchemeRouteActivity.openUrl(context, url, null);
    }

    @Override
    public StatusBarHelper.Config getImmersedStatusBarConfig() {
        return new StatusBarHelper.Config().setStatusBarColorRes(R.color.status_bar_color_white);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestDisableOptimizeViewHierarchy();

        // The hardware-acceleration window flag is added only on API 17 and up, and before
        // super.onCreate and setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        supportRequestWindowFeature(10);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.answer_detail_activity2);
        app = AppData.getInstance();
        accountManager = AccountManager2.getInstance();

        rootView = findViewById(R.id.root);

        AppData.isGuardPassed();
        // The background resource goes through themedRes, so it follows the current theme.
        rootView.setBackgroundResource(AppHelpers.themedRes(R.color.detail_activity_bg_color));

        titleBar = findViewById(R.id.title_bar);
        titleBar.setOnChildViewClickCallback(this);
        toolBar = findViewById(R.id.tool_bar);
        toolBar.setOnChildViewClickCallback(this);

        deleteView = findViewById(R.id.delete_layout);
        deleteView.setVisibility(View.GONE);
        errorView = findViewById(R.id.detail_error_view);
        errorView.setOnRetryClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onRetryClicked2();
            }
        });

        swipeLayout = findViewById(R.id.swipe_overlay_activity);
        // A right swipe closes the page and logs "back_gesture", but only while no fragment is
        // visible. With a visible fragment it returns false and leaves the gesture unconsumed.
        // Left swipes are never handled here.
        swipeLayout.setOnSwipeListener(new SwipeOverlayFrameLayout.OnSwipeListener() {

            @Override
            public boolean onSwipeLeft() {
                return false;
            }

            @Override
            public boolean onSwipeRight() {
                if (detailFragment != null && detailFragment.isVisible()) {
                    return false;
                }

                closeWithEvent("back_gesture");
                return true;
            }
        });

        // Without usable launch data the page finishes and returns at once, so none of the helpers
        // below exist for that instance.
        if (!loadIntentData()) {
            finish();
            return;
        }

        favorHandler = new ActionController(this);
        shareHelper = new ShareHelper(this, this, app);
        detailPresenter = new NotifyViewController(this, ItemType.ARTICLE, weakHandler, favorHandler, "detail");
        detailPresenter.initViews();

        actionHelper = new ArticleShareHelper(this, favorHandler, detailPresenter, 200, true);
        // Copy-style actions from the share panel. The open URL comes from detailData once it has
        // loaded, and is null before that; the action is run against answerModel by a new
        // CopyShareHandler.
        actionHelper.itemCallback = new ArticleShareHelper.ItemCallback() {

            @Override
            public void onAction(long type) {
                String openUrl = detailData != null ? detailData.sourceUrl : null;
                CopyShareHandler copyShareHandler = new CopyShareHandler(NewAnswerDetailActivity.this);
                ShareActionArgs arg = new ShareActionArgs();
                arg.openUrl = openUrl;
                arg.actionType = type;
                arg.viewValid = isViewValid();
                copyShareHandler.handle(answerModel, new Object[]{arg});
            }
        };
        actionHelper.shareListener = new ShareActionListener() {

            @Override
            public boolean onShareAction(final ShareItem shareItem, View contentView, ShareDialog2 shareDialog2) {
                boolean dismiss = true;
                if (shareItem == null) {
                    return false;
                }
                switch (shareItem.type) {
                case 1:
                    dismiss = false;
                    toolBar.saveShareWay(1);
                    break;
                case 2:
                    dismiss = false;
                    toolBar.saveShareWay(2);
                    break;
                case 3:
                    dismiss = false;
                    toolBar.saveShareWay(3);
                    break;
                case 4:
                    dismiss = false;
                    break;
                case 12:
                    dismiss = false;
                    logDetailEvent("pgc_button");
                    break;
                case 14:
                    //mode
                    boolean dayModeOn = AppData.isGuardPassed();
                    dayModeOn = !dayModeOn;
                    // Settings are reset and the night-mode change is posted on the EventBus. The
                    // logged label comes from the negated result of isGuardPassed, and the dialog,
                    // when one was passed, gets initAppLog and markSkipDismiss.
                    app.onSettingsReset();
                    EventBus.post(DialogFactory.nightModeChanged);
                    logDetailEvent(dayModeOn ? "click_to_night" : "click_to_day");
                    if (shareDialog2 != null) {
                        shareDialog2.initAppLog();
                        shareDialog2.markSkipDismiss();
                    }
                    break;
                case 13:
                    //favor
                    if (answerModel != null) {
                        onFavorClicked();
                    }
                    break;
                case 15:
                    logDetailEvent("display_setting");
                    dismiss = false;
                    break;
                case 16:
                    // A report is sent only when getItem() returns a model, meaning the visible
                    // fragment's item or else answerModel.
                    if (getItem() != null) {
                        logDetailEvent("report_button");
                        if (detailPresenter != null) {
                            detailPresenter.reportItem(answerModel, adId);
                        }
                    }
                    break;
                default:
                    dismiss = false;
                    break;
                }

                return dismiss;
            }
        };

        // With no model yet, the share source falls back to the constant "answer_detail".
        // Otherwise it is the group id as text; for example, group 123 gives "123".
        actionHelper.source = answerModel != null ? answerModel.groupId + "" : "answer_detail";
        actionHelper.category = category;
        actionHelper.extraJson = buildLogExtras();

        // The "enter" event goes out before go_detail. buildLogExtras runs again for
        // extractLogExtras, so the share helper's extraJson and the go_detail extras are separate
        // objects. Keys that extractLogExtras adds do not reach the share helper.
        logDetailEvent("enter");
        extractLogExtras(adId, new ItemKey(groupId, itemId, aggrType), buildLogExtras(), enterFrom);

        // A null model is possible only on the single-id path. In that case the tool bar stays
        // hidden until showAnswerFragment shows it.
        if (answerModel != null) {
            setFavorSelected(answerModel.userRepin);
        } else {
            setToolBarVisible(false);
        }

        titleBar.updateShareLayout();

        // The loading state stays until a load callback shows either the fragment or the error
        // view.
        errorView.showLoading();
        answerPresenter = new DetailDataLoader(this, weakHandler, enterFrom, apiParam, gdExtJson);

        // On the single-id path, a placeholder Article built from the ids is passed, even when
        // loadIntentData found a model. On the list path answerModel cannot be null here, because
        // loadIntentData would have returned false.
        if (viewSingleId) {
            String itemKey = Article.buildItemKey(groupId, itemId);
            Article placeholder = new Article(groupId, itemId, aggrType);
            answerPresenter.requestArticleDetailByLink(itemKey, null, placeholder);
        } else {
            answerPresenter.requestArticleDetailByLink(answerModel.getItemKey(), answerModel, answerModel);
        }
        ActivityStackManager.addActivity(ActivityStackManager.Type.WENDA_ACTIVITY, this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first.
        titleBar.animateChildrenSlideIn();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (titleBar != null) {
            titleBar.dismissPopups();
        }
    }

    /**
     * Copies launch extras into fields. It returns false when the page cannot be shown: there are
     * no extras, a single-id launch has a groupId that is not above 0, or on a list launch the
     * query state, list, position or cell yields no model. On true, groupId is set, and
     * answerModel is non-null on the list path.
     */
    private boolean loadIntentData() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return false;
        }

        extras.getBoolean("bundle_no_hw_acceleration", false);

        extras.getBoolean("from_notification", false);
        gdExtJson = extras.getString("gd_ext_json");
        apiParam = extras.getString("api_param");
        // search_result_id, source and query come from gd_ext_json. Unparsable JSON leaves them at
        // null, null and 0, and a searchResultId of 0 keeps the search keys out of go_detail.
        if (!AppHelpers.isEmpty(gdExtJson)) {
            try {
                JSONObject json = new JSONObject(gdExtJson);
                searchSource = json.optString("source");
                searchQuery = json.optString("query");
                searchResultId = json.optLong("search_result_id");
            } catch (JSONException e) {
            }
        }
        category = extras.getString("category");
        // enter_from is read from inside gd_ext_json, not from its own extra. apiParam is then
        // rebuilt by answerListApiParam from the raw api_param extra, enterFrom and
        // "answer_detail".
        enterFrom = JsonArticleParser.optString(gdExtJson, "enter_from");
        apiParam = AppHelpers.answerListApiParam(apiParam, enterFrom, "answer_detail");

        /*--评论相关--*/
        boolean viewComments = extras.getBoolean("view_comments", false);
        extras.getBoolean("is_jump_comment", false);
        extras.getBoolean("show_write_comment_dialog", false);
        if (extras.containsKey("detail_source")) {
            extras.getString("detail_source");
        }

        if (extras.containsKey("stay_tt")) {
            stayMode = extras.getInt("stay_tt");
            // The previous task id and intent are kept only for stay_tt 0, which is the case
            // closeWithEvent uses them for.
            if (stayMode == 0) {
                previousTaskId = extras.getInt("previous_task_id");
                previousTaskIntent = extras.getString("previous_task_intent");
            }
        }
        extras.getBoolean("is_ugc_style");

        viewSingleId = extras.getBoolean("view_single_id", false);
        deletedHint = getString(R.string.info_article_deleted);
        if (viewSingleId) {
            groupId = extras.getLong("group_id", 0);
            itemId = extras.getLong("item_id", 0);
            aggrType = extras.getInt("aggr_type", 0);
            flags = extras.getLong("flags", 0);
            // Example: flags 0x40001 gives groupFlags 0x40000. Flags 0 means the group_flags extra
            // is used as it stands.
            if (flags != 0) {
                if ((flags & 0x40000L) > 0) {
                    groupFlags |= 0x40000;
                }
            } else {
                groupFlags = extras.getInt("group_flags", 0);
                extras.getInt("article_type", -1);
            }

            if (groupId > 0) {
                fromGid = extras.getLong("from_gid", 0);
                adId = extras.getLong("ad_id", 0);
                if (adId > 0) {
                    downloadAppExtra = extras.getString("bundle_download_app_extra");
                }

                String itemKey = Article.buildItemKey(groupId, itemId);
                // A model is looked up only when itemId is above 0. With itemId 0, answerModel
                // stays null here and can be filled later from the loaded detail.
                if (itemId > 0) {
                    answerModel = app.handleBridgeUrl(itemKey);
                }

            } else {
                return false;
            }
        } else {
            /*--列表相关--*/
            listType = extras.getInt("list_type", 0);
            // list_type 1 needs a non-empty category, because getQueryState is keyed by both
            // values.
            if (listType == 1 && AppHelpers.isEmpty(category)) {
                return false;
            }
            ArticleQueryState queryObj = app.getQueryState(listType, category);
            if (queryObj == null) {
                return false;
            }
            List<CellRef> list = queryObj.items;
            if (list == null || list.isEmpty()) {
                return false;
            }
            // A position outside the list leaves answerModel null, so the method returns false
            // below.
            int index = queryObj.position;
            if (index >= 0 && index < list.size()) {
                CellRef cellref = list.get(index);

                // Only an ad cell that carries an article supplies the model here. adId is taken
                // from the cell's articleId, and hasCover from isSubscribe; any other cell leaves
                // answerModel null and ends in a false return.
                if (cellref != null && cellref.isAdCell()) {
                    if (cellref.article != null) {
                        adId = cellref.articleId;
                        answerModel = cellref.article;
                        if (answerModel != null) {
                            answerModel.hasCover = cellref.isSubscribe;
                        }
                    }
                }

                if (answerModel != null) {
                    groupId = answerModel.groupId;
                    itemId = answerModel.itemId;
                    aggrType = answerModel.aggrType;
                    groupFlags = answerModel.groupFlags2;
                    // cellref is non-null here, because answerModel on this path can only have
                    // come from it.
                    if (adId > 0) {
                        downloadAppExtra = cellref.logExtra;
                    }
                }

                if (viewComments && answerModel != null) {
                    if (answerModel.comment != null) {
                        long cId = answerModel.comment.commentId;
                    }
                }

            }

            if (answerModel == null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds a new object on each call. It starts from the parsed gd_ext_json, or from an empty
     * object if that extra is missing or unparsable. It adds from_gid when above 0, category_name
     * when a category exists, and user_id when a model exists. A failed put is swallowed, so the
     * result is never null.
     */
    private JSONObject buildLogExtras() {
        JSONObject json = null;
        try {
            if (!AppHelpers.isEmpty(gdExtJson)) {
                try {
                    json = new JSONObject(gdExtJson);
                } catch (Exception e) {
                }
            }
            if (json == null) {
                json = new JSONObject();
            }

            if (fromGid > 0) {
                json.put("from_gid", fromGid);
            }
            if (category != null) {
                json.put("category_name", category);
            }
            if (answerModel != null) {
                json.put("user_id", answerModel.getPublisherId());
            }
        } catch (JSONException e) {
        }

        return json;
    }

    /**
     * Retries through requestArticleDetail instead of the by-link request used at start. With no
     * model, a placeholder Article from the stored ids is used and the model argument is null. A
     * list launch always has a model at this point, so the guard only matters for single-id
     * launches.
     */
    void onRetryClicked2() {
        Article article = answerModel;
        if (viewSingleId || article != null) {
            errorView.showLoading();
            String itemKey;
            Article info;
            if (article != null) {
                itemKey = article.getItemKey();
                info = article;
            } else {
                itemKey = Article.buildItemKey(groupId, itemId);
                info = new Article(groupId, itemId, aggrType);
            }
            answerPresenter.requestArticleDetail(itemKey, article, info);
        }
    }

    /**
     * Nothing happens until both the share helper and a model exist.
     */
    private void performShare(boolean showDetailMenu) {
        if (actionHelper == null || answerModel == null) {
            return;
        }

        if (showDetailMenu) {
            // Modes 1 and 2, taken from the visible fragment or from answerModel.getDisplayType,
            // get showDetailAll. Other modes get showDetailMenu for web or type-one articles and
            // showDetailMenuWithCtrl otherwise. Without the detail menu, the item is shared
            // directly.
            switch (getMode()) {
                case 1:
                case 2:
                    actionHelper.category = category;
                    actionHelper.showDetailAll(answerModel, null, adId);
                    break;

                default:
                    if (answerModel.isWebArticle() || answerModel.isTypeOne()) {
                        actionHelper.showDetailMenu(answerModel, null, adId);
                    } else {
                        actionHelper.showDetailMenuWithCtrl(answerModel, null, adId);
                    }
                    break;
            }
        } else {
            actionHelper.category = category;
            actionHelper.share(answerModel, adId, true);
        }
    }

    /**
     * Switches to the deleted state: the delete view is shown, the title bar gets style 3 and is
     * forced visible, and the tool bar is hidden. The fragment is removed and detailFragment is
     * cleared, so delegation stops. The passed article, if any, gets the deleted hint as its
     * title, an empty abstract and zero comments, and then UpdateManager refreshes its group.
     */
    public final void onAnswerDeleted(Article article) {
        articleDeleted = true;
        deleteView.setVisibility(View.VISIBLE);
        titleBar.setTitleBarStyle(3);
        titleBar.applyNightMode();
        titleBar.clearAnimation();
        DimensUtils.setViewVisibility(titleBar, View.VISIBLE);
        setToolBarVisible(false);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame);
        if (fragment != null) {
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.remove(fragment);
            trans.commit();
        }
        detailFragment = null;
        if (article != null) {
            article.pinned = true;
            article.title = deletedHint;
            article.abstractText = "";
            article.commentCount = 0;
        }
        if (article != null) {
            UpdateManager.getInstance(this).refreshDetails(article.groupId);
        }
    }

    @Override
    public void onBackPressed() {
        // Before deletion, the back key goes to the fragment's handleBackPressed. After deletion,
        // or before any fragment exists, the page closes with the "page_close_key" label.
        if (detailFragment != null && !articleDeleted) {
            detailFragment.handleBackPressed();
        } else {
            closeWithEvent("page_close_key");
        }
    }

    /**
     * Logs the label first, then leaves the page. Single-id launches may restart the app's launch
     * activity or return to a recorded task. List launches return RESULT_OK with an empty Intent.
     */
    public final void closeWithEvent(String action) {
        logDetailEvent(action);
        if (viewSingleId) {
            boolean goMain = stayMode == 0;
            // Example: a single-id page that is its task's root, with stay_tt 1, finishes, resets
            // AppData caches and starts the launch activity with quick_launch true. With stay_tt 0
            // this branch is never taken.
            Intent intent = (isTaskRoot() && !goMain) ? AppUtils.getLaunchIntentForPackage(this, getPackageName()) : null;
            if (intent != null) {
                finish();
                if (app != null) {
                    AppData.resetCaches();
                }
                intent.putExtra("quick_launch", true);
                startActivity(intent);
            } else {
                boolean hasBack = false;
                if (goMain && previousTaskId > 0 && !AppHelpers.isEmpty(previousTaskIntent)) {
                    try {
                        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                        // Asks for at most two recent tasks with flag 2,
                        // RECENT_IGNORE_UNAVAILABLE. The entry at index 1 must have the recorded
                        // previousTaskId, or the page simply finishes.
                        List<ActivityManager.RecentTaskInfo> recentTaskList = am.getRecentTasks(2, 2);
                        ActivityManager.RecentTaskInfo info = null;
                        if (recentTaskList != null && recentTaskList.size() > 1) {
                            info = recentTaskList.get(1);
                        }
                        if (info != null && info.id == previousTaskId) {
                            // The stored intent is parsed from its URI form. Its selector and
                            // every URI-grant flag are cleared, and it is started only if it
                            // resolves to an exported activity. Any exception, including a parse
                            // error, leaves hasBack false, so the page just finishes.
                            Intent relaunchIntent = Intent.parseUri(previousTaskIntent, Intent.URI_INTENT_SCHEME);
                            relaunchIntent.setSelector(null);
                            relaunchIntent.setFlags(relaunchIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                            ActivityInfo target = relaunchIntent.resolveActivityInfo(getPackageManager(), 0);
                            if (target != null && target.exported) {
                                finish();
                                startActivity(relaunchIntent);
                                hasBack = true;
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                if (!hasBack) {
                    finish();
                }
            }
        } else {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    public final int getItemType() {
        // While no visible fragment exists, this returns 0 rather than a type from answerModel.
        // Compare getMode, which does fall back to the model.
        return detailFragment != null && detailFragment.isVisible() ? detailFragment.getItemType() : 0;
    }

    @Override
    public final int getSourceType() {
        return 0;
    }

    /**
     * The stay time is 0 whenever no fragment is visible.
     */
    @Override
    public final long getStayTime() {
        return detailFragment != null && detailFragment.isVisible() ? detailFragment.getStayTime() : 0;
    }

    @Override
    public final long getThreadId() {
        // The thread id is likewise 0 without a visible fragment.
        return detailFragment != null && detailFragment.isVisible() ? detailFragment.getThreadId() : 0;
    }

    @Override
    public final void setVideoFullscreen(IVideoFullscreen fullscreen) {
    }

    @Override
    public final boolean canShowArticle(Article article) {
        return false;
    }

    @Override
    public final boolean canShowArticleAt(Article article, int position) {
        return false;
    }

    @Override
    public final FeedItem getItem() {
        // Without a visible fragment, answerModel is returned, so reporting and share actions
        // still have an item once a model exists.
        return detailFragment != null && detailFragment.isVisible() ? detailFragment.getItem() : answerModel;
    }

    @Override
    public void handleMsg(Message msg) {
    }

    @Override
    public final int getMode() {
        // Example: with no visible fragment and a model whose display type is 2, this gives 2,
        // which performShare treats as a full-menu mode. With no model either, it gives 0.
        return detailFragment != null && detailFragment.isVisible() ? detailFragment.getMode() :
                answerModel == null ? 0 : answerModel.getDisplayType();
    }

    private void applyTransition(int themeId, int titleId) {
        // Shows the icon toast with the given string and drawable, unless the activity is already
        // finishing.
        if (!isFinishing()) {
            AppHelpers.showIconToast(this, titleId, themeId);
        }
    }

    @Override
    public final void onPosted(CommentItem item) {
        // Posted comments are passed only to a visible fragment; otherwise they are dropped.
        if (detailFragment != null && detailFragment.isVisible()) {
            detailFragment.onPosted(item);
        }
    }

    @Override
    public final long getAdId() {
        return detailFragment != null && detailFragment.isVisible() ? detailFragment.getAdId() : 0L;
    }

    @Override
    public final void onLocalDetailLoaded(Article itemInfo, FeedItem feedItem, ArticleDetailModel detailModel) {
        // Callback for detail that is already available. It records detailModel, then either shows
        // the fragment or asks the network for the detail. Late callbacks after finish() are
        // ignored.
        if (isFinishing()) return;

        String url = null;
        String infoUrl = null;
        if (detailModel != null) {
            detailData = detailModel;
            url = detailModel.sourceUrl;
            // A detail with isTop set is shown as deleted, and the method returns before the tip
            // check.
            if (detailModel.isTop) {
                onAnswerDeleted(itemInfo);
                return;
            }

            // For a type-1 article arriving without itemInfo, its articleUrl also counts as loaded
            // content.
            if (itemInfo == null && detailModel.article != null && detailModel.article.articleType == 1) {
                infoUrl = detailModel.article.articleUrl;
            }
            if (answerModel == null && detailModel.article != null) {
                answerModel = detailModel.article;
                groupFlags = answerModel.groupFlags2;
            }
        }

        // A network request is made only when neither sourceUrl nor infoUrl is set and the network
        // is up. Example: detailModel null, online: requestArticleDetail runs with feedItem's key.
        // The same case offline goes to showAnswerFragment, which shows the error view because
        // detailData has no sourceUrl.
        boolean needRequestNet = AppHelpers.isEmpty(infoUrl) && AppHelpers.isEmpty(url);
        if (!needRequestNet || !NetworkUtils.isNetworkAvailable(this)) {
            showAnswerFragment();
        } else {
            answerPresenter.requestArticleDetail(feedItem.getItemKey(), itemInfo, feedItem);
        }

        if (detailData != null && detailData.wendaUser != null && detailData.wendaUser.mUserId == accountManager.userId) { // 该问答为我提问回答
            // The tip is shown at most once, because showWriteAnswerTips sets first_write_answer
            // to false.
            PrefsStore.getInstance();
            if (PrefsStore.getBoolean2("first_write_answer")) {
                showWriteAnswerTips();
            }
        }
    }

    @Override
    public final void onHtmlLoaded(String itemKey, long groupId, ImageResult result) {
    }

    @Override
    public final void onInfoLoaded(Article articleInfo, ArticleInfo info) {
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        super.startActivityForResult(intent, requestCode);

        // Closes this page when the started intent is a wenda_detail schema handled by AdsAppActivity
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(intent != null) {
                    final Uri uri = intent.getData();
                    final ComponentName componentName = intent.getComponent();
                    if(uri != null && componentName != null) {
                        final String host = uri.getHost();
                        final String className = componentName.getClassName();
                        if(!TextUtils.isEmpty(host) && !TextUtils.isEmpty(className)) {
                            if(host.equals("wenda_detail") && className.equals(AdsAppActivity.class.getName())) {
                                finish();
                            }
                        }
                    }
                }
            }
        }, 1000);
    }

    private void showAnswerFragment() {
        // Guards against callbacks that arrive after the activity is finishing or destroyed.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // The fragment needs a non-empty sourceUrl. Without one, the error view is shown and the
        // tool bar keeps its current state.
        if (detailData == null || TextUtils.isEmpty(detailData.sourceUrl)) {
            errorView.showError(false);
            return;
        }

        errorView.setVisibility(View.GONE);
        setToolBarVisible(true);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame);
        // An existing DetailPageView in R.id.frame is reused. Otherwise the new fragment gets the
        // activity Intent's extras, with the resolved ids, adId and download extra written into
        // them first, so it sees the same values on either launch path.
        if (fragment == null || !(fragment instanceof DetailPageView)) {
            fragment = new AnswerDetailFragment();
            Intent intent = getIntent();
            if (intent != null) {
                intent.putExtra("ad_id", adId);
                intent.putExtra("bundle_download_app_extra", downloadAppExtra);
                intent.putExtra("group_id", groupId);
                intent.putExtra("item_id", itemId);
                fragment.setArguments(intent.getExtras());
            }
        }
        detailFragment = (DetailPageView) fragment;
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.frame, fragment);
        // commitAllowingStateLoss lets this run from a load callback after state has been saved
        // without throwing.
        trans.commitAllowingStateLoss();
    }

    @Override
    public final void onDetailByIdLoaded(String loadUrl, Article articleInfo, ArticleDetailModel detailModel) {
        // Callback for the by-id request. It fills detailData, and fills answerModel if it is
        // still null.
        if (isFinishing()) return;
        if (detailModel != null) {
            detailData = detailModel;
            if (answerModel == null && detailModel.article != null) {
                answerModel = detailModel.article;
                groupFlags = answerModel.groupFlags2;
            }
        }

        // The fragment is tried only with a model and a network. showAnswerFragment can still fall
        // back to the error view when sourceUrl is empty.
        boolean isValidAnswer = answerModel != null && NetworkUtils.isNetworkAvailable(this);
        if (isValidAnswer) {
            showAnswerFragment();
        } else {
            errorView.showError(false);
        }

        if (detailData != null && detailData.wendaUser != null && detailData.wendaUser.mUserId == accountManager.userId) { // 该问答为我提问回答
            PrefsStore.getInstance();
            if (PrefsStore.getBoolean2("first_write_answer")) {
                showWriteAnswerTips();
            }
        }
    }

    @Override
    public final void onCollectStateChanged(CommentLoadRequest resultRequest, boolean collected) {
    }

    @Override
    public final void onDetailLoaded(Article itemInfo, ArticleDetailModel detailmodel) {
    }

    /**
     * Sends go_detail in the old format, the new format, or both, as the AB settings choose.
     * extraData first gets has_zz_comment as 1 or 0, and mid from the first featured comment. A
     * put failure is only printed.
     */
    private void extractLogExtras(long adId, ItemKey itemKey, JSONObject extraData, String enterFrom) {
        if (extraData != null) {
            boolean hasZzComment = answerModel != null && answerModel.featuredComments != null && !answerModel.featuredComments.isEmpty();

            try {
                extraData.put("has_zz_comment", hasZzComment ? 1 : 0);
                if (hasZzComment) {
                    extraData.put("mid", answerModel.featuredComments.get(0).mediaId); //media id
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //applog 1.0
        if (AppData.getInstance().getAbSettings().isAppLogOld()) {
            if (!AppHelpers.isEmpty("go_detail")) {
                long adIdTemp = adId;
                // extraJson is the same object as extraData whenever extraData is non-null. So
                // item_id and aggr_type added here are already present for the new format, and
                // keys already in gd_ext_json are not overwritten.
                JSONObject extraJson = extraData;
                final long artId = itemKey.itemId;
                final int artType = itemKey.aggrType;
                if (extraJson == null) {
                    try {
                        extraJson = new JSONObject();
                    } catch (final Exception e) {
                    }
                }
                try {
                    if (!extraJson.has("item_id")) {
                        extraJson.put("item_id", artId);
                    }
                    if (!extraJson.has("aggr_type")) {
                        extraJson.put("aggr_type", artType);
                    }
                } catch (final Exception e) {

                }
                EventLogger.onEventExt(this, "go_detail", enterFrom, itemKey.groupId, adIdTemp, extraJson);
            }
        }

        //applog 2.0
        if (AppData.getInstance().getAbSettings().isAppLogNew()) {
            if (!AppHelpers.isEmpty("go_detail")) {
                String tmpEnterFrom = enterFrom;
                String category = this.category;
                final long artId = itemKey.itemId;
                final int artType = itemKey.aggrType;
                // Example with category "news": enter_from "click_news" becomes "click_category"
                // with category "news"; "click_headline" keeps category "news"; "click_video"
                // stays as it is and gives category "video". An empty enter_from leaves category
                // as the field value.
                if (!AppHelpers.isEmpty(tmpEnterFrom)) {
                    if (tmpEnterFrom.equals("click_" + this.category)) {
                        tmpEnterFrom = "click_category";
                        category = this.category;
                    } else {
                        category = tmpEnterFrom.equals("click_headline") ? this.category : tmpEnterFrom.replaceFirst("click_", "");
                    }
                }

                if (extraData == null) {
                    try {
                        extraData = new JSONObject();
                    } catch (final Exception e) {
                    }
                }
                try {
                    if (!extraData.has("item_id")) {
                        extraData.put("item_id", artId);
                    }
                    if (!extraData.has("aggr_type")) {
                        extraData.put("aggr_type", artType);
                    }
                } catch (final Exception e) {

                }

                final long adIdTemp = adId;
                EventParamsBuilder builder = new EventParamsBuilder()
                        .put("enter_from", tmpEnterFrom)
                        .put("category_name", category)
                        .put("ad_id", adIdTemp)
                        .putAll(extraData)
                        .put("group_id", itemKey.groupId);
                if (AppData.getInstance().getAbSettings().isApplogStaging()) {
                    builder.put("_staging_flag", 1);
                }
                // The search keys are added only when gd_ext_json carried a non-zero
                // search_result_id.
                if (searchResultId != 0) {
                    builder.put("search_result_id", searchResultId)
                            .put("source", searchSource)
                            .put("query", searchQuery);
                }
                AppHelpers.onEvent("go_detail", builder.json);
            }
        }
    }

    public final void setWriteCommentEnabled3(boolean enabled) {
        toolBar.setWriteCommentEnabled(enabled);
    }

    public final void setFavorSelected(boolean selected) {
        toolBar.setFavorIconSelected(selected);
    }

    public final void setToolBarProgress(int progress) {
        // Negative values are ignored. Any other value is passed to saveShareWay.
        if (progress >= 0 && toolBar != null) {
            toolBar.saveShareWay(progress);
        }
    }

    public final void setToolBarVisible(boolean visible) {
        toolBar.clearAnimation();
        DimensUtils.setViewVisibility(toolBar, visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows a wrap-content popup with a transparent background. It is anchored at the centre of
     * the title bar's popupAnchor and shifted 2 dp down; gravity 0 means x and y are screen
     * coordinates from getLocationOnScreen. Example: an anchor at (900, 60) sized 48 by 48 gives x
     * 924 and y 84 plus 2 dp.
     */
    private void showWriteAnswerTips() {
        DetailTitleBar bar = this.titleBar;
        Context context = bar.popupAnchor.getContext();
        View tipsView = LayoutInflater.from(context).inflate(com.ss.android.detail.R.layout.new_detail_title_bar_tips, null);
        final PopupWindow window = new PopupWindow(tipsView, -2, -2, false);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOutsideTouchable(false);
        View anchor = bar.popupAnchor;
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0] + anchor.getWidth() / 2;
        int y = location[1] + anchor.getHeight() / 2;
        window.showAtLocation(anchor, 0, x, (int) DimensUtils.dip2Px(context, 2.0F) + y);
        // The popup closes on a tap or when dismissPopupTask runs 10000 ms later. The window is
        // kept only weakly in popupWindowRef.
        bar.popupAnchor.postDelayed(bar.dismissPopupTask, 10000L);
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        bar.popupWindowRef = new WeakReference<>(window);
        PrefsStore.getInstance();
        // The flag is written with a synchronous commit, so a second load callback in the same
        // session does not show the tip again.
        SharedPreferences.Editor editor = PrefsStore.getPrefs(null).edit();
        editor.putBoolean("first_write_answer", false);
        editor.commit();
    }

    public final void logDetailEvent(String label) {
        // Every detail event uses the "detail" tag, with the label as given.
        EventLogger.onEvent(this, "detail", label);
    }

    @Override
    public final void onBackClicked() {
        // Title-bar back: before deletion it goes to the fragment's handleBack; otherwise the page
        // closes with the "page_close_button" label.
        if (detailFragment != null && !articleDeleted) {
            detailFragment.handleBack();
        } else {
            closeWithEvent("page_close_button");
        }
    }

    @Override
    public final void onCloseWebpageClicked() {
        if (detailFragment != null && detailFragment.isVisible()) {
            detailFragment.closeWebpage();
        }
    }

    @Override
    public void onAddressEditClicked(View view) {
        // Available only in debug builds, or when AppData enables address editing.
        if (!Logger.debug() && (app == null || !app.isAddressEditEnabled())) {
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.address_bar_dialog);
        View layout = LayoutInflater.from(this).inflate(R.layout.addr_edit_dialog, null);
        View addressLayout = layout.findViewById(R.id.address_layout);
        final EditText addressEdit = layout.findViewById(R.id.address_edit);
        ImageView stopView = layout.findViewById(R.id.address_stop_btn);
        TextView cancelView = layout.findViewById(R.id.addr_bar_cancel);

        String url;
        // URL preference order: displayUrl, then url, then articleUrl. A missing model or a null
        // result gives an empty string.
        if (answerModel == null) {
            url = "";
        } else if (!TextUtils.isEmpty(answerModel.displayUrl)) {
            url = answerModel.displayUrl;
        } else if (!TextUtils.isEmpty(answerModel.url)) {
            url = answerModel.url;
        } else {
            url = answerModel.articleUrl;
        }
        if (url == null) {
            url = "";
        }
        url = String.valueOf(url);

        addressEdit.setText(url);
        addressEdit.selectAll();
        // selectAll is followed by setSelection at the end, so the cursor ends after the URL with
        // no selection.
        addressEdit.setSelection(url.length());

        AppData.isGuardPassed();

        layout.setBackgroundResource(AppHelpers.themedRes(R.drawable.detail_bg_titlebar));
        DimensUtils.setViewBackground(addressLayout, AppHelpers.themedRes(R.drawable.detail_titlebar_edit_bg));
        addressEdit.setTextColor(getResources().getColor(AppHelpers.themedRes(R.color.detail_title_bar_url)));
        stopView.setImageResource(AppHelpers.themedRes(R.drawable.titlebar_refresh_detail_cancel));

        cancelView.setCompoundDrawablesWithIntrinsicBounds(AppHelpers.themedRes(R.drawable.btn_back), 0, 0, 0);

        addressEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (NewAnswerDetailActivity.this.isViewValid() && (6 == actionId || actionId == 0)) {
                    String inputUrl = addressEdit.getText().toString();
                    if (!TextUtils.isEmpty(inputUrl)) {
                        if (ErrorCodeResolver.isValidUrl(inputUrl)) {
                            AppHelpers.openInBrowser(NewAnswerDetailActivity.this, inputUrl);
                        } else {
                            inputUrl = "http://" + inputUrl;
                            AppHelpers.openInBrowser(NewAnswerDetailActivity.this, inputUrl);
                        }

                    }
                    dialog.dismiss();
                }
                return true;
            }
        });
        stopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addressEdit.setText("");
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NewAnswerDetailActivity.this.isViewValid()) {
                    dialog.dismiss();
                }
            }
        });

        dialog.getWindow().setGravity(Gravity.TOP);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The keyboard opens with the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public final void onMoreClicked() {
        // click_more is logged before the choice. A visible fragment shows its own menu; otherwise
        // the detail share menu opens through performShare(true).
        logClickEvent("click_more", "detail_top_bar");
        if (detailFragment != null && detailFragment.isVisible()) {
            detailFragment.showMoreMenu();
        } else if (shareHelper != null) {
            performShare(true);
        }
    }

    @Override
    public final void onShareClicked() {
        // Shares through the way saved under recent_share_way. performAction ignores negative
        // values.
        actionHelper.position = "detail_bottom_bar_out";
        PrefsStore.getInstance();
        performAction(PrefsStore.getInt2("recent_share_way"));
    }

    @Override
    public final void onInfoBackClicked() {
        if (detailFragment != null && detailFragment.isVisible()) {
            detailFragment.handleInfoBack();
        }
    }

    @Override
    public final void onWriteCommentClicked() {
        // Without a visible fragment a network-unavailable toast appears, since comments need the
        // fragment.
        if (detailFragment != null && detailFragment.isVisible()) {
            detailFragment.openCommentInput();
        } else {
            AppHelpers.showToast(this, R.string.network_unavailable);
        }
    }

    @Override
    public final void onViewCommentClicked() {
        if (detailFragment != null && detailFragment.isVisible()) {
            detailFragment.openComments();
        } else {
            AppHelpers.showToast(this, R.string.network_unavailable);
        }
    }

    @Override
    public final void onFavorClicked() {
        // A visible fragment handles favouriting itself. Otherwise the state is toggled here on
        // answerModel, and the event name is chosen from the state before the toggle.
        if (detailFragment != null && detailFragment.isVisible()) {
            detailFragment.onFavorClick();
            return;
        }
        if (answerModel != null) {
            String actionName = answerModel.userRepin ? "unfavorite_button" : "favorite_button";
            ItemKey logItem = answerModel;
            if (logItem != null && logItem.groupId > 0) {
                JSONObject json = new JSONObject();
                try {
                    json.put("item_id", logItem.itemId);
                    json.put("aggr_type", logItem.aggrType);
                } catch (JSONException e) {
                }
                EventLogger.onEventExt(this, "detail", actionName, logItem.groupId, 0L, json);
            }

            Article favorArticle = answerModel;
            if (favorArticle != null) {
                long adId = this.adId;
                favorArticle.userRepin = !favorArticle.userRepin;
                AppData.isGuardPassed();
                int action = 0;
                // Favouriting shows the themed done icon, adds one to repinCount and uses action
                // 4. Unfavouriting uses the plain icon and action 5.
                if (favorArticle.userRepin) {
                    int drawableId = AppHelpers.themedRes(R.drawable.doneicon_popup_textpage);
                    int titleId = R.string.toast_favor;
                    applyTransition(drawableId, titleId);

                    favorArticle.repinCount++;
                    action = 4;
                    TimeFormatter.isFavored = true;
                } else {
                    int updateNum = R.drawable.doneicon_popup_textpage;
                    int titleId = R.string.toast_unfavor;
                    applyTransition(updateNum, titleId);

                    favorArticle.repinCount--;
                    // Example: repinCount 0 when unfavouriting becomes -1 and is clamped back to
                    // 0.
                    if (favorArticle.repinCount < 0) {
                        favorArticle.repinCount = 0;
                    }
                    action = 5;
                    TimeFormatter.isFavored = false;
                }

                app.loadTimestamp = System.currentTimeMillis();
                List<PlatformItem> platformItems = accountManager.getLoginPlatforms();
                if (favorArticle.userRepin) {
                    // Favourites are sent with the logged-in platforms only when shareWhenFavor is
                    // set and that list is non-empty. Unfavourites always use sendActionAt.
                    if (app.shareWhenFavor && !platformItems.isEmpty()) {
                        favorHandler.sendActionWithPlatforms(action, favorArticle, adId, platformItems);
                    } else {
                        favorHandler.sendActionAt(action, favorArticle, adId);
                    }
                } else {
                    favorHandler.sendActionAt(action, favorArticle, adId);
                }
            }
        }
        // After a first favour while logged out, a login prompt is offered once.
        if (app.isWxInstalled() && answerModel != null && answerModel.userRepin && !accountManager.isLogin && app.unloginFavorFirst) {
            // Requires isWxInstalled(), a favourited model, no login and the unloginFavorFirst
            // flag. The flag is cleared even when the view is invalid and the dialog is not shown.
            AlertDialogBuilder builder = DialogFactory.createDialogBuilder(this);
            builder.setMessage(R.string.permision_login_favor_content);
            builder.setPositiveButton(R.string.permision_login_favor_btn, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (NewAnswerDetailActivity.this.isViewValid()) {
                        dialog.dismiss();
                    }
                    // The login flow starts from the positive button even when the view is no
                    // longer valid; only the dismiss is skipped.
                    NewAnswerDetailActivity.this.app.prepareLogin();
                    AccountManager2.startAccountV2(NewAnswerDetailActivity.this, null);
                    EventLogger.onEvent(NewAnswerDetailActivity.this, "auth", "login_detail_favor_done");
                }

            });
            builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (NewAnswerDetailActivity.this.isViewValid()) {
                        dialog.dismiss();
                    }
                    EventLogger.onEvent(NewAnswerDetailActivity.this, "auth", "login_detail_favor_cancel");
                }
            });
            EventLogger.onEvent(this, "auth", "login_detail_favor");
            builder.setCancelable(true);
            if (isViewValid()) {
                builder.show();
            }
            app.unloginFavorFirst = false;
        }
    }

    @Override
    public final void onWechatShareClicked() {
        // The top-bar share buttons do nothing until a model exists. They pass fixed ways 2, 1 and
        // 3, with position "detail_top_bar_out".
        if (shareHelper == null || answerModel == null) {
            return;
        }
        actionHelper.position = "detail_top_bar_out";
        performAction(2);
    }

    @Override
    public final void onWxTimelineShareClicked() {
        if (shareHelper == null || answerModel == null) {
            return;
        }
        actionHelper.position = "detail_top_bar_out";
        performAction(1);
    }

    @Override
    public final void onQqShareClicked() {
        if (shareHelper == null || answerModel == null) {
            return;
        }
        actionHelper.position = "detail_top_bar_out";
        performAction(3);
    }

    private void performAction(int shareWay) {
        // A negative way is ignored. Otherwise actionHelper shares answerModel through the given
        // way.
        if (shareWay >= 0 && actionHelper != null) {
            actionHelper.shareTo(shareWay, answerModel);
        }
    }

    @Override
    public final void onRepostClicked() {
        // Logs detail_share_button, then lets a visible fragment share. Otherwise the isQQTopShare
        // AB switch picks the full menu or a direct share.
        logClickEvent("detail_share_button", "detail_bottom_bar");
        if (detailFragment != null && detailFragment.isVisible()) {
            detailFragment.sharePage();
        } else if (shareHelper != null) {
            if (app.getAbSettings().isQQTopShare()) {
                performShare(true);
            } else {
                performShare(false);
            }
        }
    }

    /**
     * Logs a click with enter_from derived from the "source" key in gd_ext_json; a missing key
     * reads as "". Example with category "news": source "headline" gives "click_headline", "news"
     * gives "click_category", "hot" gives "click_hot", and no source gives "click_".
     */
    private void logClickEvent(String label, String position) {
        if (!AppHelpers.isEmpty(label)) {
            long groupId = 0;
            if (answerModel != null) {
                groupId = answerModel.groupId;
            }
            JSONObject json = buildLogExtras();
            String source = json.optString("source");
            String enterFrom = "";
            if (source.equals("headline")) {
                enterFrom = "click_headline";
            } else if (source.equals(category)) {
                enterFrom = "click_category";
            } else {
                enterFrom = "click_" + source;
            }

            try {
                json.put("group_id", groupId);
                json.put("position", position);
                // With org.json, putting a null value removes the key, so share_platform never
                // appears in this event.
                json.put("share_platform", null);
                json.put("enter_from", enterFrom);
                json.put("category_name", category);
                if (answerModel != null) {
                    json.put("user_id", answerModel.getPublisherId());
                }
                if (AppData.getInstance().getAbSettings().isApplogStaging()) {
                    json.put("_staging_flag", 1);
                }
            } catch (JSONException e) {
            }
            AppHelpers.onEvent(label, json);
        }
    }

    @Override
    public final String getUrl() {
        // This activity always reports the constant "answer_detail" as its DetailUrlProvider URL.
        return "answer_detail";
    }
}
