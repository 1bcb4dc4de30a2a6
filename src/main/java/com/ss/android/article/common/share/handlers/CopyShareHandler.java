/*
 * Copies shareable text for articles, essays and links and returns whether the copy succeeded,
 * without recording anything through the inherited report methods. Each item type builds its text
 * differently: articles go through MiscHelpers.shareArticleAsText using a ShareActionArgs extra,
 * essays fill a pattern string from resources, and links copy the url with the title as clip
 * title.
 */
package com.ss.android.article.common.share.handlers;

import android.content.Context;

import com.ss.android.common.util.MiscHelpers;
import com.ss.android.article.common.share.R;
import com.ss.android.article.common.share.base.ShareEventReporter;
import com.ss.android.article.common.share.entry.ShareActionArgs;
import com.ss.android.article.common.share.model.ArticleContent;
import com.ss.android.article.common.share.model.EssayItem;
import com.ss.android.article.common.share.model.LinkContent;
import com.ss.android.article.common.share.model.ShareItem;
import com.ss.android.article.share.handler.ShareBuilder;
import com.ss.android.article.share.entity.ShareAction;

public final class CopyShareHandler extends ShareEventReporter<ShareItem> {

    private Context context;

    @Override
    public final boolean handle(ShareItem item, Object... extras) {
        return copyShare(item, extras);
    }

    public CopyShareHandler(Context context) {
        this.context = context;
    }

    private boolean copyShare(ShareItem item, Object... extras) {
        boolean result = false;
        // A null context or item, or an item of any other type, leaves result false.
        if (context != null && item != null) {
            if (item instanceof ArticleContent) {
                ShareActionArgs entry = null;
                ArticleContent article = (ArticleContent) item;
                // articles can only be copied with a share entry passed as the first extra
                if (extras != null && extras.length > 0 && (extras[0] instanceof ShareActionArgs)) {
                    entry = (ShareActionArgs) extras[0];
                }
                // The entry supplies the open url, action type and view flag that
                // shareArticleAsText needs.
                if (entry != null) {
                    result = MiscHelpers.shareArticleAsText(context, entry.openUrl, entry.actionType, article, entry.viewValid);
                }

            } else if (item instanceof EssayItem) {
                EssayItem photoItem = (EssayItem) item;
                String title = context.getString(R.string.clip_title);
                String googPart = photoItem.getShareLink();
                String photoLink = "";
                // The photo tip is added only when the essay has an image; otherwise that slot in
                // the pattern gets an empty string.
                if (photoItem.getImage() != null) {
                    photoLink = context.getString(R.string.share_photo_tip);
                }
                String shareUrl = photoItem.getContent();

                // Pattern arguments go in the order content, photo tip, share link; the pattern
                // resource decides how they are joined.
                String content = String.format(context.getString(R.string.quickaction_copy_pattern), shareUrl, photoLink, googPart);
                result = new ShareBuilder(context).withAction(ShareAction.copy_link).withText(content).withTitle(title).share();
            } else if (item instanceof LinkContent) {
                LinkContent webContent = (LinkContent) item;
                if (webContent == null) {
                    return false;
                } else {
                    // Links copy the share url as text, with the link title as the clip title.
                    result = new ShareBuilder(context).withAction(ShareAction.copy_link).withText(webContent.getShareUrl()).withTitle(webContent.getTitle()).share();
                }
            }
        }
        return result;
    }
}
