/*
 * An immutable record of one user action: the item's key, an action type code and the time it
 * happened.
 */
package com.ss.android.model;

/**
 * A user action on an item as kept in the pending item_action table until the server confirms it.
 */
public final class ActionRecord {
    public final ItemKey item;
    public final int actionType;
    public final long time;

    public ActionRecord(ItemKey item, int actionType, long time) {
        this.item = item;
        this.actionType = actionType;
        this.time = time;
    }
}
