/*
 * Forwards article query messages on the main looper to an ArticleQueryCallback that it holds
 * weakly. Once the callback is garbage-collected, messages are silently dropped.
 */
package com.ss.android.article.base.feature.feed.presenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class ArticleQueryHandler extends Handler {
    private final WeakReference<ArticleQueryCallback> listenerRef;

    public ArticleQueryHandler(ArticleQueryCallback listener) {
        super(Looper.getMainLooper());
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public final void handleMessage(Message msg) {
        ArticleQueryCallback listener = listenerRef.get();
        if (listener != null) {
            // what 10 maps to isRefresh true and 11 to false, and 10012 goes to onArticleQuery;
            // other codes are ignored. obj is cast without a check, so senders must attach an
            // ArticleQueryObj.
            if (msg.what == 10 || msg.what == 11) {
                ArticleQueryObj queryObj = (ArticleQueryObj)msg.obj;
                listener.onArticleQueryResult(msg.what == 10, queryObj);
            } else if (msg.what == 10012) {
                listener.onArticleQuery((ArticleQueryObj)msg.obj);
            }
        }
    }
}
