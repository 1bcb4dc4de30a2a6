/*
 * Carries one subscription list request and its answer between SubscribeListThread and
 * SubscribeStore. The final fields describe the request, and the remaining fields are filled by a
 * cached or network load.
 */
package com.ss.android.article.base.feature.subscribe.sync;

import com.ss.android.article.base.feature.subscribe.model.SubscribeEntry;

import java.util.List;

public final class SubscribeListRequest
{
  public int error;
  public final boolean fetchLocal;
  public final boolean fetchRemote;
  public final int from;
  public final boolean hasTipNew;
  public boolean isLocalData;
  public boolean refresh;
  public final int sequence;
  public List<SubscribeEntry> subscribeList;
  public boolean tipNew;
  public String version;
  public String requestVersion;

  public SubscribeListRequest(int sequence, int from, String requestVersion, boolean fetchLocal, boolean hasTipNew)
  {
    this.sequence = sequence;
    this.from = from;
    this.requestVersion = requestVersion;
    this.fetchLocal = fetchLocal;
    this.fetchRemote = true;
    this.hasTipNew = hasTipNew;
  }

  /**
   * Copies only the request fields, requestVersion included. Error, list, version and the tip and
   * refresh flags start at their defaults, so the cached and network answers each fill their own
   * copy.
   */
  public SubscribeListRequest(SubscribeListRequest other)
  {
    this.sequence = other.sequence;
    this.from = other.from;
    this.requestVersion = other.requestVersion;
    this.fetchLocal = other.fetchLocal;
    this.fetchRemote = other.fetchRemote;
    this.hasTipNew = other.hasTipNew;
  }

  @Override
  public final String toString()
  {
    return "SubscribeListObj [mError=" + this.error + ", mFrom=" + this.from + ", mFetchLocal=" + this.fetchLocal + ", mFetchRemote=" + this.fetchRemote + ", mIsLocalData=" + this.isLocalData + ", mSubscribeList=" + this.subscribeList + "]";
  }
}
