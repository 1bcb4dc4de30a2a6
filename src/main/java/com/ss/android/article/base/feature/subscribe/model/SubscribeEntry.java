/*
 * Pairs an EntryItem with its stored per-entry values and a new flag; the constructor reads
 * entryItem.mId, so a null item throws NullPointerException, and id keeps the value read then.
 */
package com.ss.android.article.base.feature.subscribe.model;

import com.ss.android.article.common.share.entry.EntryItem;

/**
 * One entry of the user's subscription list: the entry and the values stored with it in the
 * default group (e_int_value, e_str_value, e_time_value).
 */
public class SubscribeEntry {
    public final long id;
    public final EntryItem entryItem;
    public int intValue;
    public String strValue;
    public long timeValue;
    /** Newly subscribed or updated: shown with a "NEW" badge until opened. */
    public boolean isNew;

    public SubscribeEntry(EntryItem entryItem) {
        this.entryItem = entryItem;
        this.id = entryItem.mId;
    }
}
