/*
 * Handles action types 9 and 10 on articles whose groupType is 1 locally and remotely, and passes
 * every other action and message to ActionController. For a matching article, sendActionAt records
 * the action in ActionManager and repeats it for a distinct subject group. When the network is up,
 * it then starts an ArticleActionThread. That thread posts its result back through the inherited
 * handler as message 1005 or 1006. handleMsg then, on 1005, records counts for the same article
 * and subject group, using the timestamp captured when the action was sent.
 */
package com.ss.android.article.base.feature.feed.presenter;

import android.content.Context;
import android.os.Message;

import com.ss.android.action.ActionController;
import com.ss.android.action.ActionManager;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.model.FeedItem;

public final class ArticleActionHandler extends ActionController {
    public ArticleActionHandler(Context context) {
        super(context);
    }

    @Override
    public final void sendActionAt(int actionType, FeedItem feedItem, long time) {
        // article stays null unless all three tests pass: type 9 or 10, an Article instance, and
        // groupType 1. Any miss falls through to the superclass.
        Article article = (actionType == 9 || actionType == 10) && (feedItem instanceof Article) &&
                ((Article)feedItem).groupType == 1 ? (Article) feedItem : null;
        if (article != null) {
            // One timestamp serves both local records and the thread, so the counts recorded later
            // in handleMsg carry the same time as the actions.
            long now = System.currentTimeMillis();
            ActionManager.getInstance().recordAction(actionType, now, article);
            // A placeholder Article carrying only the subject group id receives the same action.
            // For example, groupId 100 with subjectGroupId 200 records once for 100 and once for
            // 200. hidden is true for type 9 and false for 10.
            if (article.subjectGroupId > 0 && article.subjectGroupId != article.groupId) {
                Article fb = new Article(article.subjectGroupId, 0, 0);
                fb.hidden = (actionType == 9);
                ActionManager.getInstance().recordAction(actionType, now, fb);
            }
            // Without network only the local records are made, and no server call or count update
            // follows.
            if (NetworkUtils.isNetworkAvailable(context)) {
                new ArticleActionThread(context, handler, actionType, now, article, time).start();
            }
        } else {
            super.sendActionAt(actionType, feedItem, time);
        }
    }

    @Override
    public final void handleMsg(Message msg) {
        // Messages 1005 and 1006 carrying ArticleActionData are consumed here, and 1006 is
        // consumed with no further effect. Every other message goes to the superclass.
        ArticleActionThread.ArticleActionData actionData = (msg.what == 1006 || msg.what == 1005)
                && (msg.obj instanceof ArticleActionThread.ArticleActionData) ?
                (ArticleActionThread.ArticleActionData) msg.obj : null;
        if (actionData == null) {
            super.handleMsg(msg);
        } else if (msg.what == 1005) {// ARTICLE_ACTION_THREAD_SUCCESS
            if (actionData.actionType == 9 || actionData.actionType == 10) {
                int actionType = actionData.actionType;
                Article article = actionData.article;
                if (article != null) {
                    ActionManager.getInstance().recordCounts(actionType, actionData.timestamp, article, false);
                    // Uses the subjectGroupId snapshotted into the data when the thread was built,
                    // not the article's current value.
                    if (actionData.subjectGroupId > 0 && actionData.subjectGroupId != actionData.article.groupId) {
                        Article fb = new Article(actionData.subjectGroupId, 0, 0);
                        fb.hidden = (actionType == 9);
                        ActionManager.getInstance().recordCounts(actionType, actionData.timestamp, fb, false);
                    }
                }
            }
        }
    }
}
