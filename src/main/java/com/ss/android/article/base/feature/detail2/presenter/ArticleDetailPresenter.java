/*
 * Drives an article detail screen around a single ArticleDetailParams, which it passes by
 * reference to a DetailInfoPresenter and a FavorPresenter and registers both as interactors.
 * onCreate fills the params from the launch bundle and, only on success, builds the
 * ArticleDetailLoader that the lifecycle callbacks pause and resume. loadArticle chooses between
 * showing the page, showing an error view or starting a fetch, and loadCallback turns the fetch
 * result into loading visibility. The other public methods rewrite the article URL, copy ids into
 * an Intent, report the enter event, and forward share, refer and extra settings to the favor
 * interactor's ArticleShareHelper, which FavorPresenter assigns in its own onCreate.
 */
package com.ss.android.article.base.feature.detail2.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.frameworks.base.mvp.AbsPresenter;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.detail.model.ArticleDetailModel;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail2.article.DomainWhitelist;
import com.ss.android.article.base.feature.detail2.loader.ArticleDetailLoader;
import com.ss.android.article.base.feature.detail2.loader.ArticleDetailParams;
import com.ss.android.article.base.feature.detail2.presenter.interactor.DetailInfoPresenter;
import com.ss.android.article.base.feature.detail2.presenter.interactor.FavorPresenter;
import com.ss.android.article.base.feature.detail2.view.DetailActivityView;
import com.ss.android.article.base.feature.detail2.view.DetailView;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.utils.EnterParamsBuilder;
import com.ss.android.common.util.NetworkUtils;

import org.json.JSONObject;

import java.util.Set;

/**
 * 文章详情Presenter，控制器，负责处理主要逻辑
 */
public final class ArticleDetailPresenter extends AbsPresenter<DetailActivityView> {

    /**
     * Application-wide AppData; isGalleryFlat2 reads the gallery A/B setting from it.
     */
    public AppData appInstance;

    /**
     * Shared by reference with both interactors, so whatever loadFromBundle writes here during
     * onCreate is what they read.
     */
    public ArticleDetailParams params;

    /**
     * Stays null if onCreate could not load params; the lifecycle callbacks check for null, and
     * loadArticle's fetch branch needs it set, so call that only after a successful onCreate.
     */
    public ArticleDetailLoader dataLoader;

    public DetailInfoPresenter infoPresenter;

    public FavorPresenter favorPresenter;

    /**
     * params is created before the interactors so both get the same instance, and addInteractor
     * attaches them to this presenter's lifecycle.
     */
    public ArticleDetailPresenter(Context context) {
        super(context);
        this.appInstance = AppData.getInstance3();
        this.params = new ArticleDetailParams();
        this.infoPresenter = new DetailInfoPresenter(getContext(), params);
        this.favorPresenter = new FavorPresenter(getContext(), params);
        addInteractor(infoPresenter);
        addInteractor(favorPresenter);
    }

    /**
     * Activity onCreate 初始化参数
     */
    @Override
    public void onCreate(Bundle savedbundle, Bundle recreateSavedBundle) {
        // If the bundle does not yield valid params, the base onCreate is skipped, no loader is
        // built, and the view is told to show loading and then finish.
        if (params.loadFromBundle(savedbundle)) {
            super.onCreate(savedbundle, recreateSavedBundle);
            dataLoader = new ArticleDetailLoader(getContext(), params);
        } else {
            if (hasMvpView()) {
                getMvpView().showLoading();
                getMvpView().finish();
            }

        }
    }

    /**
     * onStart and onResume both resume any pending loads, so whichever callback runs first
     * restarts them.
     */
    @Override public void onStart() {
        super.onStart();
        if (dataLoader != null) {
            dataLoader.loadPresenter.resumeAll();
        }
    }

    @Override public void onResume() {
        super.onResume();
        if (dataLoader != null) {
            dataLoader.loadPresenter.resumeAll();
        }
    }

    /**
     * Pausing mirrors the resume calls so loads are held while the screen is not in the
     * foreground.
     */
    @Override public void onPause() {
        super.onPause();
        if (dataLoader != null) {
            dataLoader.loadPresenter.pauseAll();
        }
    }

