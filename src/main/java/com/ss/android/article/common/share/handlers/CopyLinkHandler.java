/*
 * Copies a share item's url through ShareBuilder with the copy_link action; handle casts its item
 * to ShareItem, so any other type throws ClassCastException.
 */
package com.ss.android.article.common.share.handlers;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.article.common.share.model.ShareHandler;
import com.ss.android.article.common.share.model.ShareItem;
import com.ss.android.article.share.handler.ShareBuilder;
import com.ss.android.article.share.entity.ShareAction;

public final class CopyLinkHandler implements ShareHandler {

    private Context context;

    @Override
    public final boolean handle(Object item, Object[]extras) {
        return copyLink((ShareItem) item);
    }

    public CopyLinkHandler(Context context) {
        this.context = context;
    }

    public final boolean copyLink(ShareItem item) {
        String targetUrl = item.getShareUrl();
        // A null or empty share url copies nothing and returns false; otherwise the result is
        // whatever ShareBuilder.share returns.
        if (!TextUtils.isEmpty(targetUrl)) {
            return new ShareBuilder(context).withTargetUrl(targetUrl).withAction(ShareAction.copy_link).share();
        } else {
            return false;
        }
    }
}
