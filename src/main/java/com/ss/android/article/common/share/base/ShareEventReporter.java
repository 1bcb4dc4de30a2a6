/*
 * Records share analytics for the handlers that extend it. Each report method builds a new
 * ShareContent from the handler's actionType, extraData, startTime and groupId plus fields read
 * from the shared item, and stores it in the static lastEvent. Because lastEvent is static, a
 * report from any handler replaces the previous event, so a reader must take it right after the
 * call it cares about. Callers set startTime, groupId and the public fields before a handler
 * shares, since the report methods read them at call time.
 */
package com.ss.android.article.common.share.base;

import com.ss.android.article.common.share.tracking.ShareContent;
import com.ss.android.article.common.share.model.ArticleContent;
import com.ss.android.article.common.share.model.CommonShareItem;
import com.ss.android.article.common.share.model.EssayItem;
import com.ss.android.article.common.share.model.MediaAccountItem;
import com.ss.android.article.common.share.model.ShareHandler;
import com.ss.android.article.common.share.model.ShareWebContent;

import org.json.JSONObject;

/**
 * Base for share handlers that records the last share event in the static lastEvent, so each
 * report call replaces what any handler reported before.
 */
public abstract class ShareEventReporter<T> implements ShareHandler<T> {

    public int actionType;
    public long startTime;
    public boolean withDetail;

    public static ShareContent lastEvent;

    public JSONObject extraData;

    // The group the caller shares for; when set, the article share's event is reported under it.
    public long groupId;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public final void reportContent(ArticleContent article, int target) {
        String uniqueId = String.valueOf(System.currentTimeMillis());
        lastEvent = new ShareContent(actionType, target);

        lastEvent.title = article.getTitle();
        lastEvent.time = startTime;
        // A positive groupId set by the caller wins; zero or a negative value falls back to the
        // article's own group id, e.g. groupId 0 with article group 42 records 42.
        lastEvent.groupId = groupId > 0 ? groupId : article.getGroupId();
        lastEvent.itemId = article.getItemId();
        lastEvent.extraJson = extraData;
        if (withDetail) {
            lastEvent.detail = article.getDetailLabel();
        }
    }

    public final void reportAction(int shareTarget) {
        // The event type is fixed at 202 here, whatever the actionType field holds.
        lastEvent = new ShareContent(202, shareTarget);
        lastEvent.extraJson = extraData;
    }

    /**
     * Overwrites this handler's actionType field with 203 before building the event, so later
     * reportContent or reportPhoto calls on the same handler record 203; the event's tag comes
     * from the web content.
     */
    public final void reportResult(ShareWebContent webContent, int shareTarget) {
        if (webContent.getType() == 200 || webContent.getType() == 201) {
            actionType = 203;
        } else {
            actionType = 203;
        }
        lastEvent = new ShareContent(actionType, shareTarget);

        lastEvent.tag = webContent.getTag();
        lastEvent.extraJson = extraData;

    }

    public final void reportItem(MediaAccountItem accountItem, int shareTarget) {
        lastEvent = new ShareContent(205,shareTarget);
        lastEvent.mediaId = accountItem.getId();
        lastEvent.extraJson = extraData;

    }

    public final void reportPhoto(EssayItem photoItem, int shareTarget) {
        lastEvent = new ShareContent(actionType,shareTarget);
        lastEvent.groupId = photoItem.getGroupId();
        lastEvent.extraJson = extraData;
    }

    public final void reportLink(CommonShareItem item, int shareTarget) {
        int actionType = this.actionType;
        // The local copy shadows the field, so an unset or non-positive actionType becomes 207 for
        // this event without changing the field. This event carries the item's source as groupId,
        // category 33 and no extraJson.
        if (actionType <= 0) {
            actionType = 207;
        }

        lastEvent = new ShareContent(actionType, shareTarget);
        lastEvent.groupId = item.getSource();
        lastEvent.category = 33;
    }
}
