/*
 * Posts one article action to the item-action URL on a background thread and reports the outcome
 * to a Handler. The result goes out as message 1005 on success or 1006 on failure, with the
 * ArticleActionData as obj. ArticleActionData snapshots the action name, version, subject group
 * and ad id when the thread is created. The request itself is retried only for two resolved error
 * types.
 */
package com.ss.android.article.base.feature.feed.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.ss.android.account.AccountManager2;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;

public final class ArticleActionThread extends CancelableThread {
    private final Context appContext;
    private final Handler handler;
    private final ArticleActionData actionData;
    private int retryCount;

    /**
     * ArticleActionHandler passes its own time argument as adId.
     */
    public ArticleActionThread(Context context, Handler handler, int actionType, long timestamp,
            Article article, long adId) {
        super("ArticleActionThread");
        this.retryCount = 1;
        // Keeps the application context rather than the given one, so the running thread holds no
        // shorter-lived context.
        this.appContext = context.getApplicationContext();
        this.handler = handler;
        this.actionData = new ArticleActionData(actionType, timestamp, article, adId);
        // With the final value 2, run makes at most two attempts.
        this.retryCount = 2;
    }

    @Override
    public final void run() {
        int what = sendActionWithRetry(actionData, appContext, retryCount) ?
                1005 : 1006;
        // With a null handler the outcome is computed but not delivered.
        if (handler != null) {
            Message message = handler.obtainMessage(what, actionData);
            handler.sendMessage(message);
        }
    }

    /**
     * Values copied from the article at construction, so later changes to the article's
     * itemVersion or subjectGroupId are not sent. The constructor dereferences article, so it must
     * be non-null.
     */
    public static final class ArticleActionData {
        public int actionType;
        public String actionName;
        public long timestamp;
        public long itemVersion;
        public long subjectGroupId;
        public long adId;
        public Article article;

        public ArticleActionData(int actionType, long timestamp, Article article, long adId) {
            this.actionType = actionType;
            // An empty name makes sendActionWithRetry skip every attempt and report failure.
            this.actionName = AccountManager2.getPlatformName(actionType);
            this.timestamp = timestamp;
            this.itemVersion = article.itemVersion;
            this.subjectGroupId = article.subjectGroupId;
            this.adId = adId;
            this.article = article;
        }
    }

    /**
     * Returns after the first attempt that completes or throws a non-retryable error. Only error
     * types 13 and 14 from ErrorCodeResolver lead to another attempt. With retryCount 2: if the
     * first attempt throws type 13, the second runs; if that also throws 13, the loop ends and
     * false is returned.
     */
    private static boolean sendActionWithRetry(ArticleActionData data, Context context, int retryCount) {
        boolean actionSuccess = false;
        for (int i = 0; i < retryCount && !AppHelpers.isEmpty(data.actionName); ++i) {
            try {
                UrlBuilder builder = new UrlBuilder();
                builder.addParam("action", data.actionName);
                if (data.article != null) {
                    builder.addParam("group_id", data.article.groupId);
                    builder.addParam("item_id", data.article.itemId);
                    builder.addParam("aggr_type", data.article.aggrType);
                }
                // ad_id is sent only when positive, so 0 or negative values are omitted.
                if (data.adId > 0) {
                    builder.addParam("ad_id", data.adId);
                }
                builder.addParam("item_version", data.itemVersion);
                builder.addParam("subject_group_id", data.subjectGroupId);
                String response = NetworkUtils.executePost(20480, ApiUrls.ArticleItemActionUrl, builder.params);
                // Any non-empty response body counts as success, and the body itself is not
                // parsed.
                actionSuccess = response != null && response.length() != 0;
            } catch (Throwable ex) {
                int errorType = ErrorCodeResolver.resolve(context, ex);
                if (errorType == 13 || errorType == 14) {
                    continue;
                }
            }
            // 成功或不可重试的异常时直接返回
            return actionSuccess;
        }
        return actionSuccess;
    }
}
