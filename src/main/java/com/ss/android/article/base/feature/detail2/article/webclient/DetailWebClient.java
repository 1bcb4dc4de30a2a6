/*
 * Presents an article detail WebView to its MVP view: it receives the WebView callbacks, builds
 * and wires the JS bridge, and dispatches in-page command URLs to image galleries, video playback,
 * search, author pages, dialogs and the bridge. onViewCreated must run before the bridge, view
 * controller and web interactor exist, so getWebAppHost returns null until then. When a page
 * finishes it marks content loaded, saves load times for matching web articles, then embeds cached
 * article info (div HTML and script) or asks the loader for fresh info, and finally pushes
 * redirect-origin values into the page. The public originInfo field is never assigned here; it is
 * read by page-finish matching, by interceptRequest and by the injected window globals, while
 * app's large-image click counter is shared with LargeImageDialogListener.
 */
package com.ss.android.article.base.feature.detail2.article.webclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.Logger;
import com.bytedance.frameworks.base.mvp.MvpPresenter;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.config.SafeDomainChecker;
import com.ss.android.article.base.feature.app.cache.ArticleCache;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail.view.DefaultDetailViewController;
import com.ss.android.article.base.feature.detail.view.DetailViewController;
import com.ss.android.article.base.feature.detail.view.WebInteractor;
import com.ss.android.article.base.feature.detail2.DetailWebViewCallbacks;
import com.ss.android.article.base.feature.detail2.article.header.DetailViews;
import com.ss.android.article.base.feature.detail2.article.view.ArticleDetailView;
import com.ss.android.article.base.feature.detail2.jsbridge.ArticleJsBridge;
import com.ss.android.article.base.feature.detail2.loader.ArticleDetailLoader;
import com.ss.android.article.base.feature.detail2.loader.ArticleDetailParams;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.pgc.PgcActivity;
import com.ss.android.article.base.feature.video.MediaHelper;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.dialog.alert.AlertDialogBuilder;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.WebViewLoader;
import com.ss.android.detail.R;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.model.FeedItem;
import com.ss.android.newmedia.intercept.UrlInterceptor;
import com.ss.android.newmedia.net.ImageResult;
import com.ss.android.newmedia.jsbridge.JsBridge.ImageListListener;
import com.ss.android.newmedia.jsbridge.JsBridge.ParamProvider;
import com.ss.android.newmedia.util.AdUrlHandler;
import com.ss.android.newmedia.webview.WebViewHelper;
import com.ss.android.newmedia.widget.SchemeRouteActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The impl of DetailWebViewCallbacks.
 */
