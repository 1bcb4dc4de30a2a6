/*
 * Enumerates the actions a share panel can offer, each with a string resource, an icon resource
 * and an item id, exposed through ShareActionItem. getItemId is the id callers compare against,
 * falling back to the ordinal when the stored id is not positive. hasAction searches by that id,
 * while indexOf looks up by ordinal position, so the two use different numbering.
 */
package com.ss.android.article.common.share.entry;

import android.graphics.drawable.Drawable;

import com.ss.android.article.common.share.R;
import com.ss.android.article.share.action.ShareActionItem;

public enum Action implements ShareActionItem {
    /**
     * An icon id of 0 gives this entry no drawable resource.
     */
    pgc(R.string.action_view_pgc, 0, 12), // 查看 PGC
    favor(R.string.action_favor, R.drawable.ic_share_collect, 13),
    report(R.string.action_report, R.drawable.ic_share_report, 16),
    add_pgc_to_desktop(R.string.action_add_to_desktop, R.drawable.ic_addtodesktop_allshare, 20),
    dislike(R.string.action_dislike, R.drawable.ic_unlike_allshare, 38),
    ;

    public int textId;
    public int iconId;
    public int itemId;
    /**
     * These fields are set on shared enum constants, so a change made through one reference is
     * seen by every user of that action.
     */
    public boolean status;
    public String iconUrl;

    Action(int textId, int iconId, int itemId) {
        this.textId = textId;
        this.iconId = iconId;
        this.itemId = itemId;
        this.status = false;
        this.iconUrl = "";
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
        // All current ids are positive, so the ordinal fallback applies only to a constant given
        // an id of 0 or less.
        return (itemId <= 0) ? ordinal() : itemId;
    }

    @Override
    public final boolean getStatus() {
        return status;
    }

    @Override
    public final String getIconUrl() {
        return iconUrl;
    }

    @Override
    public final String getExtra() {
        return null;
    }

    /**
     * The argument is treated as an ordinal, not an item id: indexOf(1) returns favor, but
     * indexOf(13) returns null because only five constants exist.
     */
    public static Action indexOf(int itemId) {
        Action[] actions = values();
        if (null == actions || itemId < 0 || itemId >= actions.length) {
            return null;
        }
        return actions[itemId];
    }

    public static boolean hasAction(int actionItemId) {
        boolean hasAction = false;
        Action[] values = values();
        // This is a linear scan on getItemId: hasAction(38) is true, while hasAction(1) is false.
        for (Action action : values) {
            if (action.getItemId() == actionItemId) {
                hasAction = true;
                break;
            }
        }
        return hasAction;
    }

    public Drawable drawable;
}
