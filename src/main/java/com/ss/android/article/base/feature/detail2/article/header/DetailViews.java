/*
 * Shared holder for the article detail page's views and state flags. One instance is passed to
 * DetailPresenter and to both web interactors, which read and write its public fields directly.
 * The constructor sets each flag it touches to false and scrollOffset to 0, and creates a fresh
 * WebPageStats. The two helpers read marker tags on webView.
 */
package com.ss.android.article.base.feature.detail2.article.header;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.article.base.feature.detail.presenter.CommentTabGroup;
import com.ss.android.article.base.feature.detail.view.DetailScrollView;
import com.ss.android.article.base.feature.detail2.adapter.CommentListAdapter;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.ui.ScrollNotifyWebView;
import com.ss.android.detail.R;
import com.ss.android.newmedia.jsbridge.WebPageStats;
import com.ss.android.newmedia.widget.LoadingStateHelper;

public final class DetailViews {
    public ArticleHeader articleHeader;
    public CommentListAdapter adapter;
    public CommentTabGroup commentTabs;
    public View contentView;
    public boolean contentsTransformed;
    /** The web view has finished showing the article's page (false again when the next page starts). */
    public boolean contentLoaded;
    public boolean dirty;
    public boolean footerVisible;
    public boolean headerVisible;
    public boolean impressionReported;
    public ListView listView;
    public LoadingStateHelper loadingHelper;
    public boolean nightMode;
    public boolean offlineMode;
    public boolean renderDone;
    public DetailScrollView scrollView;
    public int scrollOffset;
    public WebPageStats stats;
    public TextView titleView;
    public boolean transformed;
    public ScrollNotifyWebView webView;
    public boolean webViewReady;

    public DetailViews() {
        this.webViewReady = false;
        this.renderDone = false;
        this.stats = new WebPageStats();
        this.scrollOffset = 0;
        this.impressionReported = false;
        this.nightMode = false;
        this.transformed = false;
        this.contentsTransformed = false;
        this.dirty = false;
        this.offlineMode = false;
    }

    /**
     * True only when webView does not carry Boolean.TRUE under the transform tag and the article
     * is a non-null web article. The comparison is by reference, so a tag counts only if it is the
     * Boolean.TRUE constant. webView must be set before this call.
     */
    public final boolean shouldTransform(Article article) {
        return this.webView.getTag(R.id.webview_transform_key) != Boolean.TRUE && article != null && article.isWebArticle();
    }

    /**
     * Uses the same reference check against Boolean.TRUE on the client-transform tag, so an absent
     * tag gives false.
     */
    public final boolean isClientTransformed() {
        return this.webView.getTag(R.id.webview_client_transform_key) == Boolean.TRUE;
    }
}
