/*
 * Text and icon are resource ids, and the item id identifies the entry; the icon url and extra may
 * be null, as ShareAction's are.
 */
package com.ss.android.article.share.action;

/**
 * One entry that a share panel can offer: its id, icon, label and state.
 */
public interface ShareActionItem {
    int getTextId();

    int getIconId();

    int getItemId();

    boolean getStatus();

    String getIconUrl();

    String getExtra();
}
