/*
 * Identifies a content item by group id, item id and aggregation type, and derives its dedup key
 * from them.
 */
package com.ss.android.model;

import com.ss.android.newmedia.widget.Dedupable;

public class ItemKey implements Dedupable {
    public final long groupId;
    public final long itemId;
    public final int aggrType;

    public ItemKey(long groupId) {
        this.groupId = groupId;
        this.itemId = 0;
        this.aggrType = 0;
    }

    public ItemKey(long groupId, long itemId, int aggrType) {
        this.groupId = groupId;
        this.itemId = itemId;
        this.aggrType = aggrType;
    }

    @Override
    public boolean skipDedup() {
        return false;
    }

    @Override
    public String getItemKey() {
        // The item id wins when it is positive: itemId 7 gives "i_7", while itemId 0 with groupId
        // 3 gives "g_3".
        return (itemId > 0 ? ("i_" + itemId) : ("g_" + groupId));
    }
}
