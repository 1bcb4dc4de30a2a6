/*
 * Opens links tapped in a post body through the base LinkOpener, then logs a "web_view" event
 * whose label depends on the holder's feed and topic flags.
 */
package com.ss.android.article.base.feature.update.detail;

import android.content.Context;

import com.ss.android.article.base.utils.link.LinkInfo;
import com.ss.android.article.base.utils.link.LinkOpener;
import com.ss.android.common.event.EventLogger;

final class PostTextLinkHelper extends LinkOpener {
    private UpdateDetailHolder owner;

    PostTextLinkHelper(UpdateDetailHolder owner2, Context context) {
        super(context);
        this.owner = owner2;
    }

    @Override
    public final void openUrl(LinkInfo ad) {
        super.openUrl(ad);
        // The label comes from both flags. When isFeed is true it is "topic" or "update",
        // depending on isTopic. When isFeed is false it is "topic_list" or "update_list".
        EventLogger.onEvent(this.owner.activity, "web_view", this.owner.isFeed ? this.owner.isTopic ? "topic" : "update" : this.owner.isTopic ? "topic_list" : "update_list");
    }
}