    /**
     * 把schema中的参数合并进文章url，并按图集设置调整url
     */
    public void resolveArticleUrl() {
        // Does nothing when no article is set; otherwise the article's URL may be changed in place
        // by both steps below.
        final Article article = params.article;
        if (article != null) {
            String finalUrl = article.articleUrl;

            // 将schema中参数赋值到article页的h5中
            if (params.schemaUri != null && !TextUtils.isEmpty(finalUrl)) {
                Uri uri = Uri.parse(finalUrl);
                if (DomainWhitelist.getDomains().contains(uri.getHost())) {
                    Uri.Builder urlBuilder = uri.buildUpon();
                    Set<String> names = params.schemaUri.getQueryParameterNames();
                    for (String key : names) {
                        urlBuilder.appendQueryParameter(key,
                                params.schemaUri.getQueryParameter(key));
                    }
                    finalUrl = urlBuilder.build().toString();
                }
            }
            // Written back even when unchanged, so the second step below always starts from the
            // resolved URL.
            article.articleUrl = finalUrl;

            // 图集平铺时在url后加上不支持图集的标记
            if ((params.groupFlags & 0x20000) > 0 && params.articleType == 1) {
                String articleUrl = article.articleUrl;
                if(!TextUtils.isEmpty(articleUrl) && isGalleryFlat2()){
                    Uri parse = Uri.parse(articleUrl);
                    Uri.Builder builder = parse.buildUpon();
                    builder.encodedFragment("support_gallery=false");
                    articleUrl = builder.toString();
                }
                article.articleUrl = articleUrl;
            }
        }
    }


    /**
     * 把文章参数放入intent
     */
    public void putExtrasToIntent(Intent intent) {
        // A null intent is ignored; the keys written here are the names the receiver must read.
        if (intent != null) {
            intent.putExtra("ad_id", params.adId);
            intent.putExtra("bundle_download_app_extra", params.downloadAppExtra);
            intent.putExtra("bundle_forbid_jump", params.forbidJump);
            intent.putExtra("group_id", params.groupId);
            intent.putExtra("item_id", params.itemId);
        }
    }

    /**
     * 设置是否为视频
     */
    public void setFavorite(boolean isVideo) {
        // This is a no-op until contentLoader has been built in FavorPresenter.onCreate, an
        // article is loaded and a view is attached.
        FavorPresenter presenter = favorPresenter;
        if (presenter.contentLoader != null &&
                presenter.params.article != null && presenter.getMvpView() != null) {
            presenter.contentLoader.isVideo = isVideo;
            ArticleInfo articleInfo = ((DetailView)presenter.getMvpView()).getArticleInfo();
            if (isVideo) {
                // When isVideo is true, view modes 1 and 2 set the category and call
                // showDetailAll. Any other mode calls showDetailMenuWithCtrl, unless the article
                // is a web article or isTypeOne, in which case it calls showDetailMenu.
                switch (((DetailView)presenter.getMvpView()).getMode()) {
                    case 1:
                    case 2:
                        presenter.contentLoader.category = presenter.params.category;
                        presenter.contentLoader.showDetailAll(presenter.params.article, articleInfo, presenter.params.adId);
                        break;
                    default:
                        if (!presenter.params.article.isWebArticle() && !presenter.params.article.isTypeOne()) {
                            presenter.contentLoader.showDetailMenuWithCtrl(presenter.params.article, articleInfo, presenter.params.adId);
                            break;
                        }
                        presenter.contentLoader.showDetailMenu(presenter.params.article, articleInfo, presenter.params.adId);
                        break;
                }
            } else {
                // When isVideo is false, the category and current ArticleInfo are copied onto the
                // share helper before share is called with true.
                presenter.contentLoader.category = presenter.params.category;
                presenter.contentLoader.articleInfo = articleInfo;
                presenter.contentLoader.share(presenter.params.article, presenter.params.adId, true);
            }
        }
    }

    /**
     * 设置refer
     */
    public void setRefer(String refer) {
        // An empty refer leaves the previous position in place; contentLoader must already exist
        // because it is dereferenced directly.
        if (!AppHelpers.isEmpty(refer)) {
            favorPresenter.contentLoader.position = refer;
        }
    }

    /**
     * A null extra is ignored; a non-null one is merged into the share helper's extras, which
     * requires contentLoader to exist.
     */
    public void setExtra(JSONObject extra) {
        if (extra != null) {
            favorPresenter.contentLoader.mergeExtra(extra);
        }
    }

    public void updateItem(int action, Article article) {
        if (favorPresenter.contentLoader != null) {
            favorPresenter.contentLoader.shareTo(action, article);
        }
    }

