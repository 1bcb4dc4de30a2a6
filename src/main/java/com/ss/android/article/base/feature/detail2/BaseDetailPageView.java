/*
 * Gives detail pages defaults so each page implements only what differs. Type, source, thread and
 * mode all answer zero, and both the by-id and the local detail loads lead into onDetailLoaded.
 * The static helpers act only on what the caller passes in (activity, article, comment tabs,
 * adapter), so pages share them without sharing fields. PageRecord keeps one object per web view
 * address, so a depth measured on one page is never carried over to another.
 */
package com.ss.android.article.base.feature.detail2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.action.ActionController;
import com.ss.android.article.base.feature.detail.model.ArticleDetailModel;
import com.ss.android.article.base.feature.detail.model.DetailCell;
import com.ss.android.article.base.feature.detail.presenter.CommentListState;
import com.ss.android.article.base.feature.detail.presenter.CommentLoadRequest;
import com.ss.android.article.base.feature.detail.presenter.CommentLoadTask;
import com.ss.android.article.base.feature.detail.presenter.CommentTabGroup;
import com.ss.android.article.base.feature.detail2.adapter.CommentListAdapter;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.detail.R;
import com.ss.android.model.FeedItem;
import com.ss.android.newmedia.net.ImageResult;

/**
 * What the detail screens' pages (article, picture group, video, answer) do alike: they show the
 * item getItem gives, the detail however loaded comes to their onDetailLoaded; a file their page
 * links to, the favor of their item, the next page of their comments, the reader's posted comment
 * and the record of how far their page was read are done here once.
 */
public interface BaseDetailPageView extends DetailPageView {

    @Override
    default boolean canShowArticle(Article article) {
        FeedItem item = getItem();
        // A null on either side gives false; only the group ids are compared.
        return article != null && item != null && article.groupId == item.groupId;
    }

    @Override
    default boolean canShowArticleAt(Article item, int position) {
        // The position is ignored, so any slot shows whatever article canShowArticle accepts.
        return canShowArticle(item);
    }

    @Override
    default int getItemType() {
        return 0;
    }

    @Override
    default int getSourceType() {
        return 0;
    }

    @Override
    default long getThreadId() {
        return 0L;
    }

    @Override
    default int getMode() {
        return 0;
    }

    @Override
    default void onCollectStateChanged(CommentLoadRequest request, boolean collected) {
    }

    @Override
    default void onDetailByIdLoaded(String key, Article article, ArticleDetailModel model) {
        onDetailLoaded(article, model);
    }

    @Override
    default void onLocalDetailLoaded(Article article, FeedItem item, ArticleDetailModel model) {
        onDetailLoaded(article, model);
    }

    @Override
    default void onHtmlLoaded(String url, long groupId, ImageResult result) {
    }

    /** A file the page links to is handed to the system (by its type, else by its address only). */
    static void openDownload(Activity activity, String url, String mimeType) {
        if (AppHelpers.isEmpty(url) || activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The typed intent is tried first. If no app takes it and startActivity throws, the same
        // address is retried with no type, and a second failure is dropped.
        intent.setDataAndType(Uri.parse(url), mimeType);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            intent.setDataAndType(Uri.parse(url), null);
            try {
                activity.startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }

    /** Favors the item, or takes the favor back, tells the server and shows it in a toast. */
    static void toggleFavor(Context context, Article item, long adId) {
        // The flag flips first and the count follows it. The count never drops below zero:
        // unfavoring at 0 leaves 0 while the flag still turns off.
        item.userRepin = !item.userRepin;
        if (item.userRepin) {
            item.repinCount++;
        } else if (item.repinCount > 0) {
            item.repinCount--;
        }
        // Action 4 is sent when the item is now favored and 5 when the favor was taken back.
        new ActionController(context).sendActionAt(item.userRepin ? 4 : 5, item, adId);
        AppHelpers.showIconToast(context, item.userRepin ? R.string.toast_favor : R.string.toast_unfavor,
                AppHelpers.themedRes(R.drawable.doneicon_popup_textpage));
    }

    /** Asks the server for the next page of the first comment tab (the answer comes to the handler). */
    static CommentLoadTask loadComments(Context context, WeakHandler handler, CommentTabGroup tabs, Article article) {
        CommentListState state = tabs.tabs[0];
        // Marks the first tab as loading; NewArticleDetailFragment.handleMsg clears the flag for
        // the tab its request names.
        tabs.loadedFlags[0] = true;
        // The request carries the tab's next fetch index and how many comments the tab already
        // holds.
        CommentLoadTask task = new CommentLoadTask(context, handler,
                new CommentLoadRequest(state.nextFetchIndex(), article, 0, state.comments.size(), 0L));
        task.start();
        return task;
    }

    /** The reader's posted comment goes on top of the first tab's list, which counts one more, and the list shows it. */
    static void showPosted(CommentTabGroup tabs, CommentListAdapter adapter, DetailCell cell) {
        CommentListState state = tabs.tabs[0];
        state.comments.add(0, cell);
        // Only a total of zero or more grows: 12 becomes 13, while -1 stays -1.
        if (state.totalNumber >= 0) {
            state.totalNumber++;
        }
        // The whole list is set again and the adapter notified, so the new first row appears at
        // the top.
        adapter.setItems(state.comments);
        adapter.notifyDataSetChanged();
    }

    /** How far the reader scrolled a page (the web view's address). */
    final class PageRecord {
        public final String url;
        public int maxScrollHeight;

        PageRecord(String url) {
            this.url = url;
        }

        /** The record of the page the web view shows (null: none), the given one while the address stays. */
        public static PageRecord of(PageRecord record, WebView webView) {
            // With no web view or no address yet, the result is null and the caller has no record
            // to update.
            String url = webView != null ? webView.getUrl() : null;
            if (AppHelpers.isEmpty(url)) {
                return null;
            }
            // The same address returns the given record with its depth kept; a new address starts
            // a fresh record at 0.
            return record != null && url.equals(record.url) ? record : new PageRecord(url);
        }
    }
}
