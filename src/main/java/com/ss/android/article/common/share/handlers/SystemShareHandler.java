/*
 * Shares media accounts, articles and essays as plain text through ShareBuilder's link action and
 * returns whether the share went through. Each type builds its text from string resources or
 * MiscHelpers, and shareText sends it with an optional title; nothing is recorded through the
 * inherited report methods.
 */
package com.ss.android.article.common.share.handlers;

import android.content.Context;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.MiscHelpers;
import com.ss.android.article.common.share.R;
import com.ss.android.article.common.share.base.ShareEventReporter;
import com.ss.android.article.common.share.model.ArticleContent;
import com.ss.android.article.common.share.model.EssayItem;
import com.ss.android.article.common.share.model.MediaAccountItem;
import com.ss.android.article.common.share.model.ShareItem;
import com.ss.android.article.share.handler.ShareBuilder;
import com.ss.android.article.share.entity.ShareAction;

public final class SystemShareHandler extends ShareEventReporter {

    private Context context;

    /**
     * Casts the item to ShareItem and ignores extras; an item of another type throws
     * ClassCastException.
     */
    @Override
    public final boolean handle(Object item, Object[] extras) {
        return share((ShareItem) item);
    }

    public SystemShareHandler(Context context) {
        this.context = context;
    }

    public final boolean share(ShareItem item) {
        boolean result = false;
        String title;
        if (context == null || item == null) {
            result = false;
        } else if (item instanceof MediaAccountItem) {
            MediaAccountItem accountItem = (MediaAccountItem) item;
            String appTitle = context.getString(R.string.app_name);
            String text = MiscHelpers.getShareText(context, accountItem);
            result = shareText(appTitle, text);
        } else if (item instanceof ArticleContent) {
            ArticleContent article = (ArticleContent) item;
            // An article with an empty title is not shared; otherwise the text combines the title,
            // a url built with android_share and a null second argument, and the download link,
            // while the subject uses the title alone.
            if (context == null || AppHelpers.isEmpty(article.getTitle())) {
                result = false;
            } else {
                String articleUrl = article.buildShareUrl("android_share", null);
                title = String.format(context.getString(R.string.system_share_fmt), article.getTitle(), articleUrl, context.getString(R.string.app_download_link));
                result = shareText(String.format(context.getString(R.string.share_subject_fmt), article.getTitle()), title);
            }
        } else if (item instanceof EssayItem) {
            EssayItem essayItem = (EssayItem) item;
            // Essays with empty content return false; the shared text goes out with no title.
            if (!AppHelpers.isEmpty(essayItem.getContent())) {
                title = MiscHelpers.getShareText(context, essayItem);
                result = shareText(null, title);
            }
        }
        // Items of any other type fall through every branch and return false.
        return result;
    }

    private boolean shareText(String title, String text) {
        return new ShareBuilder(this.context).withAction(ShareAction.link).withText(text).withTitle(title).share();
    }
}
