/*
 * Handles favoriting and the share panel for an article detail page, working from the
 * ArticleDetailParams it shares with ArticleDetailPresenter. onCreate needs an attached DetailView
 * and builds the ActionController, NotifyViewController and ArticleShareHelper, wiring
 * ShareCallback and StayTimeListener into the helper. attachView subscribes to EventBus and
 * account changes, and onDestroy unsubscribes. A favor click may first require login under a
 * per-scene strategy; favorState records which rule applied, and the login-dialog close event or a
 * successful account refresh then completes or drops the pending toggle. toggleFavor either lets
 * the visible page handle the favor or flips userRepin itself, adjusts the count, shows a toast
 * and sends the action.
 */
package com.ss.android.article.base.feature.detail2.presenter.interactor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.utility.compat.EditorCompat;
import com.bytedance.frameworks.base.mvp.AbsMvpInteractor;
import com.bytedance.frameworks.base.mvp.MvpView;
import com.bytedance.frameworks.base.service.ServiceProvider;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.bus.event.LoginDialogCloseEvent;
import com.ss.android.account.listener.AccountListener;
import com.ss.android.account.model.PlatformItem;
import com.ss.android.account.sso.QqShareHelper;
import com.ss.android.account.v2.AccountLoginService;
import com.ss.android.action.ActionController;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.account.LoginDialogStrategyConfig;
import com.ss.android.article.base.app.account.DialogActionStrategy;
import com.ss.android.article.base.feature.detail.presenter.NotifyViewController;
import com.ss.android.article.base.feature.detail2.DetailPageView;
import com.ss.android.article.base.feature.detail2.FeatureConfig;
import com.ss.android.article.base.feature.detail2.article.NewArticleDetailFragment;
import com.ss.android.article.base.feature.detail2.loader.ArticleDetailParams;
import com.ss.android.article.base.feature.detail2.view.DetailView;
import com.ss.android.article.base.feature.detail2.view.NewDetailActivity;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.share.ArticleShareHelper;
import com.ss.android.article.base.feature.subscribe.event.FavorRefreshEvent;
import com.ss.android.article.base.utils.TimeFormatter;
import com.ss.android.detail.R;
import com.ss.android.messagebus.EventBus;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.model.ItemType;
import com.ss.android.newmedia.jsbridge.ShareHelper;

import java.util.Iterator;
import java.util.List;

/**
 * 收藏
 */
public final class FavorPresenter extends AbsMvpInteractor implements AccountListener {

    /**
     * Same instance that ArticleDetailPresenter fills in its onCreate, so values read here reflect
     * the launch bundle.
     */
    public ArticleDetailParams params;

    /**
     * Reloaded before every login decision and after login, so strategy changes are picked up
     * without rebuilding this object.
     */
    private LoginDialogStrategyConfig loginStrategy;

    /**
     * Null until onCreate runs; ArticleDetailPresenter writes category, position and extras into
     * it and calls share methods on it.
     */
    public ArticleShareHelper contentLoader;

    /**
     * Package-visible because ShareCallback calls onSettingsReset on it.
     */
    AppData app;

    private ActionController actionManager;

    /**
     * Not assigned in this class; ShareCallback skips share types 1 to 4 while it is null.
     */
    public DetailActivityRef activityRef;

    /**
     * Values for favorState: -1 means no favor is waiting for login, while 1 (forced) and 2 (by
     * count) record which rule opened the login screen, for onCloseEvent and onAccountRefresh to
     * act on.
     */
    private final int REQURE_NONE = -1;
    private final int REQURE_FORCING = 1;
    private final int REQURE_EVERY_TIME = 2;
    // 未登录收藏时弹出登录的方式，登录后据此继续收藏
    private int favorState = REQURE_NONE;


    /**
     * Package-visible so ShareCallback can report the article; it is given messageHandler, so its
     * messages come back through handleMessage.
     */
    NotifyViewController actionHelper;

    private AccountManager2 accountManager;

