/*
 * Holds one related article's display fields, which fillFromJson fills from a JSON object.
 */
package com.ss.android.article.base.feature.model;

import com.ss.android.article.base.feature.detail2.ArticleDetail;
import com.ss.android.image.model.ImageInfo;

import org.json.JSONObject;

public final class ArticleInfo2
{
  public int colNo;
  public int commentCount;
  /** The video page the album is shown on (told of the album's click and of its dialog's close). */
  public ArticleDetail detail;
  public ImageInfo middleImage;
  public long mediaId;
  public String showTag;
  public String source;
  public String title;
  public String url;
  public long videoSubjectId;

  public final void fillFromJson(JSONObject json)
  {
    // A null object returns early and keeps the previous values. Missing keys instead take the
    // org.json defaults: an empty string for text and 0 for numbers.
    if (json == null) {
      return;
    }
    this.title = json.optString("title");
    this.source = json.optString("source");
    this.url = json.optString("url");
    this.commentCount = json.optInt("comment_count");
    // A missing middle_image key hands null to ImageInfo.fromJson, with false as its second
    // argument.
    this.middleImage = ImageInfo.fromJson(json.optJSONObject("middle_image"), false);
    this.showTag = json.optString("show_tag");
    json.optString("media_name");
    this.mediaId = json.optLong("media_id");
    this.colNo = json.optInt("col_no");
    this.videoSubjectId = json.optLong("video_subject_id");
  }
}
