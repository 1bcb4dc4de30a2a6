/*
 * Listens to the ArticleDetailPresenter it creates, turning each load result into an update of the
 * shared ArticleDetailParams plus a call to a callback the caller supplied. loadArticle and
 * loadArticleInfo store their callback before starting a request, so a later call replaces the
 * earlier callback. loadCallback, pageCallback and imageLoadCallback are public fields that
 * callers set directly. A local detail result may start a network reload instead of answering,
 * fetched article info is merged into host.article and cached by group id, and onHtmlLoaded
 * decides which URL the detail web view loads.
 */
package com.ss.android.article.base.feature.detail2.loader;

import android.content.Context;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.feature.app.cache.ArticleCache;
import com.ss.android.article.base.feature.detail.model.ArticleDetailModel;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail.presenter.ArticleDetailPresenter;
import com.ss.android.article.base.feature.detail.presenter.CommentLoadRequest;
import com.ss.android.article.base.feature.detail2.article.header.DetailViews;
import com.ss.android.article.base.feature.detail2.article.view.ArticleDetailView;
import com.ss.android.article.base.feature.detail2.article.webclient.DetailWebClient;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.WebViewLoader;
import com.ss.android.detail.R;
import com.ss.android.model.FeedItem;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.newmedia.net.ImageResult;
import com.ss.android.newmedia.util.InfoLRUCache;

public class ArticleDetailLoader implements ArticleDetailPresenter.DetailLoadListener {

    /**
     * Two-value callback used for every result this loader hands back.
     */
    public interface ResultCallback<T1, T2> {

        void onResult(T1 t1, T2 t2);
    }

    /**
     * Wraps the DetailWebClient whose views, params and pending state onHtmlLoaded reads and
     * resets.
     */
    public static final class ArticleHolder {

        public DetailWebClient controller;

        public ArticleHolder(DetailWebClient controller) {
            this.controller = controller;
        }

    }

    static {
        ArticleDetailLoader.class.getSimpleName();
    }

    private Context context;
    private ArticleDetailParams host;
    public ArticleDetailPresenter loadPresenter;
    private InfoLRUCache<Long, ArticleInfo> articleCache;

    /**
     * Set by loadArticle; answers local and by-id detail results.
     */
    private ResultCallback<Article, ArticleDetailModel> pendingCallback;
    /**
     * Receives the results reported through onDetailLoaded.
     */
    public ResultCallback<Article, ArticleDetailModel> loadCallback;
    public ResultCallback<CommentLoadRequest, Boolean> pageCallback;
    private ResultCallback<Article, ArticleInfo> articleInfoCallback;
    /**
     * While this is null, onHtmlLoaded does nothing.
     */
    public ArticleHolder imageLoadCallback;

    public ArticleDetailLoader(Context context, ArticleDetailParams host) {
        this.context = context;
        this.host = host;
        loadPresenter = new ArticleDetailPresenter(host.category, "", host.adId, this, 0);

        articleCache = new InfoLRUCache<>(8, 8);
    }

    /**
     * str is passed to the presenter as the key, and loadById picks loadDetailById over
     * loadDetail. Each call replaces pendingCallback, so only the latest caller is answered.
     */
    public final void loadArticle(String str, Article article, FeedItem item, boolean loadById,
                                  ResultCallback<Article, ArticleDetailModel> callback) {
        pendingCallback = callback;
        if (loadById) {
            loadPresenter.loadDetailById(str, article, item);
        } else {
            loadPresenter.loadDetail(str, article, item);
        }
    }

    public final void loadArticleInfo(String cookie, Article article, String logPassback,
                                      ResultCallback<Article, ArticleInfo> callback) {
        this.articleInfoCallback = callback;
        this.loadPresenter.loadInfo(cookie, article, logPassback);
    }

    /**
     * Returns what onInfoLoaded stored under this group id.
     */
    public final ArticleInfo getCachedArticleInfo(long id) {
        return articleCache.get(id);
    }