    /**
     * 上报进入详情页事件
     */
    public void reportEnterEvent(String detailSource, String position) {
        // When detailSource fails AppHelpers.isEmpty, no event is reported.
        if (!AppHelpers.isEmpty(detailSource)) {
            EnterParamsBuilder builder = new EnterParamsBuilder();
            // enterFrom and categoryName are derived from the detail source. Suppose the category
            // is news_tech and enterFrom is click_news_tech: enter_from becomes click_category and
            // category_name stays news_tech. click_headline passes through with category_name set
            // to params.category. click_search gives category_name search. A null enterFrom leaves
            // both values as read.
            String enterFrom = infoPresenter.params.resolveDetailSource();
            String categoryName = infoPresenter.params.category;
            if (enterFrom != null) {
                if (enterFrom.equals("click_" + infoPresenter.params.category)) {
                    enterFrom = "click_category";
                    categoryName = infoPresenter.params.category;
                } else if (!enterFrom.equals("click_headline")) {
                    categoryName = enterFrom.replaceFirst("click_", "");
                }
            }
            // user_id falls back to 0 when no article is loaded.
            long userId = infoPresenter.params.article != null ? infoPresenter.params.article.getPublisherId() : 0L;
            builder.put("enter_from", enterFrom).put("category_name", categoryName).put("user_id", userId)
                    .put("position", position).put("share_platform", null)
                    .put("group_id", infoPresenter.params.groupId).put("item_id", infoPresenter.params.itemId)
                    .put("log_pb", infoPresenter.params.logPb);
            // The staging flag is added only when the A/B settings mark applog staging.
            if (AppData.getInstance3().getAbSettings().isApplogStaging()) {
                builder.put("_staging_flag", 1);
            }
            // detailSource is used as the event name, with the built params as its payload.
            AppHelpers.onEvent(detailSource, builder.params);
        }
    }

    /**
     * 加载文章详情
     */
    public void loadArticle() {
        // If an article is present and interceptable, only setLoadingVisible(true) is called and
        // no fetch starts.
        if (params.article != null && params.isInterceptable()) {
            if (hasMvpView()) {
                getMvpView().setLoadingVisible(true);
            }
            return;
        }
        // If the article is ready, not interceptable and has a URL, nothing is fetched. Without a
        // network the error view is shown; otherwise setLoadingVisible(true) is called.
        if (params.isArticleReady() && !params.isInterceptable() && !AppHelpers.isEmpty(params.article.articleUrl)) {
            if(!NetworkUtils.isNetworkAvailable(getContext())) {
                // Check network to decide whether switch to error page
                if (hasMvpView()) {
                    getMvpView().showErrorView();
                }
            }else {
                if (hasMvpView()) {
                    getMvpView().setLoadingVisible(true);
                }
            }
            return;
        } else {
            // Every other case shows the loading view and fetches through dataLoader with
            // loadCallback.
            if (hasMvpView()) {
                getMvpView().showLoadingView();
            }
            // For a single item, a fresh Article is built from groupId, itemId and aggrType, with
            // null as the second argument. Otherwise params.article supplies both the key and the
            // objects, so it must be non-null here.
            if(params.singleItem){
                String key = Article.buildItemKey(params.groupId, params.itemId);
                Article article = new Article(params.groupId, params.itemId, params.aggrType);
                dataLoader.loadArticle(key, null, article, true, loadCallback);
            }else {
                dataLoader.loadArticle(params.article.getItemKey(), params.article, params.article, true, loadCallback);
            }
        }
    }

    /**
     * 文章详情加载结果回调
     */
    public ArticleDetailLoader.ResultCallback<Article, ArticleDetailModel> loadCallback = new ArticleDetailLoader.ResultCallback() {
        // A non-null model that is not marked deleted gives setLoadingVisible(true); a null or
        // deleted model gives false.
        @Override public void onResult(final Object article, final Object model) {
            if (((ArticleDetailModel)model != null) && !((ArticleDetailModel)model).deleted) {
                if (hasMvpView()) {
                    getMvpView().setLoadingVisible(true);
                }
            } else {
                if (hasMvpView()) {
                    getMvpView().setLoadingVisible(false);
                }
            }
        }
    };

    /**
     * Reads the setting on every call, so a changed A/B value takes effect the next time the URL
     * is resolved.
     */
    public boolean isGalleryFlat2() {
        return appInstance.getAbSettings().isGalleryFlat();
    }

}