public class DetailWebClient
        extends MvpPresenter<ArticleDetailView>
        implements DetailWebViewCallbacks, ParamProvider, ImageListListener {

    static {
        DetailWebClient.class.getName();
    }

    /**
     * App-wide state: it supplies the actlog URL, the settings, the URL intercept check, the type
     * ids used by openOriginUrl and the large-image click counter that LargeImageDialogListener
     * also writes.
     */
    AppData app;
    public ArticleJsBridge jsBridge;
    /**
     * Receives the web load timestamps saved when a matching web article's page finishes loading.
     */
    private ArticleCache statsManager;
    /**
     * Passed to the bridge as its image loader and told when the page sends a domReady command, so
     * it serves both roles.
     */
    private ArticleJsBridge.WebEventListener domReadyListener;
    public DetailViewController viewController;
    public DetailViews articleHolder;
    public WebInteractor webInteractor;

    public ArticleDetailParams detailParams;
    /**
     * Result for the page's redirect origin; when set, its url is matched in onPageFinished, its
     * originUrl is matched in interceptRequest and pushed to the page as a window global.
     */
    public ImageResult originInfo;
    /**
     * Supplies cached article info by group id and loads it anew when the cache is stale or empty.
     */
    public ArticleDetailLoader detailCallback;
    public int pendingState = 0;

    /**
     * Only stores its collaborators; the bridge, view controller and web interactor are built
     * later in onViewCreated, so those fields stay null until that call.
     */
    public DetailWebClient(Context c,
            ArticleDetailParams detailParams,
            DetailViews holder,
            ArticleDetailLoader detailCallback,
            ArticleJsBridge.WebEventListener webEventListener) {
        super(c);
        this.detailParams = detailParams;
        this.app = AppData.getInstance();
        this.statsManager = ArticleCache.getInstance(c);
        this.domReadyListener = webEventListener;
        this.articleHolder = holder;
        this.detailCallback = detailCallback;
    }

    @Override
    public final void onViewCreated(Bundle savedState, Bundle bundle) {
        super.onViewCreated(savedState, bundle);
        viewController = new DefaultDetailViewController(this);
        // A fragment host is preferred; without one the context itself must be an Activity, and
        // any other context fails fast with a RuntimeException before the bridge is built.
        if (getMvpView().getFragment() != null) {
            webInteractor = new WebInteractor(getMvpView().getFragment(), this);
        } else {
            if (!(getContext() instanceof Activity)) {
                throw new RuntimeException("DetailWebInteractor's context must be Activity for now.");
            }

            webInteractor = new WebInteractor((Activity) getContext(), this);
        }
        // The bridge is bound to the holder's WebView and calls back into this presenter for image
        // lists and ad parameters, so articleHolder must already be set when this runs.
        jsBridge = new ArticleJsBridge(app, getContext());
        jsBridge.setWebView(articleHolder.webView);
        jsBridge.imageListener = this;
        jsBridge.paramProvider = this;
        jsBridge.setImageLoader(domReadyListener);
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        // Callbacks can arrive after the view has detached, so each forwarding method checks
        // hasMvpView first and otherwise does nothing.
        if (hasMvpView()) {
            getMvpView().onWebProgress(view, newProgress);
        }
    }

    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (hasMvpView()) {
            getMvpView().onShowCustomView(view, callback);
        }
    }

    @Override
    public final void onHideCustomView() {
        if (hasMvpView()) {
            getMvpView().onHideCustomView();
        }
    }

    @Override
    public final ArticleJsBridge getWebAppHost() {
        return jsBridge;
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        if (Logger.isDebug()) {
            new StringBuilder("onPageStarted ").append(title).append(" ").append(view.getOriginalUrl());
        }
        // contentLoaded is cleared as each new title arrives and set again in onPageFinished once
        // a local asset page or an http page completes.
        if (articleHolder != null) {
            articleHolder.contentLoaded = false;
        }
        if (articleHolder == null) {
            return;
        }

        final Article article = detailParams.article;
        if (article == null) {
            return;
        }

        // The flag handed to the stats is the negation of isClientTransformed.
        boolean isTransformed = !articleHolder.isClientTransformed();
        // When the title starts with the local asset prefix it is passed as the page URL itself;
        // otherwise the article's URL is reported instead.
        if (title.startsWith("file:///android_asset/article/")) {
            articleHolder.stats.onPageStarted(view, title, isTransformed, title);
        } else {
            articleHolder.stats.onPageStarted(view, title, isTransformed,
                    detailParams.article.articleUrl);
        }

        if (hasMvpView()) {
            getMvpView().bindWebView(view);
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // A null URL, about:blank or a detached view ends the callback before any state changes.
        if (!hasMvpView() || url == null || url.equals("about:blank")) {
            return;
        }

        if (articleHolder == null) {
            return;
        }

        final Article article = detailParams.article;
        if (article == null) {
            return;
        }

        // httpUrl marks a page that should get article info embedded; transformUrl also allows
        // inserting the div HTML, which only the local asset template gets, so an asset page sets
        // both.
        boolean httpUrl = false;
        boolean transformUrl = false;
        if (url.startsWith("file:///android_asset/article/")) {
            articleHolder.contentLoaded = true;
            httpUrl = true;
            transformUrl = true;
        } else if (ErrorCodeResolver.isHttpUrl(url)) {
            articleHolder.contentLoaded = true;

            // Only web articles save load times, and only when the finished URL, the WebView's
            // original URL or the redirect origin's url matches the article URL; other http pages
            // get contentLoaded but no info.
            if (article.isWebArticle()) {
                String currentPageUrl = view.getOriginalUrl();
                if (AdUrlHandler.matchesUrl(article.articleUrl, url)
                        || AdUrlHandler.matchesUrl(article.articleUrl, currentPageUrl)
                        || (originInfo != null &&
                            AdUrlHandler.matchesUrl(originInfo.url, url))) {
                    long now = System.currentTimeMillis();
                    article.downloadedBytes = now;
                    article.maxTimestamp = now;
                    // The same timestamp is saved twice for the item, once with the flag true and
                    // once with it false.
                    statsManager
                            .saveWebLoadTime(article.groupId, article.itemId, now, true);
                    statsManager
                            .saveWebLoadTime(article.groupId, article.itemId, now, false);
                    httpUrl = true;
                }
            }
        }

        // Ad pages (adId > 0) also load a URL built from the app's actlog URL and the ad id; the
        // load is skipped when the built string is empty.
        if (detailParams.adId > 0 && view != null && app != null) {
            String jsCid = WebViewHelper.buildUrl(app.jsActlogUrl, detailParams.adId);
            if (!AppHelpers.isEmpty(jsCid)) {
                WebViewLoader.loadUrl(view, jsCid);
            }
        }

        app.onDetailPageFinished();
        detailParams.article.isWebArticle();
        WebViewHelper.prepareWebView(view);

        articleHolder.stats.onPageFinished(view, url);

        // Asset pages and matched http pages both get the article's extra info, from the cache
        // when fresh, otherwise from the loader.
        if (transformUrl || httpUrl) {
            final ArticleInfo info = detailCallback.getCachedArticleInfo(article.groupId);
            long now = System.currentTimeMillis();
            // cached info younger than ten minutes is embedded directly, otherwise it is loaded again
            if (info != null && now - info.fetchTime < 600000L) {
                // Example: info fetched 540000 ms ago is under 600000, so it is embedded now; info
                // fetched 700000 ms ago falls through to a reload, and only when the network is
                // available.
                String divHtml = info.divHtml;
                boolean hasdiv = false;
                // The div HTML goes only into the local asset page, through its insertDiv
                // function; the script text runs on both kinds of page.
                if (transformUrl) {
                    if (!AppHelpers.isEmpty(divHtml)) {
                        hasdiv = true;
                        divHtml = "javascript:insertDiv(" + divHtml + ")";
                        WebViewLoader.loadUrl(articleHolder.webView, divHtml);
                    }
                }
                boolean hasJs = false;
                try {
                    if (!AppHelpers.isEmpty(info.scriptText)) {
                        hasJs = true;
                        String js = "javascript:" + info.scriptText;
                        WebViewLoader.loadUrl(articleHolder.webView, js);
                    }
                } catch (Exception ex) {
                    new StringBuilder("load info script exception: ").append(ex);
                }

                if (Logger.isDebug()) {
                    new StringBuilder("embedContextInfo ").append(detailParams.groupId).append(" ")
                            .append(hasdiv).append(" ").append(hasJs);
                }
            } else if (NetworkUtils.isNetworkAvailable(getContext())) {
                // The loaded article and info reach the view through onInfoLoaded, and only while
                // it is still attached.
                final ArticleDetailLoader.ResultCallback resultCallback = new ArticleDetailLoader.ResultCallback() {
                    @Override
                    public final void onResult(Object articleResult, Object infoResult) {
                        Article articleDetail = (Article) articleResult;
                        ArticleInfo info = (ArticleInfo) infoResult;
                        if (hasMvpView()) {
                            getMvpView().onInfoLoaded(articleDetail, info);
                        }
                    }
                };
                // The source string is "apn" for pages opened from a notification, otherwise the
                // params' detailSource.
                detailCallback.loadArticleInfo(article.getItemKey(), article,
                        detailParams.fromNotification ? "apn" : detailParams.detailSource,
                        resultCallback);
            }
        }

        // The view is told about every finished URL that passed the early checks, whether or not
        // info was embedded.
        if (hasMvpView()) {
            getMvpView().loadUrl(url);
        }

        // Redirect origin data is exposed to page scripts as three window globals unless the
        // settings disable the 302 check; only the origin URL is a string, so only it goes through
        // toJsString, while the ids are written as plain numbers.
        if (originInfo != null && !TextUtils.isEmpty(originInfo.url) &&
                !app.getAppSettings().disableDetail302Check()) {
            WebViewLoader.loadUrl(articleHolder.webView, "javascript:window._toutiao_param_originUrl=" + toJsString(this.originInfo.originUrl));
            WebViewLoader.loadUrl(articleHolder.webView,  "javascript:window._toutiao_param_groupid=" + detailParams.groupId);
            WebViewLoader.loadUrl(articleHolder.webView,  "javascript:window._toutiao_param_itemid=" + detailParams.itemId);
        }
    }

    private static String toJsString(String value) {
        return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
    }

    /**
     * Sorts a navigation by scheme: in-app command URLs are dispatched by host and always consumed
     * (true); http(s) links clear the transform tags, refresh the view and return false; any other
     * scheme except about is opened outside the WebView and returns true; about URLs clear the
     * transform tag and return false. An empty URL, a detached view or a URL with no parsed scheme
     * also returns true.
     */
    @SuppressWarnings("checkstyle:CyclomaticComplexity")
    @Override
    public final boolean shouldOverrideUrl(WebView webView, String url) {
        boolean ret;
        if (!AppHelpers.isEmpty(url) && hasMvpView()) {
            if (Logger.isDebug()) {
                new StringBuilder("check url: ").append(System.currentTimeMillis()).append(" ").append(url);
            }

            Uri uri = null;
            String scheme = null;
            try {
                uri = Uri.parse(url);
                scheme = uri.getScheme();
            } catch (Exception e) {
            }

            if (uri != null && scheme != null) {
                if (scheme.equals("bytedance")) {
                    try {
                        uri = Uri.parse(url);
                    } catch (Exception e) {
                        uri = null;
                    }
                    if (uri != null) {
                        String host = uri.getHost();
                        Article article = detailParams.article;
                        // domReady only notifies the listener given to the constructor; nothing
                        // else happens for it.
                        if ("domReady".equals(host)) {
                            if (domReadyListener != null) {
                                domReadyListener.onWebViewAttached(webView);
                            }

                        } else if ("large_image".equals(host)) {
                            String imageUrl = uri.getQueryParameter("url");
                            String indexStr = uri.getQueryParameter("index");
                            // A missing or non-numeric index falls back to 0, the first image.
                            int index = 0;
                            try {
                                index = Integer.parseInt(indexStr);
                            } catch (NumberFormatException ignored) {
                            }
                            if (!AppHelpers.isEmpty(imageUrl)) {
                                List<ImageInfo> imageList = new ArrayList<>();
                                // The article's own image list wins; the clicked URL alone is
                                // shown only when that list is empty and the URL is http(s), so a
                                // non-http URL with no list opens nothing.
                                if (detailParams.detailInfo != null && detailParams.detailInfo.imageList != null) {
                                    imageList.addAll(detailParams.detailInfo.imageList);
                                }
                                if (imageList.isEmpty() && ErrorCodeResolver.isHttpUrl(imageUrl)) {
                                    ImageInfo imageInfo = new ImageInfo(imageUrl, null);
                                    imageList.add(imageInfo);
                                }

                                if (!imageList.isEmpty()) {
                                    EventLogger.onEvent(getContext(), "image", "enter_detail");
                                    if (hasMvpView()) {
                                        getMvpView().showImageGallery(imageList, index);
                                    }
                                }
                            }
                        } else if ("show_image".equals(host)) {
                            // show_image needs no handling here
                        } else if ("video".equals(host)) {
                            String url2 = uri.getQueryParameter("play_url");
                            String json = uri.getQueryParameter("json");
                            String refUrl = webView.getUrl();
                            // Ids come from the article when present, otherwise from the detail
                            // params.
                            long groupId0 = article != null ? article.groupId : detailParams.groupId;
                            long itemId0 = article != null ? article.itemId : detailParams.itemId;
                            int aggrType = article != null ? article.aggrType : detailParams.aggrType;
                            Bundle b0 = null;
                            // Extras go to the player only for a positive group id; otherwise a
                            // null bundle is passed, though the play event is still logged.
                            if (groupId0 > 0) {
                                b0 = new Bundle();
                                b0.putLong("group_id", groupId0);
                                b0.putLong("item_id", itemId0);
                                b0.putInt("aggr_type", aggrType);
                            }
                            MediaHelper.startActivity(getContext(), url2, json, refUrl,
                                    AdUrlHandler.getUserAgent(getContext(), webView), b0);
                            JSONObject params = new JSONObject();
                            try {
                                params.put("item_id", itemId0);
                                params.put("aggr_type", aggrType);
                            } catch (JSONException e) {
                                // ignore
                            }
                            EventLogger
                                    .onEvent(getContext(), "video", "play", groupId0, 0L, params);
                        } else if ("contentchanged".equals(host)) {

                            final int height = webView.getHeight();
                            final int contentHeight = webView.getContentHeight();
                            if (Logger.isDebug()) {
                                new StringBuilder("content changed ").append(url).append(" ").append(height)
                                        .append(" ").append(contentHeight);
                            }
                        } else if ("toggle_image".equals(host) || "origin_image".equals(host)) {
                            boolean mustPrompt = app.getAppSettings().isLargeImageDialogRepeatEnabled();
                            // count is the last click number that can show the dialog: 49 when
                            // repeat prompts are enabled, 1 otherwise.
                            int count = mustPrompt ? 49 : 1;
                            int clickCount = app.largeImageButtonClicked;
                            // the confirm dialog only shows at certain click counts
                            boolean show = ((mustPrompt
                                    && (clickCount == 1 || clickCount == 4 || clickCount == 9 || clickCount == 19))
                                    || clickCount == count);
                            // Example with repeats enabled: counter values 1, 4, 9, 19 and 49 show
                            // the dialog, other values below 49 just increment, and at 49 or above
                            // the counter stops moving; with repeats off only value 1 shows it.
                            // Confirming sets the counter to 50, past both limits.
                            if (show) {
                                app.setLargeImageButtonClicked(clickCount + 1);
                                AlertDialogBuilder builder = DialogFactory.create(getContext());
                                builder.setTitle(R.string.ss_hint);
                                builder.setMessage(R.string.detail_show_large_image_dlg);
                                builder.setPositiveButton(getContext().getString(R.string.ss_confirm),
                                        new LargeImageDialogListener(this));
                                builder.setNegativeButton(getContext().getString(R.string.ss_cancel), null);
                                builder.show();
                            } else if (clickCount < count) {
                                app.setLargeImageButtonClicked(clickCount + 1);
                            }
                        } else if ("user_profile".equals(host)) {
                            try {
                                String userIdStr = uri.getQueryParameter("user_id");
                                // Long.parseLong throws on a missing or malformed id, which the
                                // catch absorbs; only a positive id is reported.
                                long userId = Long.parseLong(userIdStr);
                                if (userId > 0) {
                                    AppData.onUserProfileOpened();
                                }
                            } catch (Exception e) {
                                new StringBuilder("url user_profile exception: ").append(url).append(" ").append(e);
                            }
                        } else if ("keywords".equals(host)) {
                            try {
                                String keyword = uri.getQueryParameter("keyword");
                                if (!AppHelpers.isEmpty(keyword)) {
                                    Intent intent = new Intent();
                                    // The search screen is named by class string, with ids
                                    // defaulting to 0 when no article is loaded.
                                    intent.setClassName(getContext(), "com.ss.android.article.base.feature.search.SearchActivity");
                                    intent.putExtra("keyword", keyword);
                                    intent.putExtra("from", "content");
                                    long groupId = 0;
                                    long itemId = 0;
                                    int aggrType = 0;
                                    FeedItem feedItem = detailParams.article;
                                    if (feedItem != null) {
                                        groupId = feedItem.groupId;
                                        itemId = feedItem.itemId;
                                        aggrType = feedItem.aggrType;
                                    }
                                    intent.putExtra("group_id", groupId);
                                    intent.putExtra("item_id", itemId);
                                    intent.putExtra("aggr_type", aggrType);
                                    if (hasMvpView()) {
                                        getMvpView().startActivity(intent);
                                    }
                                }
                            } catch (Exception e) {
                                new StringBuilder("url search excepton: ").append(url).append(" ").append(e);
                            }
                        } else if ("media_account".equals(host)) {
                            try {
                                String idStr = uri.getQueryParameter("media_id");
                                long id = Long.parseLong(idStr);
                                String idx = uri.getQueryParameter("loc");
                                int iidx = 0;
                                // A missing loc means 0, the top author slot; any positive loc
                                // selects the bottom author slot for the event.
                                if (!AppHelpers.isEmpty(idx)) {
                                    iidx = Integer.parseInt(idx);
                                }
                                String eventPlace = "article_top_author";
                                if (iidx > 0) {
                                    eventPlace = "article_bottom_author";
                                }
                                PgcActivity.startProfileDefault(getContext(), id, eventPlace);
                            } catch (Exception e) {
                                new StringBuilder("url pgc's media_account excepton: ").append(url).append(" ").append(e);
                            }
                        } else if ("open_origin_url".equals(host)) {
                            try {
                                String originUrl = uri.getQueryParameter("url");
                                // Only http(s) origin URLs are opened; anything else is ignored.
                                if (ErrorCodeResolver.isHttpUrl(originUrl)) {
                                    openOriginUrl(webView, originUrl);
                                }
                            } catch (Exception e) {
                                new StringBuilder("open_origin_url exception: ").append(url).append(" ").append(e);
                            }
                        } else if ("article_impression".equals(host)) {
                            try {
                                long subjectGroupId = AppHelpers.parseLong(
                                        uri.getQueryParameter("groupid"));
                                long subjectItemId = AppHelpers.parseLong(
                                        uri.getQueryParameter("item_id"));
                                int subjectAggrType = AppHelpers.parseInt(uri.getQueryParameter("aggr_type"), 0);
                                // The subject view is reported only when both the current article
                                // and the subject have positive group ids; parse failures are
                                // swallowed.
                                if (article != null && article.groupId > 0 && subjectGroupId > 0) {
                                    AppData.reportSubjectEvent(article.groupId, subjectGroupId, subjectItemId, subjectAggrType);
                                }
                            } catch (Exception ex) {

                            }
                        } else if ("transcode_error".equals(host)) {
                            // Pinned articles and those without transcoded head text are left
                            // alone; otherwise a toast is shown and the three transform tags on
                            // the WebView are cleared.
                            if (articleHolder != null && article != null && !article.pinned && article.hasTcHeadText()) {
                                AppHelpers.showIconToast(getContext(), R.string.detail_transform_failed, R.drawable.close_popup_textpage);
                                articleHolder.webView.setTag(R.id.webview_transform_key,
                                        null);
                                articleHolder.webView.setTag(R.id.webview_client_transform_key,
                                        null);
                                articleHolder.webView
                                        .setTag(R.id.webview_support_js, null);
                            }
                        } else if (jsBridge != null && ArticleJsBridge.isBridgeUri(uri)) {
                            try {
                                jsBridge.handleUri(uri);
                            } catch (Exception e) {
                                new StringBuilder("TTAndroidObj handleUri exception: ").append(e);
                            }
                        }
                    }
                    // Every command URL is consumed, whether or not its host was recognised.
                    ret = true;
                } else if (ErrorCodeResolver.isHttpUrl(url)) {
                    // An ordinary web link drops the transform and JS-support tags so the next
                    // page is treated as plain web content, then returns false directly instead of
                    // through the shared return.
                    webView.setTag(R.id.webview_client_transform_key, null);
                    webView.setTag(R.id.webview_transform_key, null);
                    webView.setTag(R.id.webview_support_js, null);
                    if (hasMvpView()) {
                        getMvpView().refreshPage();
                        getMvpView().setTitle(url);
                    }
                    if (articleHolder != null) {
                        articleHolder.stats.onUrlLoading(webView, url);
                    }
                    return false;
                } else if ((!scheme.equals("about") && !"about:blank".equals(url))) {
                    try {
                        // sslocal and localsdk links are normalised before the intercept check; an
                        // intercepted URL, or a scheme not on the allowed list while forbidJump is
                        // set, is consumed without opening anything.
                        if (scheme.equals("sslocal") || scheme.equals("localsdk")) {
                            url = SchemeRouteActivity.normalizeScheme(url);
                        }
                        if (app.isInterceptUrl(url)) {
                            return true;
                        }
                        if (detailParams.forbidJump && !SafeDomainChecker.isAllowedScheme(scheme)) {
                            return true;
                        }
                        AdUrlHandler.openUrl(getContext(), url);
                    } catch (Exception e) {
                        // ignore
                    }
                    ret = true;
                } else {
                    // about URLs only clear the transform tag and are left to the WebView.
                    webView.setTag(R.id.webview_transform_key, null);
                    ret = false;
                }
            } else {
                // A URL that fails to parse or yields no scheme is consumed.
                ret = true;
            }
        } else {
            ret = true;
        }
        return ret;
    }

    @Override
    public final void onError(int reason, String errUrl) {
        if (Logger.isDebug()) {
            new StringBuilder("onReceivedError ").append(reason).append(" ").append(errUrl);
        }
        if (hasMvpView()) {
            // The error reason is recorded in the stats only while the view is attached and a
            // holder exists.
            if (articleHolder != null) {
                articleHolder.stats.onReceivedError(reason);
            }
        }
    }

    @Override
    public final void onLoadUrl(WebView webView, String url) {
        if (hasMvpView()) {
            if (articleHolder == null) {
                return;
            }

            final Article article = detailParams.article;
            if (article == null) {
                return;
            }

            // Page visits are counted only for ad pages, and only while an article is loaded.
            if (detailParams.adId > 0) {
                articleHolder.stats.countPageVisit(webView, url);
            }
        }
    }

    @Override
    public final ImageResult interceptRequest(String mUrl) {
        ImageResult ret = null;
        // Returns the saved origin result only for a request whose URL matches its originUrl;
        // every other request, or an unset originInfo, gets null.
        if (mUrl != null && originInfo != null && originInfo.originUrl != null) {
            if (AdUrlHandler.matchesUrl(mUrl, originInfo.originUrl)) {
                ret = originInfo;
            }
        }
        return ret;
    }

    private void openOriginUrl(WebView webView, String urlString) {
        try {
            boolean isLoaded = false;
            if (Logger.isDebug()) {
                new StringBuilder().append(webView.getUrl()).append(" ").append(urlString);
            }
            // Each configured type id's interceptor is tried in order, and the first one that
            // accepts the URL stops the loop; with no ids or no acceptance the URL opens in a
            // browser.
            int[] array = app.temaiArray;
            if (array != null && array.length > 0) {
                for (final int typeId : array) {
                    final UrlInterceptor
                            urlInterceptor = AppHelpers.getUrlInterceptor(typeId);
                    if ((urlInterceptor != null) && urlInterceptor.intercept(getContext(), urlString)) {
                        isLoaded = true;
                        break;
                    }
                }
            }
            if (!isLoaded) {
                String url = webView.getUrl();
                // The current page URL is passed along only when it is http(s); otherwise null is
                // passed.
                if (!ErrorCodeResolver.isHttpUrl(url)) {
                    url = null;
                }

                AppHelpers.openInBrowser(getContext(), urlString, url);
            }
        } catch (Exception ex) {
            // Any failure while intercepting or opening is printed and the navigation is dropped.
            ex.printStackTrace();
        }
    }

    @Override
    public final void collectParams(String keyName, HashMap<String, Object> params) {
        // Only the "cid" and "log_extra" keys are filled, from the ad id and the download extra;
        // any other key leaves the map untouched.
        if ("cid".equals(keyName)) {
            params.put(keyName, detailParams.adId);
        } else if ("log_extra".equals(keyName)) {
            params.put(keyName, detailParams.downloadAppExtra);
        }
    }

    @Override
    public final void onImageList(List<ImageInfo> imageList, int index) {
        // Images reported by the bridge open in the same gallery as the large_image command.
        if (hasMvpView()) {
            getMvpView().showImageGallery(imageList, index);
        }
    }
}
