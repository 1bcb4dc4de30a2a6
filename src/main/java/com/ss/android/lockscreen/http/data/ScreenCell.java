/*
 * One lock-screen feed item that AbsDBData can persist through a JSON pair. toJson writes every
 * field under fixed keys and fromJson reads the same keys back, so the two methods must change
 * together. The static currentCell is shared state that any code can read.
 */
package com.ss.android.lockscreen.http.data;

import com.ss.android.lockscreen.database.AbsDBData;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenCell extends AbsDBData {
  public static ScreenCell EMPTY = null;
  /** The cell on screen when the lock screen was brought up again. */
  public static ScreenCell currentCell;
  public long behotTime;
  public String imageUrl;
  public long itemId;
  public String openUrl;
  public String title;
  public long groupId;
  public boolean hasVideo;
  public String articleUrl;
  public String schemaUrl;
  /**
   * Only fromJson assigns this field, so a cell built any other way keeps the Feed type.
   */
  private Type type = Type.Feed;

  @Override
  public final JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();

    json.put("type", this.type.name());
    json.put("mTitle", this.title);
    json.put("mBehotTime", this.behotTime);
    json.put("mOpenUrl", this.openUrl);
    json.put("mGroupId", this.groupId);
    json.put("mItemId", this.itemId);
    json.put("mImageUrl", this.imageUrl);
    json.put("mHasVideo", this.hasVideo);
    json.put("mArticleUrl", this.articleUrl);
    json.put("mSchemaUrl", this.schemaUrl);
    return json;
  }

  @Override
  public final void fromJson(JSONObject json) throws JSONException, NullPointerException {
    // A missing or unknown type name makes Type.valueOf throw IllegalArgumentException before any
    // other field is set; other absent keys fall back to the optString, optLong and optBoolean
    // defaults.
    this.type = Type.valueOf(json.optString("type"));
    this.title = json.optString("mTitle");
    this.behotTime = json.optLong("mBehotTime");
    this.openUrl = json.optString("mOpenUrl");
    this.groupId = json.optLong("mGroupId");
    this.itemId = json.optLong("mItemId");
    this.imageUrl = json.optString("mImageUrl");
    this.hasVideo = json.optBoolean("mHasVideo");
    this.articleUrl = json.optString("mArticleUrl");
    this.schemaUrl = json.optString("mSchemaUrl");
  }

  public static enum Type {
    Feed, RedBag;
  }
}
