package com.ss.android.article.base.feature.model;

import bolts.AppLinkNavigation;

import com.ss.android.article.common.share.entry.EntryItem;
import com.ss.android.common.CancelableThread;

import org.json.JSONObject;

/**
 * Media account; equality is by mediaId only while ordering is by sortKey.
 */
public final class PgcUser implements Comparable {
  public String avatarUrl;
  public String description;
  public final EntryItem entryItem;
  public long mediaId;
  public String name;
  public String openUrl;
  public long sortKey;
  public long userId;
  public boolean verified;

  public PgcUser(long paramLong) {
    this.mediaId = paramLong;
    // The entry item is obtained once per media id and never replaced, since the field is final.
    this.entryItem = EntryItem.obtain(paramLong);
  }

  /**
   * Returns null for a null object or a media_id that is missing or not positive.
   */
  public static PgcUser fromJson(JSONObject paramJSONObject) {
    PgcUser localPgcUser = null;
    if (paramJSONObject != null) {
      long l = paramJSONObject.optLong("media_id");
      if (l > 0L) {
        localPgcUser = new PgcUser(l);
        localPgcUser.userId = paramJSONObject.optLong("user_id");
        localPgcUser.avatarUrl = paramJSONObject.optString("avatar_url");
        localPgcUser.name = paramJSONObject.optString("name");
        localPgcUser.openUrl = paramJSONObject.optString("open_url");
        localPgcUser.description = paramJSONObject.optString("description");
        localPgcUser.verified = paramJSONObject.optBoolean("user_verified");
        // The key is spelled "subcribed" exactly as read; the entry item is only touched when that
        // key is present.
        if ((paramJSONObject.has("subcribed")) && (localPgcUser.entryItem != null)) {
          localPgcUser.entryItem.setSubscribed(CancelableThread.optBoolean(paramJSONObject, "subcribed", false));
          localPgcUser.entryItem.mType = 1;
          // Non-empty values overwrite the entry item; empty ones leave its existing name, icon
          // and description.
          if (!AppLinkNavigation.c(localPgcUser.name)) {
            localPgcUser.entryItem.mName = localPgcUser.name;
          }
          if (!AppLinkNavigation.c(localPgcUser.avatarUrl)) {
            localPgcUser.entryItem.mIconUrl = localPgcUser.avatarUrl;
          }
          if (!AppLinkNavigation.c(localPgcUser.description)) {
            localPgcUser.entryItem.mDescription = localPgcUser.description;
          }
        }
      }
    }
    return localPgcUser;
  }

  public static String getEmptyText() {
    return "";
  }

  // Orders by descending sortKey; a null argument sorts first
  @Override
  public final int compareTo(Object paramObject) {
    // A non-PgcUser argument throws ClassCastException.
    PgcUser localPgcUser = (PgcUser) paramObject;
    if (localPgcUser != null) {
      if (this.sortKey > localPgcUser.sortKey) {
        return -1;
      }
      if (this.sortKey == localPgcUser.sortKey) {
        return 0;
      }
    }
    return 1;
  }

  @Override
  public final boolean equals(Object paramObject) {
    if (this == paramObject) {
      return true;
    }
    if ((paramObject == null) || (getClass() != paramObject.getClass())) {
      return false;
    }
    // hashCode is derived from mediaId as well, so hash-based collections follow this equality.
    return this.mediaId == ((PgcUser)paramObject).mediaId;
  }

  @Override
  public final int hashCode() {
    return (int) (this.mediaId ^ (this.mediaId >>> 32));
  }

  @Override
  public final String toString() {
    return "id:" + this.mediaId + ";name: " + this.name;
  }
}
