/*
 * Each constant ties a string resource, a drawable and a numeric item id together and serves them
 * through ShareActionItem. The status, icon url and extra are fixed as false and null. hasAction
 * tells whether an id belongs to one of these constants.
 */
package com.ss.android.article.share.entity;

import com.ss.android.article.share.R;
import com.ss.android.article.share.action.ShareActionItem;

/**
 * The share targets a panel offers; the item ids are the ones the panels' listeners switch on.
 */
public enum ShareAction implements ShareActionItem {
    /**
     * The item ids are not consecutive (1 to 4, then 10, 11 and 17), so look an id up with
     * hasAction rather than by ordinal or range.
     */
    wx(R.string.action_weixin, R.drawable.ic_share_weixin, 1),
    wxtimeline(R.string.action_weixin_timeline, R.drawable.ic_share_weixin_timeline, 2),
    qq(R.string.action_qq, R.drawable.ic_share_qq, 3),
    qzone(R.string.action_qzone, R.drawable.ic_share_qzone, 4),
    link(R.string.action_system_share, R.drawable.ic_share_system, 10),
    text(R.string.action_text_share, R.drawable.ic_share_text, 11),
    copy_link(R.string.action_copy_link, R.drawable.ic_share_copy_link, 17),
    ;

    public int textId;
    public int iconId;
    public int itemId;

    ShareAction(int textId, int iconId, int itemId) {
        this.textId = textId;
        this.iconId = iconId;
        this.itemId = itemId;
    }

    @Override
    public final int getTextId() {
        return textId;
    }

    @Override
    public final int getIconId() {
        return iconId;
    }

    @Override
    public final int getItemId() {
        return itemId;
    }

    @Override
    public final boolean getStatus() {
        return false;
    }

    @Override
    public final String getIconUrl() {
        return null;
    }

    @Override
    public final String getExtra() {
        return null;
    }

    /**
     * A linear scan over values(), which copies the array on each call. Example: hasAction(10) is
     * true because of link, and hasAction(5) is false.
     */
    public static boolean hasAction(int itemId) {
        for (ShareAction action : values()) {
            if (action.itemId == itemId) {
                return true;
            }
        }
        return false;
    }
}
