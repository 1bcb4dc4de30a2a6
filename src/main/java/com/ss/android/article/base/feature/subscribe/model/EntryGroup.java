/*
 * Holds a group's id, name and entries; the entries list is final and starts empty, so callers
 * fill it in place.
 */
package com.ss.android.article.base.feature.subscribe.model;

import com.ss.android.article.common.share.entry.EntryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of subscribable entries (the rows of v27_entry_group with one e_group_id).
 */
public class EntryGroup {
    public long id;
    public String name;
    public final List<EntryItem> entries = new ArrayList<>();
}
