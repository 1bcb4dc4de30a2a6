/*
 * Holds one entry group load: the groups found, plus flags telling EntryGroupListThread which
 * sources to read.
 */
package com.ss.android.article.base.feature.subscribe.sync;

import com.ss.android.article.base.feature.subscribe.model.EntryGroup;

import java.util.List;

public final class EntryGroupResult
{
  public boolean fetchLocal = true;
  public boolean fetchRemote = true;
  public List<EntryGroup> groups;
}