    @Override
    public final void onLocalDetailLoaded(Article article, FeedItem item, ArticleDetailModel detailModel) {
        String sourceUrl = null;
        String forwardUrl = null;

        if (detailModel != null) {
            host.detailInfo = detailModel;
            // the detail's content (isTop is deleted under the other fetcher's name, ArticleDetailFetcher)
            sourceUrl = detailModel.sourceUrl;
            // Deleted entries return immediately, without a network reload and without copying the
            // article into host.
            if (detailModel.deleted) {
                if (this.pendingCallback != null) {
                    this.pendingCallback.onResult(article, detailModel);
                }
                return;
            }

            // A forward URL is taken only when no article was passed in and the model's article
            // has articleType 1.
            if (article == null && detailModel.article != null && detailModel.article.articleType == 1) {
                forwardUrl = detailModel.article.articleUrl;
            }
            // host keeps the first article it receives; later results never overwrite it.
            if (host.article == null && detailModel.article != null) {
                host.article = detailModel.article;
                host.groupFlags = detailModel.article.groupFlags2;
                host.articleType = detailModel.article.articleType;
            }
        }

        boolean noUrl = AppHelpers.isEmpty(sourceUrl) && AppHelpers.isEmpty(forwardUrl);

        // There are three outcomes. An unflagged article with neither URL is reloaded from the
        // network when online. A flagged article whose model is missing or has no gallery is
        // reloaded when online, or answered with what exists when offline. Everything else is
        // answered at once. A null detailModel leaves both URLs empty, so an unflagged article
        // with network is reloaded. The reload paths call item.getItemKey(), so item must not be
        // null there, and they do not call pendingCallback.
        if (!host.isTypeZeroFlagged() && noUrl && NetworkUtils.isNetworkAvailable(context)) {
            loadPresenter.loadDetail(item.getItemKey(), article, item);
        } else if (host.isTypeZeroFlagged() && (detailModel == null || ! detailModel.hasGallery())) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                loadPresenter.loadDetail(item.getItemKey(), article, item);
            } else if (this.pendingCallback != null) {
                this.pendingCallback.onResult(host.article, detailModel);
            }
        } else{
            if (this.pendingCallback != null) {
                this.pendingCallback.onResult(host.article, detailModel);
            }
        }

    }

    /**
     * Unlike the local path, this always answers, even with a null model, and it passes the
     * article argument rather than host.article.
     */
    @Override
    public final void onDetailByIdLoaded(String s, Article article, ArticleDetailModel detailModel) {
        if (detailModel != null) {
            host.detailInfo = detailModel;
            if (host.article == null && detailModel.article != null) {
                host.article = detailModel.article;
                host.groupFlags = detailModel.article.groupFlags2;
                host.articleType = detailModel.article.articleType;
            }
        }
        if (this.pendingCallback != null) {
            this.pendingCallback.onResult(article, detailModel);
        }
    }

    @Override
    public final void onDetailLoaded(Article article, ArticleDetailModel detailModel) {
        if (this.loadCallback != null) {
            this.loadCallback.onResult(article, detailModel);
        }
    }

    @Override
    public final void onCollectStateChanged(CommentLoadRequest request, boolean collected) {
        if (this.pageCallback != null) {
            this.pageCallback.onResult(request, collected);
        }
    }

    @Override
    public final void onInfoLoaded(Article article, ArticleInfo articleInfo) {
        // Results for any article other than the one host holds, compared by identity, are
        // dropped.
        if (article == null || article != host.article) {
            return;
        }

        // A failed info load shows a toast only when Logger reports debug, and it never calls
        // articleInfoCallback.
        if (articleInfo == null) {
            long groupId = article.groupId;
            if (Logger.isDebug()) {
                DimensUtils.showToast(context, R.drawable.close_popup_textpage, "load info failed: " + groupId);
            }
            return;
        }

        if (Logger.isDebug()) {
            new StringBuilder("onArticleInfoLoaded ").append(articleInfo.groupId);
        }

        // The info is cached before the checks below rewrite its fields.
        articleCache.put(articleInfo.groupId, articleInfo);

        // Each field is copied into the article when it carries news; otherwise it is blanked in
        // articleInfo (-1, null or false), so the callback sees only the changes. For example, a
        // diggCount of 10 over a stored 7 sets the article to 10, while equal counts turn
        // articleInfo.diggCount into -1.
        boolean dataChanged = false;
        if ((articleInfo.diggCount >= 0) && (article.diggCount != articleInfo.diggCount)) {
            article.diggCount = articleInfo.diggCount;
            dataChanged = true;
        } else {
            articleInfo.diggCount = -1;
        }
        if ((articleInfo.buryCount >= 0) && (article.buryCount != articleInfo.buryCount)) {
            article.buryCount = articleInfo.buryCount;
            dataChanged = true;
        } else {
            articleInfo.buryCount = -1;
        }
        // Watch counts only grow: a server value of 100 against a local 120 is discarded.
        if ((articleInfo.videoWatchCount >= 0) && (article.videoWatchCount < articleInfo.videoWatchCount)) {
            article.videoWatchCount = articleInfo.videoWatchCount;
            dataChanged = true;
        } else {
            articleInfo.videoWatchCount = -1;
        }
        // A server vote is taken only if the user has not voted locally. A digg wins over a bury,
        // and a digg clears the bury flag in articleInfo.
        if (articleInfo.userDigg) {
            if (!article.userDigg && !article.userBury) {
                article.userDigg = true;
                dataChanged = true;
            } else {
                articleInfo.userDigg = false;
            }
            articleInfo.userBury = false;
        } else if (articleInfo.userBury) {
            if (!article.userDigg && !article.userBury) {
                article.userBury = true;
                dataChanged = true;
            } else {
                articleInfo.userBury = false;
            }
        }

        if (!AppHelpers.isEmpty(articleInfo.shareUrl) && !articleInfo.shareUrl.equals(article.shareUrl)) {
            article.shareUrl = articleInfo.shareUrl;
            dataChanged = true;
        } else {
            articleInfo.shareUrl = null;
        }
        if (!AppHelpers.isEmpty(articleInfo.displayUrl) && !articleInfo.displayUrl.equals(article.displayUrl)) {
            article.displayUrl = articleInfo.displayUrl;
            dataChanged = true;
        } else {
            articleInfo.displayUrl = null;
        }
        if (!AppHelpers.isEmpty(articleInfo.displayTitle) && !articleInfo.displayTitle.equals(article.displayTitle)) {
            article.displayTitle = articleInfo.displayTitle;
            dataChanged = true;
        } else {
            articleInfo.displayTitle = null;
        }
        // Pinning zeroes the comment count without marking a change, and a pinned result is never
        // saved to the stats cache. Comments can be banned here but never unbanned.
        if (articleInfo.pinned) {
            article.pinned = true;
            article.commentCount = 0;
        }
        if (articleInfo.banComment && !article.banComment){
            article.banComment = true;
            dataChanged = true;
        }
        if (dataChanged && !articleInfo.pinned) {
            ArticleCache.getInstance(context).saveArticleStats(articleInfo);
        }

        if (this.articleInfoCallback != null) {
            this.articleInfoCallback.onResult(article, articleInfo);
        }
    }

    /**
     * Acts only when every piece is present: the callback, a non-empty requested URL s, a result,
     * the web client's views, an attached view, and an article whose group id matches.
     */
    @Override
    public final void onHtmlLoaded(String s, long groupId, ImageResult imageResult) {
        String pageUrl = null;
        if (this.imageLoadCallback != null) {
            ArticleHolder holder = this.imageLoadCallback;
            if (!AppHelpers.isEmpty(s) && imageResult != null) {
                DetailViews views = holder.controller.articleHolder;
                if (views != null) {
                    Article article = holder.controller.detailParams.article;
                    if (article != null && article.groupId == groupId
                            && holder.controller.hasMvpView()) {
                        holder.controller.originInfo = imageResult;
                        // Use the returned URL only when it differs from the requested one
                        // and the request was made for the article's own URL.
                        String redirectUrl;
                        if (imageResult.statusCode == 200 && imageResult.url != null
                                && !UrlUtils.isSameUrl(s, imageResult.url) && UrlUtils.isSameUrl(s, article.articleUrl)) {
                            redirectUrl = imageResult.url;
                        } else {
                            redirectUrl = null;
                        }
                        // Only pendingState 2 chooses a URL; both branches reset the state to 0,
                        // so a repeated result for the same page loads no page.
                        if (holder.controller.pendingState == 2) {
                            boolean isHtmlArticle;
                            // Non-web articles leave pageUrl null, so nothing is loaded. For a web
                            // article requested at its own URL that answers 200 with a different
                            // URL, the returned URL replaces articleUrl.
                            if (article.isWebArticle()) {
                                pageUrl = article.articleUrl;
                                isHtmlArticle = article.isWebArticleFlagged();
                                if (redirectUrl != null) {
                                    pageUrl = redirectUrl;
                                }
                            } else {
                                isHtmlArticle = false;
                            }
                            if (!AppHelpers.isEmpty(pageUrl)) {
                                // With a positive ad id, the URL is not loaded into the web view
                                // here, but buildPageUrl is still called.
                                if (holder.controller.detailParams.adId <= 0L) {
                                    WebViewLoader.loadUrl(views.webView, pageUrl);
                                }
                                if (holder.controller.hasMvpView()) {
                                    holder.controller.getMvpView()
                                            .buildPageUrl(views, pageUrl, isHtmlArticle);
                                }
                            }
                            holder.controller.pendingState = 0;
                        } else {
                            holder.controller.pendingState = 0;
                        }
                    }
                }
            }
        }
    }

}
