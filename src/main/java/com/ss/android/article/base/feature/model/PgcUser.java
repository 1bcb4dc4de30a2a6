/*
 * Represents a media account parsed from JSON, keyed by its media id and paired with an EntryItem
 * obtained through EntryItem.obtain for that id. fromJson builds the user. When the JSON carries
 * the subscription key, it also copies the subscription state into that EntryItem, along with the
 * non-empty name, avatar and description. Equality and hashing use mediaId alone, while ordering
 * uses sortKey alone.
 */
package com.ss.android.article.base.feature.model;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.common.share.entry.EntryItem;
import com.ss.android.common.CancelableThread;

import org.json.JSONObject;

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

  public PgcUser(long mediaId) {
    this.mediaId = mediaId;
    // fromJson checks this item for null before it writes into it.
    this.entryItem = EntryItem.obtain(mediaId);
  }

  public static PgcUser fromJson(JSONObject json) {
    PgcUser user = null;
    if (json != null) {
      long mediaId = json.optLong("media_id");
      // Returns null when media_id is missing, zero or negative, and also when the JSON itself is
      // null.
      if (mediaId > 0L) {
        user = new PgcUser(mediaId);
        user.userId = json.optLong("user_id");
        user.avatarUrl = json.optString("avatar_url");
        user.name = json.optString("name");
        user.openUrl = json.optString("open_url");
        user.description = json.optString("description");
        user.verified = json.optBoolean("user_verified");
        // The key is matched exactly as "subcribed". When it is absent, the entry item is left
        // untouched. When it is present, mType is set to 1.
        if ((json.has("subcribed")) && (user.entryItem != null)) {
          user.entryItem.setSubscribed(CancelableThread.optBoolean(json, "subcribed", false));
          user.entryItem.mType = 1;
          // Empty values do not overwrite what the entry item already holds.
          if (!AppHelpers.isEmpty(user.name)) {
            user.entryItem.mName = user.name;
          }
          if (!AppHelpers.isEmpty(user.avatarUrl)) {
            user.entryItem.mIconUrl = user.avatarUrl;
          }
          if (!AppHelpers.isEmpty(user.description)) {
            user.entryItem.mDescription = user.description;
          }
        }
      }
    }
    return user;
  }

  public static String getEmptyText() {
    return "";
  }

  // Orders by descending sortKey; a null argument sorts first
  @Override
  public final int compareTo(Object other) {
    PgcUser otherUser = (PgcUser) other;
    if (otherUser != null) {
      if (this.sortKey > otherUser.sortKey) {
        return -1;
      }
      if (this.sortKey == otherUser.sortKey) {
        return 0;
      }
    }
    return 1;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if ((other == null) || (getClass() != other.getClass())) {
      return false;
    }
    // hashCode is derived from mediaId as well, so hash-based collections follow this equality.
    return this.mediaId == ((PgcUser)other).mediaId;
  }

  @Override
  public final int hashCode() {
    // Folds the 64-bit id into 32 bits by XOR-ing its high and low halves, as Long.hashCode does.
    // For example, mediaId 0x100000002 gives 1 ^ 2 = 3.
    return (int) (this.mediaId ^ (this.mediaId >>> 32));
  }

  @Override
  public final String toString() {
    return "id:" + this.mediaId + ";name: " + this.name;
  }
}