    /**
     * Only view-independent state is set here; everything that needs the DetailView's activity
     * waits for onCreate.
     */
    public FavorPresenter(final Context instance, final ArticleDetailParams params) {
        super(instance);
        new QqShareHelper.ShareCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(int errCode, String msg) {
                String str = getContext().getString(R.string.toast_qq_share_error);
                if (!AppHelpers.isEmpty(msg)) {
                    str += ": " + msg;
                }
                AppHelpers.showIconToast(getContext(), str, getContext().getResources().getDrawable(R.drawable.close_popup_textpage));
            }
        };
        app = AppData.getInstance3();
        accountManager = AccountManager2.getInstance();
        this.params = params;
        loginStrategy = new LoginDialogStrategyConfig(instance);
    }

    @Override public void onCreate(Bundle savedbundle, Bundle recreateSavedBundle) {
        super.onCreate(savedbundle, recreateSavedBundle);

        // Casts the MVP view to DetailView, so onCreate requires a DetailView to be attached.
        final ShareCallback shareCallback = new ShareCallback(this);
        actionManager = new ActionController(getContext());

        new ShareHelper(getContext(), ((DetailView)getMvpView()).getTitleBarHost(), app);

        actionHelper = new NotifyViewController(((DetailView)getMvpView()).getActivity2(), ItemType.ARTICLE, messageHandler,
                actionManager, "detail");
        actionHelper.initViews();
        this.contentLoader = new ArticleShareHelper(((DetailView)getMvpView()).getActivity2(), actionManager, actionHelper, 200);

        contentLoader.shareMode = 1;
        contentLoader.platformChecker = null;
        contentLoader.itemCallback = new StayTimeListener(this);
        contentLoader.shareListener = shareCallback;
        // Extras are captured from params at this point; setExtra merges more into them later.
        contentLoader.extraJson = params.toJsonExtras();
        contentLoader.category = params.category;

        // 根据进入详情页的列表类型确定来源
        String source = params.enterSource;
        // Derived only when params gives no enter source. For list type 1, __all__ maps to
        // headline and any other non-empty category is used as is, so category sports gives
        // sports; an empty category leaves source unchanged. Types 3, 4, 2, 8, 9 and 10 map to
        // fixed names, and any other type gives an empty string.
        if (AppHelpers.isEmpty(source)) {
            if (params.listType == 1) {
                if ("__all__".equals(params.category)) {
                    source = "headline";
                } else if (!AppHelpers.isEmpty(params.category)) {
                    source = params.category;
                }
            } else if (params.listType == 3) {
                source = "search";
            } else if (params.listType == 4) {
                source = "pgc_list";
            } else if (params.listType == 2) {
                source = "favorite";
            } else if (params.listType == 8) {
                source = "read_history";
            } else if (params.listType == 9) {
                source = "push_history";
            } else if (params.listType == 10) {
                source = "refresh_history";
            } else {
                source = "";
            }
        }
        contentLoader.source = source;
    }


    /**
     * 与Activity绑定接口
     */
    public static final class DetailActivityRef {
        private NewDetailActivity activity;

        public DetailActivityRef(NewDetailActivity activity) {
            this.activity = activity;
        }

        /**
         * Forwards the share item type to the bound activity, which must have been non-null when
         * this ref was built.
         */
        public void performAction(int type) {
            activity.onShareItemClick(type);
        }
    }

    /**
     * 绑定View
     */
    @Override public void attachView(MvpView view) {
        // Each attach registers with EventBus and the account manager once; onDestroy removes
        // both, so attach and destroy must stay paired.
        super.attachView((DetailView)view);
        EventBus.register(this);
        accountManager.addAccountListener(this);
    }

    /**
     * 操作收藏
     */
    public void handleFavorClick() {
        // Resetting first drops any favor still waiting from an earlier login prompt, so only this
        // click can be completed after login.
        favorState = REQURE_NONE;
        if (params.article == null) {
            return;
        }
        if (!hasMvpView()) {
            return;
        }
        DetailPageView detailPageView = ((DetailView)getMvpView()).getDetailData();
        // A visible page that is not a NewArticleDetailFragment and implements FeatureConfig is
        // notified before the favor.
        if (detailPageView != null && detailPageView.isVisible() && !(detailPageView instanceof NewArticleDetailFragment)) {
            if (detailPageView instanceof FeatureConfig) {
                FeatureConfig processor = (FeatureConfig)detailPageView;
                processor.onBeforeFavor();
            }
        }

        //step2: 判断是否在未登陆状态下需要登录之后才能收藏

        boolean needLogin = false;
        // Login is considered only when the article is not already favored and the user is logged
        // out; unfavoring never asks for login.
        if (params.article != null && !params.article.userRepin && !accountManager.isLogin) {
            // 按登录弹窗策略计算是否需要先登录
            LoginDialogStrategyConfig strategyConfig = loginStrategy;
            int requres = 0;
            if (!TextUtils.isEmpty("detail")) {
                strategyConfig.load();
                AccountLoginService loginService = ServiceProvider.getService(AccountLoginService.class);
                if (loginService != null && loginService.getConfig() != null) {
                    if ("detail".equals("detail")) {
                        int detailStrategy = strategyConfig.appData.detailLoginStrategy;
                        int favorStrategy = strategyConfig.appData.detailLoginStrategy;
                        int repinStrategy = strategyConfig.appData.detailLoginStrategy;
                    }
                    // The detail scene's strategy decides the rule; a missing strategy counts as
                    // type 0, which never requires login.
                    DialogActionStrategy strategy = strategyConfig.strategies.get("detail");
                    int type;
                    if (strategy != null) {
                        type = strategy.actionType;
                    } else {
                        type = 0;
                    }
                    // Type 1 requires login on every favor attempt while logged out.
                    if (type == 1) {
                        requres = REQURE_FORCING;
                    } else if (type == 2) {
                        // Type 2 counts attempts in the preference sp_favor_detail and saves the
                        // count before checking it. Login is required only when the new count
                        // equals one of actionTicks; with ticks {1, 5}, the first and fifth
                        // attempts prompt and the others favor directly.
                        SharedPreferences preferences = AppData.getAppPreferences(strategyConfig.appContext);
                        int count = preferences.getInt("sp_favor_" + "detail", 0) + 1;
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("sp_favor_" + "detail", count);
                        EditorCompat.apply(editor);
                        DialogActionStrategy current = strategyConfig.strategies.get("detail");
                        if (current != null && current.actionTicks != null && current.actionTicks.length > 0) {
                            for (int index = 0; index < current.actionTicks.length; index++) {
                                if (count == current.actionTicks[index]) {
                                    requres = REQURE_EVERY_TIME;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // When login is required, the toggle is postponed. The account screen opens only if
            // the context is an Activity, favorState records the rule, and the favor animation and
            // bottom bar are cleared.
            if(requres == REQURE_FORCING || requres == REQURE_EVERY_TIME) {
                needLogin = true;
                if (hasMvpView()) {
                    Bundle args = AppHelpers.loginExtras("title_favor", ((DetailView)getMvpView()).getFavorKey());
                    if (getContext() instanceof Activity) {
                        AccountManager2.startAccountV2((Activity) getContext(), args);
                    }
                    favorState = requres;
                    if (hasMvpView()) {
                        ((DetailView)getMvpView()).clearFavorAnimation();
                        ((DetailView)getMvpView()).setBottomBarVisible(false);
                    }
                    // In the count-based case with app.isWxInstalled() true, unloginFavorFirst is
                    // cleared so that toggleFavor does not open a second first-favor login prompt.
                    if (requres == REQURE_EVERY_TIME && app.isWxInstalled()) {
                        app.unloginFavorFirst = false;
                    }
                }
            }
        }
        // With no login required, the favor is toggled immediately.
        if(needLogin == false) {
            toggleFavor();
        }
    }

    private void toggleFavor() {
        // Clearing favorState here ensures a pending favor is completed at most once, whether the
        // close event or the account refresh arrives first.
        favorState = REQURE_NONE;
        if (hasMvpView()) {
            DetailPageView view = ((DetailView)getMvpView()).getDetailData();
            // A visible page other than NewArticleDetailFragment handles the favor through
            // onFavorClick; otherwise the article is updated here. A null article ends the call
            // without change.
            if (view != null && view.isVisible() && !(view instanceof NewArticleDetailFragment)) {
                view.onFavorClick();
            } else {
                Article article = params.article;
                if (article == null) {
                    return;
                }
                long adid = params.adId;
                int action;
                // userRepin is flipped before everything below, which reads the new value; in view
                // mode 0, the bottom bar is shown only when the article is now favored.
                article.userRepin = !article.userRepin;
                if (((DetailView)getMvpView()).getMode() == 0) {
                    ((DetailView)getMvpView()).setBottomBarVisible(article.userRepin);
                }

                AppData.isGuardPassed();

                // Favoring raises repinCount and sends action 4. Unfavoring lowers it, clamped at
                // zero (for example, 0 would become -1 and is reset to 0), and sends action 5.
                // TimeFormatter.isFavored mirrors the new state.
                if (article.userRepin) {
                    AppHelpers.showIconToast(getContext(), R.string.toast_favor, AppHelpers.themedRes(
                            R.drawable.doneicon_popup_textpage));
                    article.repinCount++;
                    action = 4;
                    TimeFormatter.isFavored = true;
                } else  {
                    AppHelpers.showIconToast(getContext(), R.string.toast_unfavor,
                            AppHelpers.themedRes(R.drawable.doneicon_popup_textpage));
                    article.repinCount--;
                    if (article.repinCount < 0) {
                        article.repinCount = 0;
                    }
                    action = 5;
                    TimeFormatter.isFavored = false;
                }
                app.loadTimestamp = System.currentTimeMillis();
                List<PlatformItem> optionPlatforms = accountManager.getLoginPlatforms();
                // A new favor is sent along with the user's login platforms only when
                // shareWhenFavor is on and at least one platform exists; all other cases use
                // sendActionAt.
                if (article.userRepin) {
                    boolean shareWhenFavor = app.shareWhenFavor;
                    if (shareWhenFavor && !optionPlatforms.isEmpty()) {
                        // 客户端选择平台分享
                        actionManager.sendActionWithPlatforms(action, article, adid, optionPlatforms);
                    } else {
                        actionManager.sendActionAt(action, article, adid);
                    }
                } else {
                    actionManager.sendActionAt(action, article, adid);
                }

                // The first favor made while logged out, with app.isWxInstalled() true, opens the
                // login screen once; clearing unloginFavorFirst stops later favors from prompting.
                if (app.isWxInstalled() && params.article.userRepin && !accountManager.isLogin && app.unloginFavorFirst) {
                    if (hasMvpView()) {
                        Bundle args = AppHelpers.loginExtras("title_favor", "detail_first_favor");
                        AccountManager2.startAccountV2(((DetailView)getMvpView()).getActivity2(), args);
                    }
                    app.unloginFavorFirst = false;
                }
            }
        }
    }

    /**
     * Undoes both registrations made in attachView.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
        accountManager.removeAccountListener(this);
    }

    @Subscriber
    public void onCloseEvent(LoginDialogCloseEvent event) {
        // When the login dialog closes with a favor pending, the count-based case favors anyway,
        // while the forced case drops the favor, hides the bottom bar and clears the pending
        // state.
        if (favorState >= 0 && params.article != null) {
            if (favorState == REQURE_EVERY_TIME) {
                toggleFavor();
            } else if (favorState == REQURE_FORCING) {
                if (hasMvpView()) {
                    ((DetailView) getMvpView()).setBottomBarVisible(false);
                }
                favorState = REQURE_NONE;
            }
        }
    }

    /**
     * AccountListener
     */
    @Override public void onAccountRefresh(boolean success, int platformId) {
        // After a successful login, every scene's sp_favor_ counter listed in the strategies is
        // reset to 0, so count-based prompts start again from the beginning.
        if (success && accountManager.isLogin) {
            if (loginStrategy != null) {
                // 登录后清空各场景的收藏计数
                LoginDialogStrategyConfig strategyConfig = loginStrategy;
                strategyConfig.load();
                SharedPreferences.Editor editor = AppData.getAppPreferences(strategyConfig.appContext).edit();
                if (strategyConfig.strategies != null) {
                    Iterator iterator = strategyConfig.strategies.keySet().iterator();
                    while (iterator.hasNext()) {
                        editor.putInt("sp_favor_" + (String) iterator.next(), 0);
                    }
                }
                EditorCompat.apply(editor);
            }
            // A pending favor of either kind is completed after login, and a FavorRefreshEvent is
            // posted.
            if (favorState >= 0 && params.article != null) {
                if (favorState == REQURE_EVERY_TIME || favorState == REQURE_FORCING) {
                    toggleFavor();
                    EventBus.post(new FavorRefreshEvent());
                }
            }
        }
    }

    /**
     * Messages from NotifyViewController are passed back to it only while a view is attached.
     */
    private final WeakHandler messageHandler = new WeakHandler(new WeakHandler.MessageCallback() {
        @Override
        public void handleMsg(Message msg) {
            if (hasMvpView()) {
                if (actionHelper != null) {
                    actionHelper.handleMessage(msg);
                }
            }
        }
    });
}
